/*
 * Dialog button handler that refills the cartridge for its item id, dismisses the dialog, records
 * 1 for that id in the shared ChecklistDialog and closes one level of it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

class CartridgeReplaceListener implements DialogInterface.OnClickListener {
    final SupplyStock owner;
    final Context context;
    final int itemId;
    final ChecklistDialog tracker;

    CartridgeReplaceListener(SupplyStock owner, Context context, int id, ChecklistDialog tracker) {
        this.owner = owner;
        this.context = context;
        itemId = id;
        this.tracker = tracker;
    }

    @Override
    public void onClick(@NonNull DialogInterface dialog, int which) {
        // Refill runs before end(), which can finish the activity once the last level closes.
        owner.refillCartridge(context, itemId);
        dialog.dismiss();
        tracker.setResult(itemId, true);
        tracker.end();
    }
}
