/*
 * Holds the child views of one food list row, found once by id, and shows or hides the row's
 * traffic light widget.
 */
package unnamed;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.widgets.FoodTrafficLight;

/**
 * Caches views of a food entry.
 */
public class FoodViewHolder
{
	public final TextView titleView;
	public final TextView categoryView;
	public final TextView summaryView;
	public final View favorButton;
	public final LinearLayout nutritionChart;
	public final ViewStub trafficLightStub;
	/**
	 * Stays null until the traffic light is first shown, since the stub is inflated only then.
	 */
	public FoodTrafficLight trafficLight = null;
		
	public FoodViewHolder(View v)
	{
		titleView = (TextView) v.findViewById(android.R.id.title);
		categoryView = (TextView) v.findViewById(ViewIds.category);
		summaryView = (TextView) v.findViewById(android.R.id.summary);
		favorButton = v.findViewById(ViewIds.favorButton);
		nutritionChart = (LinearLayout) v.findViewById(ViewIds.nutrition_chart);
		trafficLightStub = (ViewStub) v.findViewById(ViewIds.trafficLight);
	}
	
	public void updateTrafficLight(boolean trafficLightVisible, FoodData food )
	{
		// When visible, the stub is inflated on first use and the widget is then shown and given
		// the food.
		if(trafficLightVisible)
		{
			if(trafficLight == null)
			{
				// A ViewStub can be inflated only once, so the inflated widget is kept in this
				// field and reused afterwards.
				trafficLight = (FoodTrafficLight) trafficLightStub.inflate();
			}
			
			trafficLight.setVisibility(View.VISIBLE);
			trafficLight.setFood(food);
		}
		else if(trafficLight != null)
		{
			trafficLight.setVisibility(View.GONE);
		}
	}
}
