/*
 * Shows a title and summary help dialog for whichever of three help views was tapped in the
 * unit-system options dialog.
 */
package unnamed;

import android.content.Context;
import android.view.View;

class HelpClickListener implements View.OnClickListener {
    final UnitSystemOptionsDialog dialog;
    final View noAbbreviationHelp;
    final Context context;
    final View allowFloatingHelp;
    final View unitStringsHelp;

    HelpClickListener(UnitSystemOptionsDialog unitSystemOptionsDialog, View view, Context context, View view2, View view3) {
        this.dialog = unitSystemOptionsDialog;
        this.noAbbreviationHelp = view;
        this.context = context;
        this.allowFloatingHelp = view2;
        this.unitStringsHelp = view3;
    }

    public void onClick(View view) {
        // The help view is matched by reference identity. A click from any other view shows
        // nothing. Each branch passes the title resource first and then the summary, so the order
        // of the two arguments must stay the same.
        int i = ResourceIds.pref_summary_no_abbreviation_dots;
        int i2 = ResourceIds.pref_title_no_abbreviation_dots;
        if (view == this.noAbbreviationHelp) {
            UnitSystemOptionsDialog.showHelpDialog(this.context, i2, i);
        } else if (view == this.allowFloatingHelp) {
            UnitSystemOptionsDialog.showHelpDialog(this.context, ResourceIds.pref_title_pound_weight_allow_floating_point, ResourceIds.pref_summary_pound_weight_allow_floating_point);
        } else if (view == this.unitStringsHelp) {
            UnitSystemOptionsDialog.showHelpDialog(this.context, ResourceIds.pref_title_pound_weight_unit_strings, ResourceIds.pref_summary_pound_weight_unit_strings);
        }
    }
}
