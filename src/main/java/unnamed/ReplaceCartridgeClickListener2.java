package unnamed;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.free.R;

class ReplaceCartridgeClickListener2
        implements View.OnClickListener {
    /**
     * The enclosing fragment.
     */
    final StockScreenFragment fragment;

    /**
     * The resource ID of the message.
     */
    final int messageRes;

    /**
     * The index of the cartridge.
     */
    final int cartridgeIndex;

    /**
     * A reference to the card.
     */
    final Card card;

    ReplaceCartridgeClickListener2(final StockScreenFragment fragment,
                                   final int messageRes,
                                   final int cartridgeIndex,
                                   final Card card) {
        this.fragment = fragment;
        this.messageRes = messageRes;
        this.cartridgeIndex = cartridgeIndex;
        this.card = card;
    }

    /**
     * Resolves the active activity and asks the user to confirm replacing the cartridge.
     *
     * @param v current view.
     */
    @Override
    public void onClick(final View v) {
        final FragmentActivity activity = fragment.getActivity();

        if (activity != null) {
            final AlertDialog.Builder builder = BaseUtils.createDialogBuilder(activity)
                    .setTitle(R.string.coach_instruction_title_replace_insulin_cartridge)
                    .setMessage(messageRes)
                    .setPositiveButton(R.string.yes, new ReplaceCartridgeConfirmListener2(this, activity))
                    .setNegativeButton(R.string.no, null);

            builder.show();
        }
    }
}
