/*
 * Rebuilds the doctor-type spinner with the male or female label list when one of the form radio
 * buttons becomes checked.
 */
package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.bralatia.diabetescoach.free.R;

final class GenderChangeListener implements CompoundButton.OnCheckedChangeListener {
	final Spinner spinner;
	final Context context;
	final RadioButton button;

	GenderChangeListener(Spinner pSpinner, Context pContext, RadioButton pButton) {
		spinner = pSpinner;
		context = pContext;
		button = pButton;
	}

	@Override
	public void onCheckedChanged(CompoundButton pCompoundButton, boolean pIsChecked) {
		// Both radio buttons share this listener, and only the one becoming checked acts. The
		// selected index is restored after the swap, so the saved type number stays the same and
		// only its label changes.
		if (pIsChecked) {
			int previouslySelected = spinner.getSelectedItemPosition();
			ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(
				context,
				pCompoundButton ==
					button ?
					R.array.doctor_types :
					R.array.doctor_types_female,
				android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(typeAdapter);
			spinner.setSelection(previouslySelected);
		}
	}
}
