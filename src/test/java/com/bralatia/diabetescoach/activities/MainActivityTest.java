/*
 * Starts MainActivity the way the launcher does and checks the title it opens with and where each
 * navigation drawer item leads: a page fragment in drawer_content, a started activity, or a dialog
 * fragment. start and startController are also used by MainActivityMenuTest, whose tests build on
 * the same launch. The Home page's onResume reads the diary table, which doesn't exist in this
 * environment. The launch therefore expects that SQLiteException from resume and returns the
 * controller anyway.
 */
package com.bralatia.diabetescoach.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.support.v4.app.Fragment;


import com.bralatia.diabetescoach.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.StockPagerFragment;

/**
 * The app's start (the launcher intent) and the pages its navigation drawer opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static MainActivity start() {
        return startController().get();
    }

    /** Starts MainActivity from the launcher intent; the Home page stops at the diary's missing tables in onResume. */
    public static ActivityController<MainActivity> startController() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the launcher intent through the package manager checks that the manifest's
        // launcher entry names MainActivity before the activity is built directly.
        String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), name);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
        // The steps before resume must succeed; resume is called on its own so only its expected
        // diary exception is caught.
        controller.create().start().postCreate(null);
        try {
            controller.resume();
        } catch (SQLiteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("no such table: diary"));
        }
        return controller;
    }

    @Test
    public void launcherStartsMainActivityOnTheHomePage() {
        MainActivity activity = start();
        assertEquals(app().getString(R.string.navigation_home), String.valueOf(activity.getTitle()));
        assertNotNull(activity.findViewById(R.id.drawer_list));
    }

    @Test
    public void drawerOpensTheStockPage() {
        MainActivity activity = start();
        // Drawer item 4 replaces the content with the stock pager; executePendingTransactions
        // makes the new page visible to findFragmentById.
        activity.onDrawerItemSelected(4);
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        assertTrue(String.valueOf(page), page instanceof StockPagerFragment);
    }

    @Test
    public void drawerStockSubItemOpensItsPage() {
        MainActivity activity = start();
        // Item 14 opens the same pager, but on its second tab (position 1).
        activity.onDrawerItemSelected(14);
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
        assertTrue(String.valueOf(page), page instanceof StockPagerFragment);
        assertEquals(1, ((StockPagerFragment) page).getCurrentPosition());
    }

    @Test
    public void drawerKeepsFoodsWhenADialogItemIsUsed() {
        MainActivity activity = start();
        activity.onDrawerItemSelected(5);
        activity.getSupportFragmentManager().executePendingTransactions();
        // Item 7 opens a dialog, so the selection must stay on 5, the page opened just before.
        activity.onDrawerItemSelected(7);
        assertEquals(5, activity.getNavigationItems().getSelectedId());
    }

    @Test
    public void drawerOpensSettingsAndHelp() {
        MainActivity activity = start();
        // Items 6 and 8 start activities; the started intents are taken in order and their
        // components compared.
        activity.onDrawerItemSelected(6);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onDrawerItemSelected(8);
        assertEquals(HelpSubjectListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerOpensTheFeedbackDialog() {
        MainActivity activity = start();
        activity.onDrawerItemSelected(10);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The feedback dialog can be found by its tag once the pending transactions have run.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("feedback"));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
