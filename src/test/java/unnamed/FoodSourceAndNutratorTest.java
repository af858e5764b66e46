/*
 * Checks food settings with no Nutrator app installed: favouring a meal in the free flavor, and
 * which provider authority Settings picks for each food_database_source value. It also checks the
 * results the Nutrator sync task reports. Settings2.reset() runs before every test so cached
 * settings from an earlier test do not carry over. Preferences are written with commit(), which
 * writes synchronously, so a Settings built right afterwards reads them. NutratorFoods is
 * registered under Nutrator's free authority to answer with a number of food rows the test
 * chooses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.bralatia.diabetescoach.FoodProvider;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Favourite meals (free flavor), the food database source, the Nutrator sync; no Nutrator app is installed. */
@RunWith(RobolectricTestRunner.class)
public class FoodSourceAndNutratorTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetSettingsOfEarlierTests() {
        Settings2.reset();
    }

    private void setSource(String source) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("food_database_source", source).commit();
    }

    @Test
    public void favoringAMealShowsTheProToastInTheFreeFlavor() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditMealFragment meal = new EditMealFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, meal).commitNow();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // One click on the meal's favourite toggle must show the free flavor's favour-meals toast.
        host.findViewById(R.id.favorite_meal_toggle).performClick();

        assertFalse(ProRestrictions.isRestricted(FavoriteTab.FAVOR_MEALS));
        assertEquals(app.getString(R.string.toast_require_pro_flavor_favor_meals), ShadowToast.getTextOfLatestToast());
    }

    // the page offers the 3 sources (Nutrator sync is off without Nutrator); each source falls back to the app's own foods
    @Test
    public void withoutNutratorSyncIsOffAndEveryFoodSourceUsesTheOwnFoods() {
        PreferenceFragment general = openGeneralPage();
        ListPreference source = (ListPreference) general.findPreference("food_database_source");
        // ListPreference returns CharSequence entry values, so they are turned into strings before
        // being compared with exactly "0", "1" and "2".
        assertEquals(java.util.Arrays.asList("0", "1", "2"), java.util.Arrays.asList(source.getEntryValues()).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        android.preference.Preference sync = general.findPreference("sync_enabled");
        assertFalse(sync.isEnabled());
        assertEquals(app.getString(R.string.pref_summary_nutrator_not_installed), String.valueOf(sync.getSummary()));

        for (String value : new String[]{"0", "1", "2"}) {
            setSource(value);
            // For each source value the food database is the app's own authority; the value is the
            // assertion message, so a failure names the source.
            assertEquals(value, FoodProvider.diabetesCoachAuthority, new Settings(app).getFoodDatabase());
        }
    }

    // a Nutrator food provider that answers with at least 2 foods is used; with fewer the app's own foods stay
    @Test
    public void nutratorFoodsAreUsedOnlyWhenItsProviderHasFoods() {
        // After this registration, source "1" makes Settings query NutratorFoods. foods is read at
        // query time, so changing it between two new Settings changes the answer: 2 rows select
        // Nutrator, 1 row keeps the app's own foods.
        NutratorFoods nutrator = Robolectric.setupContentProvider(NutratorFoods.class, FoodProvider.nutratorFreeAuthority.getAuthority());
        setSource("1");

        nutrator.foods = 2;
        assertEquals(FoodProvider.nutratorFreeAuthority, new Settings(app).getFoodDatabase());
        nutrator.foods = 1;
        assertEquals(FoodProvider.diabetesCoachAuthority, new Settings(app).getFoodDatabase());
    }

    @Test
    public void nutratorSyncEndsWithoutChangesWhenNoNutratorIsInstalled() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync_enabled", true).commit();

        NutratorSyncTask task = new NutratorSyncTask();
        task.execute(app); // as MainActivity.onStart starts it
        // get waits up to five seconds for the background work; the idle afterwards runs any
        // result handling posted to the main looper, so a toast it showed would be seen.
        SyncResult2 result = task.get(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        // Even with sync_enabled true, no installed Nutrator gives resultCode -1, message id 0, no
        // toast and an unchanged last sync time of -1.
        assertEquals(-1, result.resultCode);
        assertEquals(0, result.messageResId);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(-1, Settings.getLastSyncTime(app));
    }

    // with sync turned off nothing is synchronized even for an installed Nutrator
    @Test
    public void nutratorSyncTurnedOffReportsDisabled() {
        // With sync_enabled left unset the call returns -2 for the given package and records no
        // sync time.
        assertEquals(-2, NutratorSyncTask.synchronizeIfEnabled(app, "com.example.nutrator.free", -1, System.currentTimeMillis()).resultCode);
        assertEquals(-1, Settings.getLastSyncTime(app));
    }

    private static PreferenceFragment openGeneralPage() {
        // EXTRA_SHOW_FRAGMENT opens the general page directly, so it is the first fragment in the
        // platform FragmentManager.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(android.preference.PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** Nutrator's food provider as another app would serve it: only the food ids are asked for. */
    public static class NutratorFoods extends ContentProvider {
        /**
         * Number of rows query answers with; set by the test between lookups.
         */
        int foods;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds one id, 1 to foods, so the projection must have exactly one column;
            // MatrixCursor.addRow throws IllegalArgumentException when the row length differs from
            // the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < foods; i++) cursor.addRow(new Object[]{i + 1});
            return cursor;
        }

        /**
         * The remaining operations change nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
