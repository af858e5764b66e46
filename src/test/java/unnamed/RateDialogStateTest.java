/*
 * Checks when RateDialogState.isRateDialogDue reports the rate prompt as due. The inputs are the
 * launch count, the first launch time, and the launch count and time of a "later" answer, passed
 * as -1 and -1 where there is none. The last test drives the same rule through repeated
 * MainActivityTest.start calls on preferences prepared beforehand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bralatia.diabetescoach.activities.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rate prompt is due after 10 launches and 5 days, and again 5 launches and 3 days after "later". */
@RunWith(RobolectricTestRunner.class)
public class RateDialogStateTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void isDueAfterEnoughLaunchesAndDays() {
        long now = System.currentTimeMillis();
        assertFalse(RateDialogState.UNSET.isRateDialogDue());
        // Nine launches are one too few, even after six days.
        assertFalse(new RateDialogState(9, now - 6 * DAY, -1, -1).isRateDialogDue());
        // Ten launches but only four days: too early.
        assertFalse(new RateDialogState(10, now - 4 * DAY, -1, -1).isRateDialogDue());
        assertTrue(new RateDialogState(10, now - 6 * DAY, -1, -1).isRateDialogDue());
    }

    @Test
    public void laterWaitsForMoreLaunchesAndDays() {
        long now = System.currentTimeMillis();
        // 14 − 10 = 4 launches since "later", one short of five.
        assertFalse(new RateDialogState(14, now - 30 * DAY, 10, now - 4 * DAY).isRateDialogDue());
        // Five launches since "later" but only two days, under the three needed.
        assertFalse(new RateDialogState(15, now - 30 * DAY, 10, now - 2 * DAY).isRateDialogDue());
        // Five launches and four days since "later" meet both limits.
        assertTrue(new RateDialogState(15, now - 30 * DAY, 10, now - 4 * DAY).isRateDialogDue());
    }

    @Test
    public void remindLaterPromptsAgainFiveLaunchesLater() {
        // Reset before writing preferences, so the singleton does not keep values from an earlier
        // test.
        Settings2.reset(); // the settings singleton would still hold an earlier test's preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Nine launches stored and the first launch 30 days ago, so the next start is the tenth.
        preferences.edit().putLong("launch_count", 9).putLong("launch_first", System.currentTimeMillis() - 30 * DAY).apply();
        MainActivityTest.start(); // the 10th launch prompts
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // remind me later
        // Runs the click's queued work before the later date is overwritten below.
        ShadowLooper.idleMainLooper();
        // Moves the "later" time four days back, so the three-day wait is already over.
        preferences.edit().putLong("date_rate_later", System.currentTimeMillis() - 4 * DAY).apply();
        // Five more launches reach the five needed after "later".
        for (int i = 0; i < 5; i++) {
            MainActivityTest.start();
        }
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt is a new dialog, not the first one still showing.
        assertNotSame(prompt, again);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.bralatia.diabetescoach.free.R.string.title_rate_app), shadowOf(again).getTitle().toString());
    }
}
