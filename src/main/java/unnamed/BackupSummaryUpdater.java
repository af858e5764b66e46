/*
 * Receives backup status callbacks and turns them into summaries on three preferences: an overall
 * backup entry and two savepoint entries. onProgress first hands the restore timestamp and both
 * savepoints to static setters on SettingsActivity. It then builds the backup summary and uses
 * updateSavepointSummary to show the latest savepoint on the local preference and the historic one
 * on the remote preference. Each preference is enabled only when it has data to show; otherwise it
 * shows the no-backup text. onMessage only resets the local savepoint preference.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

/*
 * Update the summary of the given preferences according to the data received (to show the user information about the backup files)
 */

public final class BackupSummaryUpdater implements BackupListener {

    /**
     * Must be a SettingsActivity, because onProgress casts it to one; it also supplies the
     * resources and formatting context.
     */
    final Context context;
    final Preference backupPreference;
    final Preference localSavepointPreference;
    final Preference remoteSavepointPreference;


    public BackupSummaryUpdater(Context context, Preference backupPreference, Preference localSavepointPreference, Preference remoteSavepointPreference) {
        this.context = context;
        this.backupPreference = backupPreference;
        this.localSavepointPreference = localSavepointPreference;
        this.remoteSavepointPreference = remoteSavepointPreference;
    }

    /**
     * Null savepoints and a timestamp of zero or below are accepted and lead to the disabled
     * no-backup state; the timestamp is in epoch milliseconds, as it is measured against
     * System.currentTimeMillis.
     */
    @Override
    public void onProgress(long restoreTimestamp, @Nullable ChangesFileHeader deviceSavepoint, @Nullable DiaryCountItem latestSavepoint, @Nullable DiaryCountItem historicSavepoint) {

        // store the received data in the settings activity
        SettingsActivity.setRestoreTimestamp((SettingsActivity) context, restoreTimestamp);
        SettingsActivity.setLatestSavepoint((SettingsActivity) context, latestSavepoint);
        SettingsActivity.setHistoricSavepoint((SettingsActivity) context, historicSavepoint);

        // Update the backup summary with the data
        if (restoreTimestamp > 0 && latestSavepoint != null && latestSavepoint.exists())  {

            Resources res = context.getResources();

            StringBuilder message = new StringBuilder(256);
            // Minute resolution gives text such as "5 minutes ago" for a timestamp five minutes
            // old, rather than a count of seconds.
            message.append(res.getString(R.string.last_modification, DateUtils.getRelativeTimeSpanString(restoreTimestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)));
            // The summary becomes "<last modification>, <count text> (1.2 MB)"; the size part is
            // left out when the size is zero, so no "(0 B)" appears.
            message.append(", ").append(latestSavepoint.getCountText(context));
            if (latestSavepoint.getSize() > 0) {
                message.append(" (").append(Formatter.formatShortFileSize(context, latestSavepoint.getSize())).append(')');
            }

            // The device savepoint is appended only when present; without it the summary ends
            // after the latest savepoint's part.
            if (deviceSavepoint != null && deviceSavepoint.exists()) {
                message.append(", ").append(deviceSavepoint.getDescription(context));
                if (deviceSavepoint.getSize() > 0) {
                    message.append(" (").append(Formatter.formatShortFileSize(context, deviceSavepoint.getSize())).append(')');
                }
            }

            backupPreference.setSummary(message.toString());
            backupPreference.setEnabled(true);
        }
        else {
            // Without a positive timestamp and an existing latest savepoint, the backup entry
            // shows the no-backup text and is disabled.
            backupPreference.setSummary(R.string.no_backup_found);
            backupPreference.setEnabled(false);
        }

        // Runs after either branch, so both savepoint entries are refreshed even when the backup
        // entry is disabled.
        updateSavepointSummary(context, latestSavepoint, localSavepointPreference);
        updateSavepointSummary(context, historicSavepoint, remoteSavepointPreference);
    }


    /*
     * Update the summary of the save point with a user friendly message
     */
    private void updateSavepointSummary(@NonNull Context context, @Nullable DiaryCountItem savepoint, @NonNull Preference preference) {

        // A null or non-existent savepoint disables the preference; otherwise the summary fills
        // the savepoint_summary format with the relative last-change time and the count text, then
        // adds the size when it is above zero.
        if (savepoint != null && savepoint.exists()) {

            StringBuilder message = new StringBuilder(128);
            message.append(context.getString(R.string.savepoint_summary, DateUtils.getRelativeTimeSpanString(savepoint.getLastChange(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS), savepoint.getCountText(context)));
            if (savepoint.exists() && savepoint.getSize() > 0) {
                message.append(" (").append(Formatter.formatShortFileSize(context, savepoint.getSize())).append(')');
            }

            preference.setSummary(message.toString());
            preference.setEnabled(true);
        }
        else {
            preference.setSummary(R.string.no_backup_found);
            preference.setEnabled(false);
        }
    }


    /**
     * Ignores the message text and resets only the local savepoint entry to the disabled no-backup
     * state; the backup and remote entries keep their previous summaries.
     */
    @Override
    public void onMessage(@Nullable String message) {
        localSavepointPreference.setSummary(R.string.no_backup_found);
        localSavepointPreference.setEnabled(false);
    }

}
