/*
 * Starts a restore from a dialog button by way of the Google API connector held by
 * SettingsActivity. The path depends on the connector's state.
 */
package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.SettingsActivity;

public final class RestoreDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public RestoreDialogClickListener(SettingsActivity settingsactivity, PreferenceManager preferencemanager)
    {
        settingsActivity = settingsactivity;
        preferenceManager = preferencemanager;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // With no settings activity, the click does nothing.
        if (settingsActivity != null)
        {
            GoogleApiConnector connector = settingsActivity.getConnector();
            // Already connected: the Google connect flow starts right away.
            if (connector.isConnected())
            {
                SettingsActivity.startGoogleConnect(settingsActivity, preferenceManager);
                return;
            }
            // A connection is under way, so bit 2 is added to the requested mode instead of
            // starting a second connect. ORing keeps any bits already requested.
            if (connector.isConnecting())
            {
                connector.setRequestedMode(connector.getRequestedMode() | 2);
                return;
            } else
            {
                // Not connected: the setting that Drive sync should finish is stored first. Then a
                // connection is opened with bit 2 added to the requested mode.
                Settings.getInstance2(settingsActivity).setDriveSyncEnabledToFinish(true);
                connector.connect(connector.getRequestedMode() | 2);
                return;
            }
        } else
        {
            return;
        }
    }

    final PreferenceManager preferenceManager;
    final SettingsActivity settingsActivity;
}
