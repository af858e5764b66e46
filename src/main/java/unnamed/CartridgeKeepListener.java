/*
 * Dialog button handler that dismisses the dialog, records -1 for its item id in the shared
 * ChecklistDialog and closes one level of it, leaving the stock untouched.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

class CartridgeKeepListener implements DialogInterface.OnClickListener {
    final SupplyStock owner;
    final ChecklistDialog tracker;
    final int itemId;

    CartridgeKeepListener(SupplyStock owner, ChecklistDialog tracker, int id) {
        this.owner = owner;
        this.tracker = tracker;
        itemId = id;
    }

    @Override
    public void onClick(@NonNull DialogInterface di, int which) {
        di.dismiss();
        tracker.setResult(itemId, false);
        tracker.end();
    }
}
