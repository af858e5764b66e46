package unnamed;

import android.content.DialogInterface;

import com.bralatia.base.preferences.SummaryListPreference;

/**
 * Choosing an entry of the list closes the dialog as if the positive button was pressed.
 */
public class SummarySelectionListener implements DialogInterface.OnClickListener {
	final SummaryListPreference preference;

	public SummarySelectionListener(SummaryListPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preference.setSelectedIndex(which);
		preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog.dismiss();
	}
}
