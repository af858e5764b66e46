/*
 * Handles a pick in a choice dialog by passing the chosen entry to ExportFragment.access$2500. The
 * request's output file, format and id range go along with it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

class ExportChoiceListener implements DialogInterface.OnClickListener {
    final ExportFragment outer;
    final Context context;
    final List items;
    final ExportRequest request;

    ExportChoiceListener(ExportFragment outer, Context context, List items, ExportRequest request){
        this.outer = outer;
        this.context = context;
        this.items = items;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes items directly, so items must hold Strings in dialog order, or the cast
        // throws.
        ExportFragment.access$2500(outer, context, (String) items.get(which),
                request.outputFile,
                request.options.getFormat(), request.options.getStartId(),
                request.options.getEndId());
    }
}
