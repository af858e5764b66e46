/*
 * Button handler that closes the dialog, stores -1 in the shared decision's valueB and then calls
 * end on that decision.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

class NeedleKeepListener implements DialogInterface.OnClickListener {
   final SupplyStock stock;
   final ChecklistDialog decision;

   NeedleKeepListener(SupplyStock stock, ChecklistDialog decision) {
      this.stock = stock;
      this.decision = decision;
   }

   @Override
   public void onClick(@NonNull DialogInterface dialog, int whichButton) {
      dialog.dismiss();
      // Written before end() so the outcome is already stored when end runs.
      this.decision.valueB = -1;
      this.decision.end();
   }
}
