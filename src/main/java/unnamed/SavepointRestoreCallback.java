/*
 * Backup callback that, once a DriveSyncManager is ready, asks it to delete external files.
 */
package unnamed;

import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.activities.SettingsActivity;

public final class SavepointRestoreCallback
    implements BackupVisitor
{

    public SavepointRestoreCallback(SettingsActivity settingsactivity, GoogleApiConnector googleapiconnector, PreferenceManager preferencemanager)
    {
        activity = settingsactivity;
        savepointState = googleapiconnector;
        manager = preferencemanager;
    }

    @Override
    public void onResult(@NonNull DriveSyncManager drivesyncmanager)
    {
        // Passes itself to a RestoreResultCallback, which keeps access to the activity,
        // savepointState and manager for the step after deletion.
        drivesyncmanager.requestDeleteExternalFiles(new RestoreResultCallback(this));
    }

    final SettingsActivity activity;
    final PreferenceManager manager;
    final GoogleApiConnector savepointState;
}
