package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Switches the chart of a {@link ChartFragment} to the type selected in its spinner.
 */
final class ChartTypeItemListener implements AdapterView.OnItemSelectedListener {
	private final ChartFragment fragment;

	ChartTypeItemListener(ChartFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		fragment.setChartType(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
