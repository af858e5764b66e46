/*
 * Drives MainActivity under Robolectric through its start-up dialogs, drawer items, options menu
 * and Home card menu, asserting on the fragments, dialogs and started intents each action
 * produces. Each test first clears Settings2's per-process instance. It then writes the preference
 * keys the activity reads at start (first_start_message_level, last_started_version,
 * show_todo_drawer, home_view_order_port) before launching. Most tests launch through
 * MainActivityTest.start; the card-menu tests use startShowingHome, which goes on to visible with
 * AsyncTasks paused and then runs the posted layout tasks. The window is never attached, so the
 * helpers build menus directly and run a bounded number of main looper tasks instead of idling it.
 */
package com.bralatia.diabetescoach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import unnamed.CardColumnManager;
import unnamed.CardType2;
import unnamed.ChangelogDialogFragment;
import unnamed.HomeScreenFragment;
import unnamed.IntroductionFragment;
import unnamed.ProFeaturesTipsDialogFragment;
import unnamed.Settings2;

/**
 * MainActivity's menus and the dialogs of the app's start: to-do drawer, introduction, changelog, rate,
 * pro features, About, share (stops at the diary), the Home card menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {

    @Before
    public void forgetSettingsOfEarlierTests() {
        Settings2.reset();
    }

    /** A later start: the introduction (first_start_message_level 1) and this version's changelog were already shown. */
    private static void seenBefore(int lastStartedVersion) {
        // commit is synchronous, so the values are on disk before the activity built next reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("first_start_message_level", 1).putInt("last_started_version", lastStartedVersion).commit();
    }

    /** Runs the main looper's due tasks a bounded number of times (idling it never ends: a frame callback reposts itself). */
    private static void runTasks() {
        // Twenty is a fixed bound: enough for the dismiss and click callbacks these tests wait on,
        // while a self-reposting frame callback can't keep the loop running.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static Fragment fragment(MainActivity activity, String tag) {
        // Queued commits are applied first; otherwise findFragmentByTag would not yet see a dialog
        // shown with a plain commit.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The options menu as the toolbar's action bar builds it (the window isn't attached, so its posted build never runs). */
    private static MenuItem todoItem(MainActivity activity) {
        // A bare MenuBuilder receives the inflated items, so onCreateOptionsMenu and
        // onPrepareOptionsMenu can be called directly; both must return true for the menu to be
        // shown.
        Menu menu = new MenuBuilder(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertTrue(activity.onPrepareOptionsMenu(menu));
        // The item is read after both calls, so its visibility reflects whatever either of them
        // set.
        return menu.findItem(R.id.action_toggle_todo_drawer);
    }

    @Test
    public void todoMenuItemOpensAndClosesTheEndDrawer() {
        MainActivity activity = MainActivityTest.start();
        assertTrue(todoItem(activity).isVisible());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // clickMenuItem goes through the activity's item handling: the first click opens the END
        // drawer and the second closes it.
        shadowOf(activity).clickMenuItem(R.id.action_toggle_todo_drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        shadowOf(activity).clickMenuItem(R.id.action_toggle_todo_drawer);
        // isDrawerVisible is false only once the drawer is fully off screen, so a drawer left half
        // closed would still fail.
        assertFalse(drawer.isDrawerVisible(Gravity.END));
    }

    @Test
    public void todoMenuItemIsHiddenWhenTheSettingIsOff() {
        // Written before the start, so the activity reads false when it builds the menu.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_todo_drawer", false).commit();
        MainActivity activity = MainActivityTest.start();
        assertFalse(todoItem(activity).isVisible());
    }

    @Test
    public void introductionOnFirstStartOffersSynchronization() {
        MainActivity activity = MainActivityTest.start();
        // With nothing written, first_start_message_level is unset, so the activity shows the
        // introduction tagged first_start and no changelog.
        DialogFragment introduction = (DialogFragment) fragment(activity, "first_start");
        assertTrue(String.valueOf(introduction), introduction instanceof IntroductionFragment);
        assertNull(fragment(activity, "changelog"));

        // Dismissing the introduction queues the sync question; runTasks brings it on screen
        // before getLatestAlertDialog reads it.
        introduction.dismiss();
        runTasks();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.pref_question_sync_with_google), shadowOf(question).getMessage().toString());
        // The yes answer, once runTasks delivers its callback, must have set drive_sync_enabled.
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runTasks();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("drive_sync_enabled", false));
    }

    @Test
    public void firstStartWithoutNutratorLeavesTheFoodSourceUnset() {
        MainActivity activity = MainActivityTest.start();
        // contains rather than getString: the key must not be written at all, not merely hold some
        // value.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("food_database_source"));
    }

    @Test
    public void updateShowsTheLastChangesOnceAndTheDrawerTheWholeChangelog() {
        // 23 is one below the version the start records (24, checked below), so this start counts
        // as an update.
        seenBefore(23);
        MainActivity activity = MainActivityTest.start();
        assertNull(fragment(activity, "first_start"));
        assertTrue(fragment(activity, "changelog") instanceof ChangelogDialogFragment);
        // The start overwrites last_started_version with the running version, so the next start
        // shows no changelog.
        assertEquals(24, PreferenceManager.getDefaultSharedPreferences(activity).getInt("last_started_version", 0));

        Fragment lastChanges = fragment(activity, "changelog");
        // The start-up changelog carries the new_version_just_installed flag; the copy opened from
        // the drawer below doesn't.
        assertTrue(lastChanges.getArguments().getBoolean("com.bralatia.base/new_version_just_installed"));

        // Drawer item 12 reopens the changelog under the same tag; the check below requires a new
        // instance without the flag.
        activity.onDrawerItemSelected(12);
        Fragment changelog = fragment(activity, "changelog");
        assertTrue(String.valueOf(changelog), changelog instanceof ChangelogDialogFragment && changelog != lastChanges);
        assertFalse(changelog.getArguments().getBoolean("com.bralatia.base/new_version_just_installed"));
    }

    @Test
    public void rateOpensThePlayStorePageOfTheFreeApp() {
        MainActivity activity = MainActivityTest.start();
        // Robolectric doesn't check by default whether an activity resolves an intent, so the
        // market: URI is started as is, and nothing is started after it.
        activity.onDrawerItemSelected(11);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("market://details?id=com.bralatia.diabetescoach.free", play.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        MainActivity activity = MainActivityTest.start();
        // checkActivities(true) makes starts fail for intents nothing resolves; only the https
        // page gets a resolver below, so the market: intent can't start and the web URL is started
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=com.bralatia.diabetescoach.free"));
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.onDrawerItemSelected(11);
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void proFeaturesDialogFromTheDrawer() {
        MainActivity activity = MainActivityTest.start();
        // Drawer item 9 shows the dialog tagged pro_features.
        activity.onDrawerItemSelected(9);
        assertTrue(String.valueOf(fragment(activity, "pro_features")), fragment(activity, "pro_features") instanceof ProFeaturesTipsDialogFragment);
    }

    @Test
    public void aboutHeaderOpensAboutWithTheVersion() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        // onBuildHeaders fills the list from the header XML; About is found by its title resource,
        // not by its position.
        settings.onBuildHeaders(headers);
        PreferenceActivity.Header about = null;
        for (PreferenceActivity.Header header : headers) {
            if (header.titleRes == R.string.pref_header_about) about = header;
        }
        assertNotNull(about);
        settings.onHeaderClick(about, headers.indexOf(about));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The About header starts an activity rather than showing a fragment, so the next started
        // intent is read.
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        String text = ((TextView) activity.findViewById(android.R.id.summary)).getText().toString();
        // The version text is read from android.R.id.summary on the started activity.
        assertTrue(text, text.contains("2.4"));
    }

    @Test
    public void shareStopsAtTheMissingDiaryTable() {
        MainActivity activity = MainActivityTest.start();
        try {
            // The click throws the SQLiteException from the diary query, and afterwards no
            // fragment tagged share may have been added.
            shadowOf(activity).clickMenuItem(R.id.action_share);
            fail("the diary has no tables here");
        } catch (SQLiteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such table: diary"));
        }
        assertNull(fragment(activity, "share"));
    }

    /**
     * Starts with a saved Home layout and takes the start on to visible: the pager adds the Home page, whose onResume stops
     * at the diary (last blood sugar); then runs the posted task that builds the saved layout.
     */
    private static HomeScreenFragment startShowingHome(String savedLayout) {
        seenBefore(24);
        Application app = RuntimeEnvironment.getApplication();
        // The saved order lists card names joined by '>' (coach>hba1c gives COACH and HBA1C),
        // which the Home page rebuilds in a posted task.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("home_view_order_port", savedLayout).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
        // the cards' load tasks would read the diary in the background: keep them queued, so none outlives the test
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // Unlike MainActivityTest.start, resume returns normally here; the diary exception is
        // expected from visible() instead.
        controller.create().start().postCreate(null).resume();
        try {
            controller.visible();
            fail("the diary has no tables here");
        } catch (SQLiteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such table: diary"));
        }
        // Runs the posted task that builds the saved layout, getting past the pager's retried Home
        // commit on the way.
        runTasksPastThePagerStop();
        Fragment pager = controller.get().getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        // The Home page is a child of the pager fragment in drawer_content, not of the activity's
        // own fragment manager.
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page instanceof HomeScreenFragment) return (HomeScreenFragment) page;
        }
        // The failure message lists the pager's children, so it shows what was added in place of
        // the Home page.
        throw new AssertionError(String.valueOf(pager.getChildFragmentManager().getFragments()));
    }

    /** Runs the posted card-layout tasks; each frame re-measures the pager, which retries the Home page's stopped commit. */
    private static void runTasksPastThePagerStop() {
        for (int i = 0; i < 20; i++) {
            try {
                // One queued task per call; the retried Home commit's IllegalStateException is
                // allowed only with that message, so any other state error still fails.
                shadowOf(Looper.getMainLooper()).runOneTask();
            } catch (IllegalStateException pagerStop) {
                assertTrue(pagerStop.getMessage(), pagerStop.getMessage().startsWith("Fragment already added: HomeScreenFragment"));
            }
        }
    }

    @Test
    public void addCardDialogListsTheMissingCardsAndAddsThePickedOne() {
        HomeScreenFragment home = startShowingHome("coach>hba1c");
        CardColumnManager cards = home.getCardManager();
        // copyOf turns the present types into an EnumSet, so the comparison ignores their order.
        assertEquals(EnumSet.of(CardType2.COACH, CardType2.HBA1C), EnumSet.copyOf(cards.getPresentTypes()));

        shadowOf(home.getActivity()).clickMenuItem(R.id.action_add_card);
        AlertDialog addCard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.title_add_card), shadowOf(addCard).getTitle().toString());
        ListAdapter items = addCard.getListView().getAdapter();
        // 22 card types minus the two present leaves 20 rows; after one is picked, 19 remain
        // available.
        assertEquals(20, items.getCount());
        assertEquals(home.getString(R.string.last_measurement_and_prognosis), String.valueOf(items.getItem(0)));
        // the free flavor marks the pro-only favorite-meals card
        String favorites = String.valueOf(items.getItem(items.getCount() - 1));
        assertTrue(favorites, favorites.endsWith("(" + home.getString(R.string.title_require_pro_flavor) + ")"));

        // Row 0 is the measurement and prognosis card, as the title check above confirms.
        shadowOf(addCard).clickOnItem(0);
        assertTrue(cards.getPresentTypes().contains(CardType2.MEASUREMENT_PROGNOSIS));
        assertEquals(19, cards.getAvailableTypes().size());
    }

    @Test
    public void restoreDefaultCardsBringsBackTheDefaultLayout() {
        HomeScreenFragment home = startShowingHome("coach");
        CardColumnManager cards = home.getCardManager();
        // With only the coach card present, 21 of the 22 types are available.
        assertEquals(21, cards.getAvailableTypes().size());

        shadowOf(home.getActivity()).clickMenuItem(R.id.action_restore_default_cards);
        runTasksPastThePagerStop(); // the layout is rebuilt in a posted task
        // Every one of the 22 types present and none left to add: the default layout holds all
        // card types.
        assertEquals(22, cards.getPresentTypes().size());
        assertTrue(cards.getAvailableTypes().isEmpty());
    }
}
