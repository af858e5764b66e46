package unnamed;

import android.view.View;

/**
 * The button of the empty card view: restores the default cards.
 */
class RestoreDefaultClickListener implements View.OnClickListener {
	final CardColumnManager manager;

	RestoreDefaultClickListener(CardColumnManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		manager.restoreDefaultLayout();
	}
}
