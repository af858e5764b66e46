/*
 * Card click listener that asks the user to confirm a cartridge replacement with the given
 * message, then hands the pen index and card on to the confirm listener.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.free.R;

class ReplaceCartridgeClickListener implements View.OnClickListener {

	final HomeScreenFragment fragment;
	final int messageRes;
	final int index;
	final Card card;

	ReplaceCartridgeClickListener(HomeScreenFragment fragment, int messageRes, int index, Card card) {
		this.fragment = fragment;
		this.messageRes = messageRes;
		this.index = index;
		this.card = card;
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = fragment.getActivity();
		// Does nothing if the fragment is detached; the activity also serves as the context for
		// the refill, and choosing no just closes the dialog.
		if (activity == null)
			return;

		BaseUtils.createDialogBuilder(activity)
			.setTitle(R.string.coach_instruction_title_replace_insulin_cartridge)
			.setMessage(this.messageRes)
			.setPositiveButton(R.string.yes, new ReplaceCartridgeConfirmListener(this, activity))
			.setNegativeButton(R.string.no, null)
			.show();
	}

}
