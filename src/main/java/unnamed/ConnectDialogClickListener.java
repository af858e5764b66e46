/*
 * Starts Drive sync from a dialog button. It gets or creates a DriveSyncManager for the activity
 * and hands it a ConnectCallback built around this listener. That callback then reads the enabled
 * flag back from here.
 */
package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceActivity;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ConnectDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public ConnectDialogClickListener(PreferenceActivity preferenceactivity, GoogleApiClient googleapiclient, boolean flag)
    {
        activity = preferenceactivity;
        client = googleapiclient;
        enabled = flag;
    }

    /**
     * The button index is ignored, so every button wired to this listener starts the same flow.
     * Each click builds a new DataProvider over the activity.
     */
    public void onClick(DialogInterface dialoginterface, int i)
    {
        DriveSyncManager.getOrCreate(activity, new DataProvider(activity), client, new ConnectCallback(this));
    }

    final PreferenceActivity activity;
    final GoogleApiClient client;
    final boolean enabled;
}
