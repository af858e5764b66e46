package unnamed;

import android.support.annotation.NonNull;

/*
 * Requests the savepoint information from the sync manager for the given listener
 */

public final class BackupListenerAdapter implements BackupVisitor {

    final BackupListener listener;

    public BackupListenerAdapter(BackupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(@NonNull DriveSyncManager manager) {
        manager.requestSavepointInfo(listener);
    }
}
