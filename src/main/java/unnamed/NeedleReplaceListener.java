/*
 * Button handler that passes the held context and insulin type to the stock's resetUses, closes
 * the dialog, stores 1 in the decision's valueB, then ends the decision.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

class NeedleReplaceListener implements DialogInterface.OnClickListener {
   final SupplyStock stock;
   final Context context;
   /**
    * Fixed at construction, so every click passes this same value to resetUses.
    */
   final int insulinType;
   final ChecklistDialog decision;

   NeedleReplaceListener(SupplyStock stock, Context context, int insulinType, ChecklistDialog decision) {
      this.stock = stock;
      this.context = context;
      this.insulinType = insulinType;
      this.decision = decision;
   }

   @Override
   public void onClick(@NonNull DialogInterface dialog, int whichButton) {
      this.stock.resetUses(context, insulinType);
      dialog.dismiss();
      this.decision.valueB = 1;
      this.decision.end();
   }
}
