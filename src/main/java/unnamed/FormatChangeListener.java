/*
 * Handles a change of the output format radio button: it updates the format description and, for
 * the import (0) and clear-database (4) actions, keeps the column controls hidden.
 */
package unnamed;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

class FormatChangeListener implements RadioGroup.OnCheckedChangeListener {
    final ExportDialogFragment owner;
    final short action;
    final View dividerView;
    final View editView;
    final TextView columnsInfoView;
    FormatChangeListener(ExportDialogFragment owner, short action, View dividerView,
                         View editView, TextView columnsInfoView) {
        this.owner = owner;
        this.action = action;
        this.dividerView = dividerView;
        this.editView = editView;
        this.columnsInfoView = columnsInfoView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Runs on every change, so the description always matches the checked button.
        owner.updateFormatInfo();

        // no column selection for import (0) and clearing the database (4)
        if (action == 0 || action == 4) {
            dividerView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
            columnsInfoView.setVisibility(View.GONE);
        }
    }
}
