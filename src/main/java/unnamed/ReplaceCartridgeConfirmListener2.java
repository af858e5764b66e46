package unnamed;

import android.content.Context;
import android.content.DialogInterface;

class ReplaceCartridgeConfirmListener2
        implements DialogInterface.OnClickListener {
    /**
     * The listener that showed the dialog.
     */
    final ReplaceCartridgeClickListener2 host;

    /**
     * The activity context.
     */
    final Context context;

    ReplaceCartridgeConfirmListener2(final ReplaceCartridgeClickListener2 host,
                                     final Context context) {
        this.host = host;
        this.context = context;
    }

    /**
     * Refills the cartridge and selects the card's type.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        SupplyStock.refillPen(context, host.cartridgeIndex);

        host.fragment.selectType(host.card.getType());
    }
}
