/*
 * Bridges GoogleApiClient connection events to the owner. Each handler first unregisters this
 * listener so it fires once per registration. A connection then continues via processQueue, while
 * a suspension calls resumeFromCurrent.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

class DriveConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
    final DriveSyncManager owner;

    DriveConnectionCallbacks(DriveSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void onConnected(Bundle bundle) {
        owner.apiClient.unregisterConnectionCallbacks(this);
        owner.processQueue();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        owner.apiClient.unregisterConnectionCallbacks(this);
        owner.resumeFromCurrent();
    }
}
