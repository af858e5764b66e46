/*
 * Button handler that closes the dialog, stores -1 in the shared decision's valueA and then calls
 * end on that decision.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

class LancetKeepListener implements DialogInterface.OnClickListener {
   final SupplyStock stock;
   final ChecklistDialog decision;

   LancetKeepListener(SupplyStock stock, ChecklistDialog decision) {
      this.stock = stock;
      this.decision = decision;
   }

   @Override
   public void onClick(@NonNull DialogInterface dialog, int whichButton) {
      dialog.dismiss();
      // Written before end() so the outcome is already stored when end runs.
      this.decision.valueA = -1;
      this.decision.end();
   }
}
