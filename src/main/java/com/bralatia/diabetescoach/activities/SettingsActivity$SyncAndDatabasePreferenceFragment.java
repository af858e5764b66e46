package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;
import com.google.android.gms.common.api.GoogleApiClient;

import unnamed.GoogleApiConnector;

/**
 * This fragment shows the sync and database preferences screen which allows the user to change
 * sync, backup and export settings.
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity$SyncAndDatabasePreferenceFragment extends PreferenceFragment implements GoogleApiClient.ConnectionCallbacks {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the sync and database preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_sync_and_database);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        SettingsActivity activity = (SettingsActivity) getActivity();

        SettingsActivity.bindPreferenceSummary(findPreference("drive_sync_enabled"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("google_login_enabled"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("drive_merge_strategy"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("merge_strategy"), activity);

        activity.setConnectionCallbacks(this);
        SettingsActivity.bindDatabasePreferences(activity, null, null, this,
                findPreference("database_info"),
                findPreference("delete_drive_files"),
                findPreference("restore_savepoint_button"),
                findPreference("restore_savepoint_with_latest_changes_button"),
                findPreference("restore_historic_savepoint_button"),
                findPreference("export_button"),
                findPreference("import_button"),
                findPreference("clear_database_button"),
                findPreference("manage_exports_button"));
	}

	@Nullable
	public GoogleApiConnector getSyncClient() {
		Activity activity = getActivity();
		return activity instanceof SettingsActivity ? ((SettingsActivity) activity).getConnector() : null;
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_header_sync_and_database));
		}
        updateDatabaseInfo();
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Database");
	}

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        GoogleApiConnector connector = getSyncClient();
        if (connector != null) {
            final int requestedMode = connector.getRequestedMode();
            // Bit 1: restore buttons requested, bit 2: Google client connection requested
            if ((requestedMode & 1) == 1) {
                SettingsActivity.bindRestoreButtons(getActivity(), connector, findPreference("restore_savepoint_button"), findPreference("restore_savepoint_with_latest_changes_button"), findPreference("restore_historic_savepoint_button"));
            }
            if ((requestedMode & 2) == 2) {
                SettingsActivity.connectGoogleClient((SettingsActivity) getActivity(), getPreferenceManager());
            }
            connector.setRequestedMode(0);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    private void updateDatabaseInfo() {
        SettingsActivity.updateDatabasePreferences(getActivity(), null,
                findPreference("database_info"),
                findPreference("restore_savepoint_button"),
                findPreference("restore_savepoint_with_latest_changes_button"),
                findPreference("restore_historic_savepoint_button"),
                findPreference("export_button"),
                findPreference("import_button"),
                findPreference("clear_database_button"),
                findPreference("manage_exports_button"));
    }


    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        updateDatabaseInfo();
	}
}
