/*
 * Handles the result of opening Drive contents during a sync. On success, it passes the opened
 * contents, with the stored context, last change, entries and sync result, to the manager for
 * merging. On failure, it records an error and ends the sync as unsuccessful.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;

import java.util.List;

class SyncOpenCallback implements ResultCallback {
    final DriveSyncManager manager;
    final Context context;
    final DiaryCountItem config;
    final List entries;
    final SyncResult state;

    SyncOpenCallback(DriveSyncManager driveSyncManager, Context context, DiaryCountItem diaryCountItem,
            List entryList, SyncResult syncResult) {
        manager = driveSyncManager;
        this.context = context;
        config = diaryCountItem;
        entries = entryList;
        state = syncResult;
    }
    @Override
	public void onResult(Result result) {
        	// The cast means any other Result type throws ClassCastException.
        	onSyncContentsOpened((DriveApi.DriveContentsResult) result);
    }

    public void onSyncContentsOpened(DriveApi.DriveContentsResult result) {
        if (result.getStatus().isSuccess()) {
            manager.mergeChanges(context, config.getLastChange(), result.getDriveContents(),
                    entries, state);
        } else {
            // The error is set before completeSimple(false), so completion sees it.
            manager.setError(SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES, result.getStatus().getStatusMessage());
            manager.completeSimple(false);
        }
    }
}
