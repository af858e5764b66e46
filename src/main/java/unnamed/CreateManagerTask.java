/*
 * Deferred step that builds a new sync manager once an old one has been cancelled, stores it in
 * the holder's static slot and hands it to the waiting callback.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

final class CreateManagerTask implements Runnable {
    final Context appContext;
    final DataProvider config;
    final GoogleApiClient googleApiClient;
    final BackupVisitor callback;

    CreateManagerTask(Context context, DataProvider dataProvider,
            GoogleApiClient client, BackupVisitor syncCallback) {
        appContext = context;
        config = dataProvider;
        googleApiClient = client;
        callback = syncCallback;
    }

    @Override
	public void run() {
        // Stored before the callback runs, so code reached from onResult already finds the new
        // instance in DriveSyncHolder.
        DriveSyncHolder.instance = new DriveSyncManager(appContext, config, googleApiClient);
        callback.onResult(DriveSyncHolder.instance);
    }
}
