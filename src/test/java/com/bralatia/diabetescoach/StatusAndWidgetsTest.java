/*
 * Checks that the status-notification setting, the service's update_notification command and
 * widget placement by the host all end in the diary query. Each path is run through one helper
 * that requires a SQLiteException saying "no such table: diary". The helper also scans the
 * exception's stack for a buildRemoteViews frame of the expected provider class, which pins down
 * which widget reached the diary. Before each test, setUp resets Settings2 so that each test
 * starts from its reset state.
 */
package com.bralatia.diabetescoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;

import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.providers.LastMeasurementAppWidgetProvider;
import com.bralatia.diabetescoach.providers.PrognosisNowAppWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.Settings2;

/**
 * The status notification and the two home-screen widgets show the last measurement and the prognosis,
 * which they read from the diary. With no diary tables here they stop at that query: the service's
 * update_notification and the host's widget update end in "no such table: diary" before any view or notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusAndWidgetsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, settings state left by an earlier test in the same JVM could change
        // which update path runs.
        Settings2.reset();
    }

    @Test
    public void statusNotificationSettingAsksTheServiceWhichStopsAtTheDiary() {
        // The activity is set up before the commit, since the service start asserted below follows
        // the preference change.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_enabled", true).commit();

        // The shadow application records started services instead of running them, so the intent
        // is taken here and started by hand below.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
        assertEquals("update_notification", intent.getAction());

        // no widget placed: the last-measurement widget's refresh is the first to read the diary
        assertStopsAtTheDiary(() -> Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1),
                LastMeasurementAppWidgetProvider.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The exception comes before any notification is posted, so the status notification id
        // stays empty.
        assertNull(shadowOf(manager).getNotification(BackgroundService.STATUS_NOTIFICATION_ID));
    }

    @Test
    public void widgetsPlacedByTheHostStopAtTheDiary() {
        // The shadow manager plays the home-screen host, so widgets can be placed without a
        // launcher.
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        assertWidgetStopsAtTheDiary(host, LastMeasurementAppWidgetProvider.class, R.layout.widget_last_measurement);
        assertWidgetStopsAtTheDiary(host, PrognosisNowAppWidgetProvider.class, R.layout.widget_prognosis_now);
    }

    @Test
    public void serviceRebuildsThePlacedPrognosisWidgetUpToTheDiary() {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // Placing the prognosis widget first gives the later service refresh a placed widget, and
        // the check then expects a buildRemoteViews frame of PrognosisNowAppWidgetProvider.
        assertWidgetStopsAtTheDiary(host, PrognosisNowAppWidgetProvider.class, R.layout.widget_prognosis_now);

        // The command is sent directly instead of through the settings, so no SettingsActivity is
        // built in this test.
        Intent update = new Intent(app, BackgroundService.class).setAction("update_notification");
        assertStopsAtTheDiary(() -> Robolectric.buildService(BackgroundService.class, update).create().startCommand(0, 1),
                PrognosisNowAppWidgetProvider.class);
    }

    private static void assertWidgetStopsAtTheDiary(ShadowAppWidgetManager host, Class<? extends AppWidgetProvider> provider, int layout) {
        // Creating the widget runs the provider's update, which must reach that provider's own
        // buildRemoteViews.
        assertStopsAtTheDiary(() -> host.createWidget(provider, layout), provider);
    }

    /** The update ends at the diary query made by the given class's buildRemoteViews. */
    private static void assertStopsAtTheDiary(Runnable update, Class<?> reader) {
        try {
            update.run();
            // fail throws AssertionError, which the SQLiteException catch does not take, so an
            // update that finishes normally fails the test.
            fail("the update reads the diary");
        } catch (SQLiteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such table: diary"));
            boolean found = false;
            // The frames are ORed together, so a match at any depth of the stack counts.
            for (StackTraceElement frame : expected.getStackTrace()) {
                found |= frame.getClassName().equals(reader.getName()) && frame.getMethodName().equals("buildRemoteViews");
            }
            // The class name serves as the failure message when no matching frame was found.
            assertTrue(reader.getName(), found);
        }
    }
}
