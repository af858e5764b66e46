/*
 * Completion callback for a savepoint restore started from SavepointRestoreCallback. It shows a
 * short toast with the ready string on success or the error title on failure. It then rebinds the
 * three restore preferences with the owner's savepoint state.
 */
package unnamed;

import android.widget.Toast;

import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

class RestoreResultCallback
    implements BooleanCallback
{

    RestoreResultCallback(SavepointRestoreCallback savepointrestorecallback)
    {
        owner = savepointrestorecallback;
    }

    @Override
    public void onComplete(boolean flag)
    {
        Toast.makeText(owner.activity, flag ? R.string.ready : R.string.title_error, Toast.LENGTH_SHORT).show();
        // The three preferences are looked up by key again on every completion, through the
        // owner's manager.
        SettingsActivity.bindRestoreButtons(owner.activity, owner.savepointState, owner.manager.findPreference("restore_savepoint_button"), owner.manager.findPreference("restore_savepoint_with_latest_changes_button"), owner.manager.findPreference("restore_historic_savepoint_button"));
    }

    final SavepointRestoreCallback owner;
}
