package com.bralatia.diabetescoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.List;

import unnamed.BloodSugarReminderScheduler;
import unnamed.InstructionType;
import unnamed.ReminderType;
import unnamed.ScheduledReminder;
import unnamed.Settings2;

/**
 * Reminders set in the settings become RTC_WAKEUP alarms for BackgroundService.AlarmReceiver; the
 * delivered alarm posts the reminder notification, whose snooze action rings again 10 minutes later.
 * The blood sugar test reminders read the diary (last measurement, last meals) before scheduling and, when
 * delivered, before notifying, so here they stop at the missing diary table; the basal injection reminder runs the whole way (with blood sugar test
 * reminders off, since every delivered alarm reschedules those too).
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {
    /**
     * Minutes since midnight, the unit the reminder time preferences take: 7 * 60 + 30 = 450, that
     * is 7:30.
     */
    private static final int SEVEN_THIRTY = 7 * 60 + 30;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Settings2 keeps one instance per process, so drop the one an earlier test built on its
        // own Application.
        Settings2.reset();
        // the reminder's AsyncTask posts the notification at once, not later on a pool thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void basalInjectionReminderSetInTheSettingsSchedulesItsAlarm() {
        ScheduledAlarm alarm = setBasalReminderInTheSettings();

        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertAtMinuteOfDayWithinADay(SEVEN_THIRTY, alarm.triggerAtTime);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        assertEquals("reminder", intent.getAction());
        assertEquals(BackgroundService.AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // The reminder is read from a parcelled copy, so the check covers Reminder's Parcelable
        // round trip and not the object that was put in.
        Reminder reminder = delivered(intent).getParcelableExtra("reminder");
        assertEquals(ReminderType.INJECT_BASIS_INSULIN, reminder.getType());
        // The reminder carries the same target time the alarm fires at.
        assertEquals(alarm.triggerAtTime, reminder.getTargetTime());

        // switched off again: the alarm is cancelled
        prefs.edit().putBoolean("remind_basis_injection", false).commit();
        // Only the preference commit runs here; SettingsActivity's listener, built in the helper,
        // cancels the alarm.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void deliveredAlarmPostsTheReminderNotification() {
        ScheduledAlarm alarm = setBasalReminderInTheSettings();

        deliver(alarm);

        Notification notification = reminderNotification();
        assertNotNull(notification);
        assertEquals(app.getString(R.string.coach_instruction_title_inject_basis_insulin),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // 14f is the "basis_injection_amount" of "14" committed in the helper, formatted into the
        // text.
        assertEquals(app.getString(R.string.coach_instruction_inject_basis_insulin, 14f),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // tapping it opens the entry editor ready to record the basal injection
        Intent follow = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EditDiaryEntryActivity.class.getName(), follow.getComponent().getClassName());
        // The extra holds the enum's ordinal, so the editor has to read it with the same
        // InstructionType order.
        assertEquals(InstructionType.INJECT_BASIS_INSULIN.ordinal(), follow.getIntExtra("initially_follow_instruction_type", -1));
        assertEquals(14f, follow.getFloatExtra("initially_follow_instruction_float_data", 0f), 0f);
        assertEquals("reject_reminder", shadowOf(notification.deleteIntent).getSavedIntent().getAction());
        assertEquals(app.getString(R.string.action_snooze), notification.actions[0].title.toString());
        // the next basal reminder is armed, and the status notification and widgets are asked to refresh
        assertEquals(1, alarms().size());
        // Still a single alarm at 7:30: the reschedule replaces the delivered alarm instead of
        // adding a second.
        assertAtMinuteOfDayWithinADay(SEVEN_THIRTY, alarms().get(0).triggerAtTime);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
        assertEquals("update_notification", service.getAction());
    }

    @Test
    public void snoozeFromTheNotificationRingsAgainTenMinutesLater() {
        deliver(setBasalReminderInTheSettings());
        PendingIntent snooze = reminderNotification().actions[0].actionIntent;
        // Snooze is handled by BackgroundService, not by the alarm receiver.
        assertTrue(shadowOf(snooze).isService());
        Intent intent = delivered(shadowOf(snooze).getSavedIntent());
        assertEquals("snooze_reminder", intent.getAction());

        // The service run is bracketed by the clock because the snooze time is taken from the
        // current time inside it.
        long before = System.currentTimeMillis();
        runServiceStoppingAtTheDiary(intent);
        long after = System.currentTimeMillis();

        // Snoozing removes the shown notification before the service reaches the diary.
        assertNull(reminderNotification());
        List<ScheduledAlarm> alarms = alarms();
        assertEquals(1, alarms.size());
        long at = alarms.get(0).triggerAtTime;
        // Ten minutes is 600_000 ms, counted from some instant between before and after.
        assertTrue(at >= before + 10 * 60_000L && at <= after + 10 * 60_000L);
        // The snoozed alarm still carries the basal reminder, read back through a parcel.
        Reminder snoozed = delivered(shadowOf(alarms.get(0).operation).getSavedIntent()).getParcelableExtra("reminder");
        assertEquals(ReminderType.INJECT_BASIS_INSULIN, snoozed.getType());
    }

    @Test
    public void rejectingTheNotificationRemovesIt() {
        deliver(setBasalReminderInTheSettings());
        // The deleteIntent is what the system sends when the notification is swiped away.
        Intent reject = delivered(shadowOf(reminderNotification().deleteIntent).getSavedIntent());

        runServiceStoppingAtTheDiary(reject);

        assertNull(reminderNotification());
        // the next regular reminder stays armed, not snoozed
        assertAtMinuteOfDayWithinADay(SEVEN_THIRTY, alarms().get(0).triggerAtTime);
    }

    @Test
    public void bloodSugarTestReminderSetInTheSettingsStopsAtTheMissingDiary() {
        // The activity registers the listener that schedules on preference changes; without it the
        // commits below schedule nothing.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        prefs.edit().putBoolean("remind_bloodsugar_tests", false).commit();
        // off: nothing is read, nothing is scheduled
        prefs.edit().putInt("remind_bloodsugar_test_time1", SEVEN_THIRTY).commit();
        assertTrue(alarms().isEmpty());

        try {
            // The listener runs inside commit(), so the failing diary read comes out of this call.
            prefs.edit().putBoolean("remind_bloodsugar_tests", true).commit();
            fail("the next test time is looked up in the diary");
        } catch (SQLiteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such table: diary"));
        }
        // The failed lookup leaves no alarm behind.
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void deliveredBloodSugarTestAlarmStopsAtTheMissingDiary() {
        // Scheduled directly, because the settings path already stops at the diary before any
        // alarm exists.
        new Reminder(app, ReminderType.MEASURE_BLOODSUGAR_REMINDER_1, System.currentTimeMillis()).scheduleAlarm();

        try {
            deliver(alarms().get(0));
            fail("the minimum gap to the last measurement is looked up in the diary");
        } catch (SQLiteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such table: diary"));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reminder notifications use id 100 plus the type's ordinal; none was posted.
        assertNull(shadowOf(manager).getNotification(100 + ReminderType.MEASURE_BLOODSUGAR_REMINDER_1.ordinal()));
    }

    /** The editor's "Inject later" reminder reaches the receiver with its insulin amounts. */
    @Test
    public void injectLaterReminderIsReadBackFromItsAlarm() {
        Reminder reminder = new Reminder(app, ReminderType.INJECT_INSULIN_DELAYED, System.currentTimeMillis() + 30 * 60_000L,
                new Reminder.InsulinInjectionData(4f, 1.5f));
        reminder.scheduleAlarm();
        // Equality after the parcel round trip fails if Reminder writes a field it does not read
        // back, including both insulin amounts.
        assertEquals(reminder, delivered(shadowOf(alarms().get(0).operation).getSavedIntent()).getParcelableExtra("reminder"));
    }

    /** Scheduling or cancelling a blood sugar test reminder leaves the basal injection alarm. */
    @Test
    public void eachReminderTypeKeepsItsOwnAlarm() {
        setBasalReminderInTheSettings();
        // 3600_000L ms is one hour ahead.
        Reminder test = new Reminder(app, ReminderType.MEASURE_BLOODSUGAR_REMINDER_2, System.currentTimeMillis() + 3600_000L);
        test.scheduleAlarm();
        // Two alarms: a reminder of another type does not replace the basal one.
        assertEquals(2, alarms().size());
        // Cancelling removes only the blood sugar test alarm.
        test.cancelAlarm();
        Reminder left = delivered(shadowOf(alarms().get(0).operation).getSavedIntent()).getParcelableExtra("reminder");
        assertEquals(1, alarms().size());
        assertEquals(ReminderType.INJECT_BASIS_INSULIN, left.getType());
    }

    /** The rules the scheduling of blood sugar test reminders applies to what it read from the diary. */
    @Test
    public void nextBloodSugarTestIsTheNearestTimeAfterTheMinimumGapOrAfterAMeal() {
        long now = System.currentTimeMillis();
        int minute = minuteOfDay(now);
        // Worked example: at 10:15 (minute 615), time1 is 795 (13:15) and time2 is 675 (11:15).
        // The % 1440 wraps times that pass midnight.
        prefs.edit().putInt("remind_bloodsugar_test_time1", (minute + 180) % 1440)
                .putInt("remind_bloodsugar_test_time2", (minute + 60) % 1440)
                .putString("remind_bloodsugar_test_min_distance", "120")
                .putString("remind_bloodsugar_test_after_meals", "120").commit();
        BloodSugarReminderScheduler scheduler = new BloodSugarReminderScheduler(app);
        // Now is cut to its whole minute before adding, so 10:15:42 gives 11:15:00 and 13:15:00.
        // The scheduler's times must land on whole minutes too.
        long inOneHour = (now / 60_000L + 60) * 60_000L;
        long inThreeHours = (now / 60_000L + 180) * 60_000L;

        // -1 stands for no entry: no measurement, no large meal and no small meal. The nearest
        // fixed time, in one hour, wins.
        ScheduledReminder next = scheduler.computeNextReminder(-1, -1, -1);
        assertEquals(inOneHour, next.time);

        // measured half an hour ago: the time in one hour is too close to it (120 min gap)
        next = scheduler.computeNextReminder(now - 30 * 60_000L, -1, -1);
        // Worked example: 30 min ago plus the 120 min gap is 90 min from now. That is after the
        // one-hour time, so the three-hour time is next.
        assertEquals(inThreeHours, next.time);

        // a meal of more than 25 g carbs 90 min ago: test 120 min after it, before the fixed time
        long meal = now - 90 * 60_000L;
        next = scheduler.computeNextReminder(-1, meal, -1);
        assertEquals(ReminderType.MEASURE_BLOODSUGAR_REMINDER_POSTPRANDIAL, next.type);
        // 90 min ago plus 120 is 30 min from now, which is earlier than the one-hour fixed time.
        assertEquals(meal + 120 * 60_000L, next.time);

        // a small meal only: no test after it
        assertEquals(inOneHour, scheduler.computeNextReminder(-1, -1, meal).time);
    }

    // ---------------------------------------------------------------------------------------------

    /** The user sets the basal amount and time and turns the reminder on; SettingsActivity's listener schedules it. */
    private ScheduledAlarm setBasalReminderInTheSettings() {
        // Blood sugar test reminders are turned off first; otherwise the scheduling would read the
        // diary and stop there. The amount is stored as a string.
        prefs.edit().putBoolean("remind_bloodsugar_tests", false).putString("basis_injection_amount", "14").commit();
        // The activity is built after the amount and before the time and the switch, so those two
        // commits reach its listener.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        prefs.edit().putInt("basis_injection_time", SEVEN_THIRTY).commit();
        // The switch comes last, so the alarm it schedules already uses 7:30.
        prefs.edit().putBoolean("remind_basis_injection", true).commit();
        List<ScheduledAlarm> alarms = alarms();
        // Exactly one alarm also shows that no blood sugar test reminder was scheduled.
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    /** The system broadcasts the alarm's intent (through a parcel) to the manifest's receiver. */
    private void deliver(ScheduledAlarm alarm) {
        app.sendBroadcast(delivered(shadowOf(alarm.operation).getSavedIntent()));
        // Runs the receiver and whatever it posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service runs the notification action, then refreshes the widgets, which read the missing diary table. */
    private static void runServiceStoppingAtTheDiary(Intent intent) {
        try {
            // Flags 0 and start id 1.
            Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
            fail("the widget refresh reads the diary");
        } catch (SQLiteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such table: diary"));
        }
    }

    /** An intent as another process gets it: written to a parcel and read back with the app's class loader. */
    private Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The extras hold the app's Reminder; without this class loader its CREATOR is not
            // found when the extras are unparcelled.
            copy.setExtrasClassLoader(app.getClassLoader());
            return copy;
        } finally {
            // Recycled even when reading back throws.
            parcel.recycle();
        }
    }

    private Notification reminderNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(100 + ReminderType.INJECT_BASIS_INSULIN.ordinal());
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static int minuteOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    private static void assertAtMinuteOfDayWithinADay(int minuteOfDay, long time) {
        long now = System.currentTimeMillis();
        // The trigger may fall up to a minute before now, in the current minute rounded down, and
        // at most 24 hours ahead.
        assertTrue(time > now - 60_000L && time <= now + 24 * 3600_000L);
        assertEquals(minuteOfDay, minuteOfDay(time));
        // Trigger times are whole minutes.
        assertEquals(0, time % 60_000L);
    }

    /** An inject-later reminder holding the bolus as a Float is read back from its alarm too. */
    @Test
    public void injectLaterReminderWithAFloatIsReadBackFromItsAlarm() {
        // This is the Float bolus constructor, as opposed to InsulinInjectionData in the test
        // above.
        Reminder reminder = new Reminder(app, ReminderType.INJECT_INSULIN_DELAYED, System.currentTimeMillis() + 30 * 60_000L, 4f);
        reminder.scheduleAlarm();
        assertEquals(reminder, delivered(shadowOf(alarms().get(0).operation).getSavedIntent()).getParcelableExtra("reminder"));
    }
}
