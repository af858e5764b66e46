package unnamed;

import android.view.View;

/**
 * The negative button of the {@link InsulinFactorDialog}: resets the factors, the dialog stays open.
 */
class FactorResetClickListener implements View.OnClickListener {
	final InsulinFactorDialog dialog;

	FactorResetClickListener(InsulinFactorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.resetFactors();
	}
}
