/*
 * A BackupVisitor that asks the DriveSyncManager it receives for a historic restore through
 * requestHistoricRestore.
 */
package unnamed;

import android.support.annotation.NonNull;

class DisconnectCallback
    implements BackupVisitor
{

    DisconnectCallback(DisconnectDialogClickListener disconnectdialogclicklistener)
    {
        disconnectDialog = disconnectdialogclicklistener;
    }

    @Override
    public void onResult(@NonNull DriveSyncManager drivesyncmanager)
    {
        drivesyncmanager.requestHistoricRestore();
    }

    final DisconnectDialogClickListener disconnectDialog;
}
