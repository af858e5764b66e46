/*
 * Positive button of the export dialog. It reads the action code and file path from the fragment's
 * arguments, takes the current checkbox state, dates, format and column selection from the
 * fragment, and then runs executeAction.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

class ExportConfirmListener implements DialogInterface.OnClickListener {

    final ExportDialogFragment owner;
    final Bundle arguments;

    ExportConfirmListener(ExportDialogFragment owner, Bundle arguments) {
        this.owner = owner;
        this.arguments = arguments;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.executeAction(arguments.getShort("action"), owner.dateRangeCheckBox.isChecked(),
                owner.startDate, owner.endDate, arguments.getString("file_path"),
                owner.getSelectedFormat(), owner.exportColumns);
    }
}
