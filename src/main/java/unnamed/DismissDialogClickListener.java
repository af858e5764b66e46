/*
 * Dialog handler that clears the activity's stored sync error and shows the sync prompt again.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.activities.MainActivity;

public class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public DismissDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * The same action runs whichever button was pressed.
     */
    public void onClick(DialogInterface dialog, int which) {
        this.activity.syncError = null;
        this.activity.showSyncPrompt();
    }
}
