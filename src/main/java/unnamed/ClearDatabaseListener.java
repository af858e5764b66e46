/*
 * Positive-button handler of the clear-database confirmation. It holds the activity and the date
 * range captured when that confirmation was built, and passes them to the owning dialog fragment's
 * clearDatabase when tapped.
 */
package unnamed;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

class ClearDatabaseListener implements DialogInterface.OnClickListener {
    final ExportDialogFragment owner;
    final FragmentActivity activity;
    final boolean dateRange;
    final long start;
    final long end;
    ClearDatabaseListener(ExportDialogFragment owner, FragmentActivity activity,
                          boolean dateRange, long start, long end) {
        this.owner = owner;
        this.activity = activity;
        this.dateRange = dateRange;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.clearDatabase(activity, dateRange, start, end);
    }
}
