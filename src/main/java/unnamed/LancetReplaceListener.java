/*
 * Button handler that calls replaceLancet on the stock with the held context, closes the dialog,
 * stores 1 in the decision's valueA, then ends the decision.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

class LancetReplaceListener implements DialogInterface.OnClickListener {
   final SupplyStock stock;
   final Context context;
   final ChecklistDialog decision;

   LancetReplaceListener(SupplyStock stock, Context context, ChecklistDialog decision) {
      this.stock = stock;
      this.context = context;
      this.decision = decision;
   }

   @Override
   public void onClick(@NonNull DialogInterface dialog, int whichButton) {
      // Runs before dismissal and before end(), so the stock call has returned first.
      this.stock.replaceLancet(context);
      dialog.dismiss();
      this.decision.valueA = 1;
      this.decision.end();
   }
}
