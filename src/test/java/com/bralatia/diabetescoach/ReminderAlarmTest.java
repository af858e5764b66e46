package com.bralatia.diabetescoach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.bralatia.diabetescoach.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import unnamed.ReminderType;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {
    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("remind_bloodsugar_tests", false).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("basis_injection_time", 7 * 60 + 30).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("remind_basis_injection", true).commit();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            System.out.println("ALARM " + a.type + " " + a.triggerAtTime + " " + i + " " + i.getParcelableExtra("reminder"));
            Reminder r = i.getParcelableExtra("reminder");
            System.out.println("  " + r.getType() + " " + r.getTargetTime());
            Parcel p = Parcel.obtain();
            i.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            copy.setExtrasClassLoader(app.getClassLoader());
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            a.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            System.out.println("NOTIF " + shadowOf(nm).getAllNotifications());
            System.out.println("SERVICE " + shadowOf(app).getNextStartedService());
        }
    }
}
