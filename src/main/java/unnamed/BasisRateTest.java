/*
 * Tracks one basal-rate test whose state lives in the default SharedPreferences under four keys:
 * start time, last measurement index, reminder interval in minutes and finished measurements. Each
 * static entry point loads that state, changes it, saves or clears it, then redraws the ongoing
 * notification with id 20 and schedules or cancels reminders. advance drives the test: the first
 * call starts it, every call counts one measurement, and once no next time is left the state is
 * cleared and a finished dialog is shown. Cancelling clears storage, cancels both reminder types,
 * drops the notification and writes a diary note.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import com.bralatia.diabetescoach.BackgroundService;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.Reminder;
import com.bralatia.diabetescoach.TypeEqualityReminder;
import com.bralatia.diabetescoach.free.R;

import java.util.Date;

/**
 * Management of a running basis rate test, its stored state, reminders and notification
 */
public class BasisRateTest {
    /**
     * Null means no test is running; everything time-based returns 0 or -1 in that case.
     */
    @Nullable
    private Date startTime;
    /**
     * Highest measure index; index 0 is taken at the start, so a test has measureCount + 1
     * measurements, 7 with the default of 6.
     */
    private final int measureCount;
    private final int remindIntervalMinutes;
    /**
     * Counts measurements recorded so far, including the one that started the test, and equals the
     * index of the next measurement.
     */
    private int finishedMeasurements;

    private BasisRateTest(@Nullable Date startTime, int measureCount, int remindIntervalMinutes, int finishedMeasurements) {
        // Loaded times pass through the same rounding that startTest applies to a fresh start.
        this.startTime = startTime == null ? null : BaseUtils.roundDateUpToMinute(startTime);
        this.measureCount = measureCount;
        this.remindIntervalMinutes = remindIntervalMinutes;
        this.finishedMeasurements = finishedMeasurements;
    }

    public boolean isStarted() {
        return startTime != null;
    }

    public int getFinishedCount() {
        // Gives 0 when not started, even if a leftover count was loaded.
        return startTime == null ? 0 : finishedMeasurements;
    }

    public long getMeasureTime(int measureIndex) {
        // Example: interval 60, index 3 gives start + 3 * 60 * 60,000 = start + 10,800,000 ms; the
        // index-interval product is an int before widening to long.
        return startTime == null ? 0 : startTime.getTime() + (measureIndex * remindIntervalMinutes * 60_000L);
    }

    public long getNextMeasureTime() {
        // -1 means no measurement is left; with measureCount 6, finished 6 still gives start + 6
        // intervals, finished 7 gives -1.
        return startTime == null || finishedMeasurements > measureCount ? -1 : startTime.getTime() + finishedMeasurements * remindIntervalMinutes * 60_000L;
    }

    @NonNull
    public Reminder createReminder(Context context, int measureIndex) {
        // Only the reminder for the final index uses the "last" type.
        ReminderType type = measureIndex == measureCount ? ReminderType.MEASURE_BLOODSUGAR_FOR_LAST_BASIS_RATE_TEST : ReminderType.MEASURE_BLOODSUGAR_FOR_BASIS_RATE_TEST;
        return new Reminder(context, type, getMeasureTime(measureIndex));
    }

    @NonNull
    public Reminder createCurrentReminder(Context context) {
        // The finished count doubles as the next index because index 0 is recorded at the start.
        return createReminder(context, getFinishedCount());
    }

    /**
     * Cancels by reminder type, so pending alarms of both kinds go regardless of their time.
     */
    public static void cancelReminders(Context context) {
        new TypeEqualityReminder(context, ReminderType.MEASURE_BLOODSUGAR_FOR_LAST_BASIS_RATE_TEST).cancelAlarm();
        new TypeEqualityReminder(context, ReminderType.MEASURE_BLOODSUGAR_FOR_BASIS_RATE_TEST).cancelAlarm();
    }

    @NonNull
    public static BasisRateTest load(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Negative start time means no test; save writes -2 and clear removes the key, so both
        // read back as not started.
        long startTime = prefs.getLong("basis_rate_test_start_time", -1);
        int measureCount = prefs.getInt("basis_rate_test_measure_count", 6);
        int remindIntervalMinutes = prefs.getInt("basis_rate_test_remind_to_measure_interval", 60);
        int finishedMeasurements = prefs.getInt("basis_rate_test_finished_measurements", 0);
        return new BasisRateTest(startTime < 0 ? null : new Date(startTime), measureCount, remindIntervalMinutes, finishedMeasurements);
    }

