/*
 * Passes the selected position straight to setChartType as the chart type; when the selection is
 * cleared nothing happens.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class ChartTypeSelectListener implements AdapterView.OnItemSelectedListener
{
	final ChartFragment chartFragment;

	ChartTypeSelectListener(ChartFragment owner)
	{
		this.chartFragment = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		chartFragment.setChartType(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
