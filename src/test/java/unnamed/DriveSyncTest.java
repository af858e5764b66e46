package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.TreeMap;

/** With Drive sync on, MainActivity's start connects (GoogleApiConnector) and syncs with the Drive app folder. */
@RunWith(RobolectricTestRunner.class)
public class DriveSyncTest {

    private static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
        controller.create().start().postCreate(null);
        try {
            controller.resume();
        } catch (SQLiteException expected) {
            // the Home page stops at the missing diary tables
        }
        return controller;
    }

    /** Runs the posted Drive results; returns the diary-table error the sync stopped at, if any. */
    private static SQLiteException idle() {
        SQLiteException stop = null;
        for (int i = 0; i < 20; i++) {
            try {
                ShadowLooper.idleMainLooper();
            } catch (SQLiteException e) {
                stop = e;
            }
        }
        return stop;
    }

    /** Title -> number of files with it in the local Drive app folder. */
    private static TreeMap<String, Integer> appFolderTitles() throws IOException {
        TreeMap<String, Integer> titles = new TreeMap<>();
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "drive-appfolder").listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().endsWith(".properties")) continue;
                Properties properties = new Properties();
                try (FileInputStream in = new FileInputStream(file)) {
                    properties.load(in);
                }
                String title = String.valueOf(properties.getProperty("title"));
                titles.put(title, titles.containsKey(title) ? titles.get(title) + 1 : 1);
            }
        }
        return titles;
    }

    /**
     * The first run finds an empty app folder and creates the files DriveSyncManager names; a second session (a new
     * MainActivity, after the first one stopped and released its manager) finds them and creates none. Each run stops
     * where the savepoint's entries meet the missing diary tables (applyRemoteChanges asks DiaryProvider.Diary.isEmpty).
     */
    @Test
    public void syncCreatesTheDriveFilesAndASecondRunFindsThem() throws IOException {
        Settings2.reset(); // the settings instance of an earlier test holds that test's preferences
        DriveSyncHolder.instance = null; // and its sync manager that earlier test's activity
        Settings.getInstance2(RuntimeEnvironment.getApplication()).setDriveSyncEnabled(true);
        ActivityController<MainActivity> first = start();
        SQLiteException stop = idle();
        assertTrue(first.get().getConnector().isConnected());
        assertNotNull(stop);
        assertTrue(stop.getMessage(), stop.getMessage().contains("no such table: diary"));
        TreeMap<String, Integer> created = appFolderTitles();
        assertEquals("{configuration=1, diary_changes=1, diary_savepoint=1, diary_savepoint_historic=1, "
                + "diary_savepoint_next_historic=1}", created.toString());

        first.pause().stop();
        idle();
        ActivityController<MainActivity> second = start();
        stop = idle();
        assertTrue(second.get().getConnector().isConnected());
        assertNotNull("the second run did not reach the savepoint", stop);
        assertEquals(created, appFolderTitles());
    }

    /** A changes file that isn't in the changes format fails the merge, so mergeChanges appends nothing to it. */
    @Test
    public void changesFileOfAnotherFormatFailsTheMerge() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        GoogleApiClient client = new GoogleApiClient.Builder(app, null, null).build();
        final DriveContents[] contents = new DriveContents[1];
        Drive.DriveApi.newDriveContents(client).setResultCallback((DriveApi.DriveContentsResult result) -> contents[0] = result.getDriveContents());
        idle();
        contents[0].getOutputStream().write(new byte[10]); // shorter than the changes file's header
        assertFalse(new DriveSyncManager(app, null, client).applyChanges(contents[0], 0L, false).success);
    }
}
