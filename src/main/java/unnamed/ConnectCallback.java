/*
 * Receives a DriveSyncManager once it is ready and tells it to restore a savepoint, using the
 * enabled flag held by the listener that created this callback.
 */
package unnamed;

import android.support.annotation.NonNull;

class ConnectCallback
    implements BackupVisitor
{

    ConnectCallback(ConnectDialogClickListener connectdialogclicklistener)
    {
        connectDialog = connectdialogclicklistener;
    }

    @Override
    public void onResult(@NonNull DriveSyncManager drivesyncmanager)
    {
        drivesyncmanager.restoreSavepoint(connectDialog.enabled);
    }

    /**
     * The listener is read when the result arrives, not copied in the constructor, so the callback
     * reads its enabled value at that point.
     */
    final ConnectDialogClickListener connectDialog;
}
