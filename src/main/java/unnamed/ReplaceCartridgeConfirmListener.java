/*
 * Runs on yes: records a refill for the pen at the outer listener's index, then selects the
 * clicked card's type on the home fragment.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

class ReplaceCartridgeConfirmListener implements DialogInterface.OnClickListener {

	final ReplaceCartridgeClickListener outer;

	final Context context;

	ReplaceCartridgeConfirmListener(ReplaceCartridgeClickListener outer, Context context) {
		this.outer = outer;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SupplyStock.refillPen(this.context, this.outer.index);
		this.outer.fragment.selectType(this.outer.card.getType());
	}

}
