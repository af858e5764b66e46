/*
 * Reads the lock header of the remote file and decides whether this device may take the lock.
 * Empty contents or an unlocked header lead to writeLockFile on the same contents. A lock held
 * under this device's id leads to enterLocked, and a lock held by another device leads to
 * scheduleLockRetry unless it is more than 30 seconds old. Read or open failures abort the lock
 * with an internal error.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

class HeaderReadCallback implements ResultCallback {
    final DriveSyncManager parent;

    HeaderReadCallback(DriveSyncManager driveSyncManager) {
        parent = driveSyncManager;
    }
    @Override
	public void onResult(Result result) {
        	onHeaderRead((DriveApi.DriveContentsResult) result);
    }

    public void onHeaderRead(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            ParcelFileDescriptor pfd = result.getDriveContents().getParcelFileDescriptor();
            // Too small to hold a header, so the file is treated as having no lock and one is
            // written.
            if (pfd.getStatSize() <= 1) {
                parent.writeLockFile(result.getDriveContents());
                return;
            }

            FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());

            DataInputStream stream = new DataInputStream(fis);

            try {
                // Header fields are read in this order: int, boolean locked flag, UTF device id,
                // long lock time in milliseconds.
                int version = stream.readInt();
                boolean locked = stream.readBoolean();
                String otherDeviceId = stream.readUTF();
                long lockStamp = stream.readLong();

                // A lock older than 30000 ms is taken over whoever holds it; for example, a stamp
                // from 45 s ago gives 45000 > 30000.
                if (locked && System.currentTimeMillis() - lockStamp > 30000) {
                    parent.writeLockFile(result.getDriveContents());
                    return;
                }

                String deviceId = parent.getDeviceId2();
                // Without a local device id, ownership can't be compared, so any held lock is
                // treated as belonging to another device.
                if (deviceId == null) {
                    if (locked) {
                        result.getDriveContents().discard(parent.apiClient);
                        parent.scheduleLockRetry();
                    } else {
                        parent.writeLockFile(result.getDriveContents());
                    }
                    return;
                }

                if (!locked) {
                    parent.writeLockFile(result.getDriveContents());
                } else if (deviceId.equals(otherDeviceId)) {
                    // The lock is already ours, so the contents are only released and the locked
                    // state is entered without rewriting the header.
                    result.getDriveContents().discard(parent.apiClient);
                    parent.enterLocked();
                } else {
                    result.getDriveContents().discard(parent.apiClient);
                    parent.scheduleLockRetry();
                }

            } catch (IOException ex) {
                // discard may itself throw after a failed read; that exception is swallowed so
                // abortLock still runs.
                try {
                    result.getDriveContents().discard(parent.apiClient);
                } catch (Exception ignored) {}
                parent.abortLock(SyncErrorCode.INTERNAL_ERROR, null);
            }
        } else {
            parent.abortLock(SyncErrorCode.INTERNAL_ERROR, result.getStatus().getStatusMessage());
        }
    }
}
