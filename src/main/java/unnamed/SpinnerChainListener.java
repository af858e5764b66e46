/*
 * Links two spinners: picking a medicament group in the first rebuilds the second spinner with
 * that group's types and enables it. The earlier choice is kept when the new group still includes
 * it, and the second spinner is disabled when nothing is selected.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

class SpinnerChainListener implements AdapterView.OnItemSelectedListener
{
	final EditDiaryEntryFragment fragment;
	final Spinner spinner;
	final List<MedicamentGroupItem> items;
	final Context context;

	SpinnerChainListener(EditDiaryEntryFragment fragment, Spinner spinner, List<MedicamentGroupItem> items,
						 Context context)
	{
		this.fragment = fragment;
		this.spinner = spinner;
		this.items = items;
		this.context = context;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Read before setAdapter, which replaces the list the old selection came from.
		SpinnerItem oldSelectedItem = (SpinnerItem) spinner.getSelectedItem();
		// position indexes items, so items must be in the same order as the first spinner's
		// adapter.
		MedicamentGroup newGroup = items.get(position).getGroup();
		List<SpinnerItem> newItems = Medicament.getTypes(context, newGroup);
		ArrayAdapter<SpinnerItem> adapter =
			new ArrayAdapter<SpinnerItem>(context, android.R.layout.simple_spinner_item, newItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setEnabled(true);
		// keep the previous selection if the new group still contains it
		if (oldSelectedItem != null && newGroup.includes(oldSelectedItem.getValue()))
			spinner.setSelection(SpinnerItem.indexOfValue(newItems, oldSelectedItem.getValue()));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		spinner.setEnabled(false);
	}
}
