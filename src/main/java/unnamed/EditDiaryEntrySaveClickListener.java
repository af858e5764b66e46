/*
 * Dialog button handler that reads the chosen food, insulin type and amount, builds one Medicament
 * from their values and hands it to the fragment, either as a new entry or as the replacement at a
 * fixed index.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Spinner;

import com.bralatia.base.widgets.ExtendedEditText;

class EditDiaryEntrySaveClickListener implements DialogInterface.OnClickListener
{
	final EditDiaryEntryFragment fragment;
	final Spinner foodSpinner;
	final Spinner insulinSpinner;
	final ExtendedEditText amountField;
	final int index;

	EditDiaryEntrySaveClickListener(EditDiaryEntryFragment fragment, Spinner foodSpinner, Spinner insulinSpinner,
					  ExtendedEditText amountField, int index)
	{
		this.fragment = fragment;
		this.foodSpinner = foodSpinner;
		this.insulinSpinner = insulinSpinner;
		this.amountField = amountField;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SpinnerItem selectedItem = (SpinnerItem) foodSpinner.getSelectedItem();
		InsulinType insulinType = (InsulinType) insulinSpinner.getSelectedItem();
		float amount = amountField.getValue();

		// Nothing is saved without both selections or with a negative amount; an amount of 0 still
		// passes.
		if (selectedItem == null || insulinType == null || amount < 0.0f)
			// missing value, ignore.
			return;

		Medicament medicament =
			new Medicament(selectedItem.getValue(), amount, insulinType.getValue());
		// A negative index marks a new entry and goes to addOrMergeMedicament; any other index
		// replaces the entry at that position.
		if (index < 0)
			fragment.addOrMergeMedicament(medicament);
		else
			fragment.updateMedicament(index, medicament);
	}
}
