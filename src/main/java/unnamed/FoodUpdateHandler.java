/*
 * Main-thread handler that fills in a food entry's details once they are ready. A message with
 * what 1 carries FoodViewData; if the details layout still carries that food's row id, the handler
 * sets the title text to the built description (as HTML when colorizing) and appends a pie chart
 * of the nutrient series. Any other message is ignored.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import com.bralatia.base.adapters.FoodCursorAdapter;
import com.bralatia.base.adapters.FoodCursorAdapter.FoodViewData;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;

public class FoodUpdateHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		if(msg.what == 1)
		{
			FoodViewData viewData = (FoodViewData) msg.obj;
			if(viewData == null)
			{
				Log.e("FoodsFragment$MyHandler", "handleMessage() No FoodViewData given as message object");
			}
			else
			{
				// The layout's tag has to still hold this row's id; otherwise the message is
				// dropped so another row's view is not filled.
				Object result = viewData.detailsLayout.getTag(ViewIds.tag_food_id);
				if(result instanceof Long && ((Long) result).longValue() == viewData.rowId)
				{
					Context ctx = viewData.detailsLayout.getContext();
					if(ctx == null)
					{
						Log.e("FoodsFragment$MyHandler", "handleMessage() No context available");
					}
					else
					{		
						if(viewData.showDetails)
						{
							// Build the description text and show it
							String txt = FoodCursorAdapter.buildDescription(ctx, viewData);

							if(viewData.colorizeDetails)
							{
								// Html.fromHtml parses the description as HTML markup, so tags in
								// it are styled rather than shown as text.
								viewData.titleView.setText(Html.fromHtml(txt));
							}
							else
							{
								viewData.titleView.setText(txt);
							}
						}

						if(viewData.showSummary)
						{
							GraphicalView mChartView = ChartFactory.getPieChartView(ctx, 
									viewData.nutrientSeries(), 
									viewData.chartRenderer);
							
							// The chart is added to the details layout each time this branch runs.
							viewData.detailsLayout.addView(mChartView);
						}
					}
				}
			}
		}
	}
}