    public void save(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // -2 marks "not started", matching load's negative check.
        editor.putLong("basis_rate_test_start_time", startTime == null ? -2 : startTime.getTime())
                .putInt("basis_rate_test_measure_count", measureCount)
                .putInt("basis_rate_test_remind_to_measure_interval", remindIntervalMinutes)
                .putInt("basis_rate_test_finished_measurements", finishedMeasurements);
        // apply updates the in-memory preferences at once, so a load straight after sees these
        // values.
        editor.apply();
    }

    /**
     * After removal the next load gets defaults: no start, 6 measurements, 60 minutes, 0 finished.
     */
    private static void clear(@NonNull Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("basis_rate_test_start_time")
                .remove("basis_rate_test_measure_count")
                .remove("basis_rate_test_remind_to_measure_interval")
                .remove("basis_rate_test_finished_measurements");
        editor.apply();
    }

    private void startTest(@NonNull Context context) {
        // finishedMeasurements keeps its loaded value, so advance increments from there.
        startTime = BaseUtils.roundDateUpToMinute(new Date());
        save(context);
    }

    /**
     * Does nothing when no test runs; clear must precede refreshNotification, which reloads and so
     * finds no test and cancels notification 20.
     */
    public void cancel2(@NonNull Context context) {
        if(isStarted()) {
            clear(context);
            cancelReminders(context);
            refreshNotification(context);
            DiaryEntry.saveNote(context, new DataProvider(context), R.string.basis_rate_test_cancelled);
        }
    }

    public static void cancelStored(@NonNull Context context) {
        load(context).cancel2(context);
    }

    /**
     * Only redraws the notification from stored state; the finished count advances only through
     * advance.
     */
    public static void handleReminder(@NonNull Reminder reminder) {
        if(reminder.isBasisRateTest()) {
            Context context = reminder.getContext();
            BasisRateTest brt = load(context);
            updateNotification(context, brt);
        }
    }

    protected static void showFinishedNotification(@NonNull Context context) {

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the running-test notification before the dialog appears.
        notificationManager.cancel(20);

        Resources res = context.getResources();
        String strMessage = res.getString(R.string.coach_message_basis_rate_test_finished_good);

        BaseUtils.createDialogBuilder(context).setTitle(R.string.coach_title_basis_rate_test_finished).setMessage(strMessage).show();
    }

    /**
     * Trace with defaults: first call starts the test and makes finished 1, next reminder at start
     * + 60 minutes; the call that makes finished 7 exceeds 6, so the test is cleared and finished.
     */
    public static void advance(@NonNull Context context, @NonNull DiaryEntry entry) {
        BasisRateTest brt = load(context);
        DataProvider provider = new DataProvider(context);
        if(!brt.isStarted()) {
            brt.startTest(context);
            entry.withCommentResource(context, R.string.basis_rate_test_started).save(context, provider);
        }
        // Incremented and saved before updateNotification, which reads this instance rather than
        // reloading.
        brt.incrementFinished();
        brt.save(context);

        if(updateNotification(context, brt)) {
            // Reminder index equals the new finished count, matching the time shown in the
            // notification.
            brt.createCurrentReminder(context).scheduleAlarm();
        } else {
            clear(context);
            showFinishedNotification(context);
            entry.withCommentResource(context, R.string.basis_rate_test_finished).save(context, provider);
        }
    }

    private void incrementFinished() {
        finishedMeasurements++;
    }

    public static boolean refreshNotification(@NonNull Context context) {
        BasisRateTest brt = load(context);
        return updateNotification(context, brt);
    }

    /**
     * True only when a test runs and a next measure time exists; then the notification shows that
     * time in the device's time format, a chronometer, and a Cancel action sending
     * "cancel_basis_rate_test" to BackgroundService.
     */
    public static boolean updateNotification(@NonNull Context context, @Nullable BasisRateTest brt) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(brt == null || !brt.isStarted()) {
            notificationManager.cancel(20);
            return false;
        }
        long nextTime = brt.getNextMeasureTime();
        if(nextTime < 0) {
            notificationManager.cancel(20);
            return false;
        }
        Date date = new Date(nextTime);

        Resources res = context.getResources();

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_stat_injection)
                .setContentTitle(res.getString(R.string.coach_title_basis_rate_test_is_running))
                .setContentText(String.format(res.getString(R.string.coach_message_basis_rate_test_is_running), DateFormat.getTimeFormat(context).format(date)))
                .setUsesChronometer(true)
                .addAction(R.drawable.ic_stat_cancel, res.getString(android.R.string.cancel),
                        PendingIntent.getService(context, 0, new Intent(context, BackgroundService.class).setAction("cancel_basis_rate_test"), PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();

        // Reusing id 20 replaces the previous running-test notification.
        notificationManager.notify(20, notification);
        return true;
    }
}
