package com.bralatia.diabetescoach;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;

import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.providers.LastMeasurementAppWidgetProvider;
import com.bralatia.diabetescoach.providers.PrognosisNowAppWidgetProvider;

import java.util.EnumSet;

import unnamed.BackgroundServiceHandler;
import unnamed.BasisRateTest;
import unnamed.BloodSugarClassifier;
import unnamed.DataProvider;
import unnamed.FormatFlag;
import unnamed.PrognosisCache;
import unnamed.Reading;

/**
 * Background service of the app. It keeps the status notification and the app widgets current
 * and handles the actions of the reminder notifications (snooze, reject) and of the basis rate
 * test notification (cancel).
 *
 * <p>Actions: {@code update_notification}, {@code snooze_reminder}, {@code reject_reminder}
 * (extra {@code reminder}), {@code cancel_basis_rate_test}.</p>
 */
public class BackgroundService extends Service {
    /** Id of the status notification (reminders use 100 + type, the basis rate test 20). */
    public static final int STATUS_NOTIFICATION_ID = 10;

    /** Interval of the status notification refresh while it is shown. */
    private static final long UPDATE_INTERVAL = DateUtils.MINUTE_IN_MILLIS;

    private final Handler handler = new BackgroundServiceHandler(this);

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        final String action = intent == null ? null : intent.getAction();
        Log.i("BackgroundService", "onStartCommand( " + action + " )");

        if ("snooze_reminder".equals(action)) {
            Reminder reminder = intent.getParcelableExtra("reminder");
            if (reminder != null)
                reminder.snooze(this);
        } else if ("reject_reminder".equals(action)) {
            Reminder reminder = intent.getParcelableExtra("reminder");
            if (reminder != null)
                reminder.dismiss(this);
        } else if ("cancel_basis_rate_test".equals(action)) {
            BasisRateTest.cancelStored(this);
        }

        // every action may change what the status notification and the widgets show
        boolean statusShown = updateStatus();

        handler.removeMessages(1);
        if (statusShown) {
            // keep the prognosis in the status notification current
            handler.sendEmptyMessageDelayed(1, UPDATE_INTERVAL);
            return START_STICKY;
        }

        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * Called by the {@link BackgroundServiceHandler} for the periodic refresh.
     */
    public void handleServiceMessage() {
        handler.removeMessages(1);
        if (updateStatus())
            handler.sendEmptyMessageDelayed(1, UPDATE_INTERVAL);
        else
            stopSelf();
    }

    /**
     * Update the app widgets and the status notification.
     *
     * @return true if the status notification is shown
     */
    protected boolean updateStatus() {
        PrognosisNowAppWidgetProvider.updateAllWidgets(this);
        LastMeasurementAppWidgetProvider.updateWidgets(this);
        return updateStatusNotification(this);
    }

    /**
     * Show, update or remove the status notification with the blood sugar prognosis and the
     * last measurement, as the setting {@code notification_enabled} says.
     *
     * @return true if the notification is shown
     */
    public static boolean updateStatusNotification(@NonNull Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!Settings.getInstance2(context).isNotificationEnabled()) {
            notificationManager.cancel(STATUS_NOTIFICATION_ID);
            return false;
        }

        long now = System.currentTimeMillis();
        DiaryEntry last = DiaryEntry.getLatestEntry(context);
        long lastTime = last == null ? -1 : last.getTimeMillis();
        int lastBloodsugar = last == null ? -1 : last.getBloodSugar();

        ExtUnitFormat formatter = new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS));
        CharSequence title;
        CharSequence text;
        int iconResId;
        if (lastTime >= 0 && Math.abs(now - lastTime) < DateUtils.DAY_IN_MILLIS) {
            Reading reading = new PrognosisCache(new DataProvider(context), 0L).getResult();
            int level = Math.round(reading.getClampedLevel());
            title = context.getString(R.string.widget_prognosis_now) + ": "
                    + Html.fromHtml(formatter.formatIntDefault(level)).toString();
            iconResId = getBloodsugarIconRes(context, level);
        } else {
            title = context.getString(R.string.widget_prognosis_now) + ": ?";
            iconResId = R.drawable.ic_stat_bloodsugar_unknown;
        }
        if (lastTime >= 0) {
            text = context.getString(R.string.last_measurement,
                    Html.fromHtml(formatter.formatIntDefault(lastBloodsugar)).toString() + " "
                            + DateUtils.getRelativeTimeSpanString(lastTime, now, DateUtils.MINUTE_IN_MILLIS));
        } else {
            text = context.getString(R.string.last_measurement, "–");
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setWhen(lastTime >= 0 ? lastTime : now)
                .build();
        notificationManager.notify(STATUS_NOTIFICATION_ID, notification);
        return true;
    }

    /**
     * Show the notification of a triggered reminder: its title, message and icon; tapping it follows
     * the reminder (entry editor or {@link com.bralatia.diabetescoach.activities.AlarmActivity}),
     * removing it rejects the reminder, and it can be snoozed. Sound and vibration follow the settings.
     */
    public static void showReminderNotification(@NonNull Context context, @NonNull Reminder reminder) {
        reminder.setContext(context);
        Settings settings = Settings.getInstance2(context);
        int id = reminder.getNotificationId();

        Intent followIntent = reminder.createFollowIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, followIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent rejectIntent = PendingIntent.getService(context, id, reminder.createRejectIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent snoozeIntent = PendingIntent.getService(context, id, reminder.createSnoozeIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence message = reminder.getMessage();
        int defaults = Notification.DEFAULT_LIGHTS;
        if (settings.isReminderSound())
            defaults |= Notification.DEFAULT_SOUND;
        if (settings.isReminderVibrate())
            defaults |= Notification.DEFAULT_VIBRATE;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(reminder.getIconResId())
                .setContentTitle(reminder.getTitle())
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setDeleteIntent(rejectIntent)
                .addAction(R.drawable.ic_stat_remind, context.getString(R.string.action_snooze), snoozeIntent)
                .setWhen(reminder.getTargetTime())
                .setDefaults(defaults)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }

    /**
     * Return the status bar icon for a blood sugar value (mg/dl), by the user's ranges.
     */
    @DrawableRes
    public static int getBloodsugarIconRes(@NonNull Context context, int bloodsugar) {
        return new BloodSugarClassifier(context).getLevel(bloodsugar).getIconRes();
    }

    /**
     * Receiver of the reminder alarms set with the AlarmManager (action {@code reminder},
     * extra {@code reminder}).
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            if (!"reminder".equals(intent.getAction()))
                return;

            Reminder reminder = intent.getParcelableExtra("reminder");
            if (reminder == null) {
                Log.e("AlarmReceiver", "onReceive() No reminder given with the intent");
                return;
            }

            // handle the reminder: its notification, the basis rate test and the next reminders
            reminder.trigger(context);

            // the status notification and the widgets show the prognosis for now
            context.startService(new Intent(context, BackgroundService.class).setAction("update_notification"));
        }
    }
}
