package unnamed;

import android.view.View;

/**
 * The neutral button of the {@link InsulinFactorDialog}: smooths the factors, the dialog stays open.
 */
class SmoothClickListener implements View.OnClickListener {
	final InsulinFactorDialog dialog;

	SmoothClickListener(InsulinFactorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.smoothFactors();
	}
}
