package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

final class CreateManagerTask implements Runnable {
    final Context appContext;
    final DataProvider config;
    final GoogleApiClient googleApiClient;
    final SyncCallback callback;

    CreateManagerTask(Context context, DataProvider dataProvider,
            GoogleApiClient client, SyncCallback syncCallback) {
        appContext = context;
        config = dataProvider;
        googleApiClient = client;
        callback = syncCallback;
    }

    @Override
	public void run() {
        DriveSyncHolder.instance = new DriveSyncManager(appContext, config, googleApiClient);
        callback.onResult(DriveSyncHolder.instance);
    }
}
