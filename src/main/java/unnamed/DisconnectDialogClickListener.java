/*
 * On a dialog click, gets or creates a DriveSyncManager for the stored activity and Google API
 * client. It hands that manager a DisconnectCallback, which then requests a historic restore.
 */
package unnamed;

import android.content.DialogInterface;
import android.preference.PreferenceActivity;

import com.google.android.gms.common.api.GoogleApiClient;

public final class DisconnectDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public DisconnectDialogClickListener(PreferenceActivity preferenceactivity, GoogleApiClient googleapiclient)
    {
        activity = preferenceactivity;
        client = googleapiclient;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        // A new DataProvider is built from the activity on every click.
        DriveSyncManager.getOrCreate(activity, new DataProvider(activity), client, new DisconnectCallback(this));
    }

    final PreferenceActivity activity;
    final GoogleApiClient client;
}
