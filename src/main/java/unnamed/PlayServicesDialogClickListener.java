/*
 * Dialog handler that starts a sync through the API connector, connecting first when needed.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public class PlayServicesDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public PlayServicesDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        GoogleApiConnector connector = this.activity.getConnector();
        MainActivity mainActivity = this.activity;
        // When connected, the sync starts at once, but only if a client is available.
        if (connector.isConnected()) {
            GoogleApiClient client = connector.getApiClient();
            if (client != null)
                MainActivity.syncWithClientOf(this.activity, client);

        } else {
            // While a connection is under way, bit 4 is added to the requested mode instead of
            // starting a second connection; for example, mode 1 becomes 5.
            if (connector.isConnecting())
                connector.setRequestedMode(connector.getRequestedMode() | 4);
             else {
                // When not connected, the settings flag is set before connecting with bit 4 added
                // to the mode.
                Settings.getInstance2(mainActivity).setDriveSyncEnabledToFinish(true);
                connector.connect(connector.getRequestedMode() | 4);
            }
        }
    }
}
