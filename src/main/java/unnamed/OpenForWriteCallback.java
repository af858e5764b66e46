/*
 * Writes a single zero byte into opened Drive contents and commits them pinned, with
 * CommitCallback turning the commit status into retryLock. A failure to open, write or close
 * records an error, discards the contents where possible and calls retryLock(false) directly, so
 * no commit is made.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.IOException;
import java.io.OutputStream;

class OpenForWriteCallback implements ResultCallback {
    final DriveSyncManager manager;

    OpenForWriteCallback(DriveSyncManager driveSyncManager) {
        manager = driveSyncManager;
    }

    @Override
    public void onResult(Result result) {
        handleContentsResult((DriveApi.DriveContentsResult) result);
    }

    public void handleContentsResult(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            DriveContents contents = result.getDriveContents();
            // Stays false unless the write succeeds; a close failure resets it, so a commit
            // follows only when both write and close succeed.
            boolean success =

                    false;
            OutputStream os = contents.getOutputStream();
            try {
                // The written contents are exactly one byte of value 0.
                os.write(0);
                success = true;
            } catch (IOException e) {
                try {
                    contents.discard(manager.apiClient);
                } catch (Exception ignored) {}
                manager.setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, e.getLocalizedMessage());
                manager.retryLock(false);
            } finally {
                // close runs after both outcomes, and a close failure cancels an otherwise
                // successful write.
                try {
                    os.close();
                } catch (IOException e) {
                    try {
                        contents.discard(manager.apiClient);
                    } catch (Exception ignored2) {}
                    manager.setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES,
                            e.getLocalizedMessage());
                    manager.retryLock(false);
                    success = false;
                }
            }

            if (success) {
                // Pinning asks Drive to keep the file's contents available on the device.
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setPinned(true)
                        .build();

                // The commit result arrives asynchronously in CommitCallback, which reports it
                // through retryLock.
                contents.commit(manager.apiClient, changeSet).setResultCallback(
                        new CommitCallback(this));
            }
        } else {
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES,
                    result.getStatus().getStatusMessage());
            manager.retryLock(false);
        }
    }
}
