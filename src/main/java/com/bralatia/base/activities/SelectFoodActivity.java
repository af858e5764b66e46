/*
 * Activity that shows the food pager and keeps the action bar title and icons in step with the
 * visible page. onCreate applies the theme from the settings, installs the toolbar as the support
 * action bar and paints the theme background. It stores that background in actionBarBackground
 * before the base onPostCreate checks it. It then reuses a restored FoodPagerFragment2 or adds a
 * new one, and opens either the food named by the "food_id" extra or the first page.
 * onFragmentChanged picks the fragment whose DisplayInfo supplies the title, subtitle and icons,
 * and retries through uiHandler when the pager has no current page yet. The preference listener
 * registered in onCreate is removed in onDestroy, and each changed key is passed to
 * Settings2.applyPreference.
 */
package com.bralatia.base.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import unnamed.ActionBarBackground;
import unnamed.AttributeIds;
import unnamed.DisplayInfo;
import unnamed.FoodListHost;
import unnamed.FoodPagerFragment2;
import unnamed.InsetsPaddingListener;
import unnamed.LayoutIds;
import unnamed.OnFilterChangedListener;
import unnamed.ResourceIds;
import unnamed.SelectFoodRunnable;
import unnamed.Settings2;
import unnamed.ViewIds;

/** Activity hosting the food pager fragment. */
@SuppressLint("Registered")
public class SelectFoodActivity extends ActionBarAutoHideActivity
                                    implements SharedPreferences.OnSharedPreferenceChangeListener,
                                               FoodListHost {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the theme from the settings before anything else
        setTheme(Settings2.createSettings(this).getThemeId());
        // The theme must already be set when super.onCreate and setContentView inflate views, or
        // they would use the manifest theme.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_food);

        Toolbar actionBar = (Toolbar) findViewById(ViewIds.action_bar);
        // After this, getSupportActionBar is non-null, which the base onPostCreate and
        // onFragmentChanged rely on.
        setSupportActionBar(actionBar);

        // Also caches the view in contentView for the base class.
        View actionBarContainer = getToolbarView();

        Drawable actionBarBackgroundDrawable = ActionBarBackground.loadThemeBackground(this);

        // Apply the drawable to the action bar ourselves
        if(actionBarContainer != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                actionBarContainer.setBackground(actionBarBackgroundDrawable);
            else actionBarContainer.setBackgroundDrawable(actionBarBackgroundDrawable);
        }

        // Keep the drawable so getBackgroundDrawable() returns it
        actionBarBackground = actionBarBackgroundDrawable;


        // OnApplyWindowInsetsListener exists only from API 20, so older platforms get no insets
        // handling here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Handle window insets on the content container
            findViewById(ViewIds.drawer_content).setOnApplyWindowInsetsListener(
                                                            new InsetsPaddingListener(this,
                                                                                      actionBarContainer));
        }

        FoodPagerFragment2 primaryFragment;
        FragmentManager fragmentManager = getSupportFragmentManager();

        // After a configuration change the fragment manager restores the pager into
        // drawer_content, and reusing it avoids stacking a second pager on top.
        Fragment restoredFragment = fragmentManager.findFragmentById(ViewIds.drawer_content);
        if(restoredFragment instanceof FoodPagerFragment2)
            // Restore primary fragment
            primaryFragment = (FoodPagerFragment2) restoredFragment;
        else {
            // A restored fragment of another class is unexpected
            if(restoredFragment != null)
                Log.e("SelectFoodActivity", "onCreate() Restored fragment of unexpected type "
                        + restoredFragment.getClass().getSimpleName() + ", expected "
                        + "FoodPagerFragment");

            // Create a new pager fragment and add it to the container
            primaryFragment = FoodPagerFragment2.getInstance(this);

            // Capacity 1 because only one entry is stored.
            Bundle initArgs = new Bundle(1);
            initArgs.putInt("com.example.base/menu_mode", 1);

            primaryFragment.setArguments(initArgs);

            fragmentManager.beginTransaction()
                           .add(ViewIds.drawer_content, primaryFragment)
                           .commit();
        }

        // Select the requested food, if any
        long foodId = getIntent().getLongExtra("food_id", -1);
        // A missing extra yields -1, and 0 or negative ids also fall back to the first page; with
        // food_id 42 the call is showFoodDetails(42, 1, true).
        if(foodId > 0)
            primaryFragment.showFoodDetails(foodId, 1, true);
        else
            primaryFragment.showFirstPage();

        // Register listener to check for its own preference changes
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        // The Up or navigation button of the toolbar.
        case android.R.id.home:
            // Navigate up to the parent activity
            NavUtils.navigateUpFromSameTask(this);
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    // Alters action bar text according to the fragment that got started
    @Override
    public void onFragmentChanged(Fragment newFragment) {
        // A null fragment leaves the action bar unchanged.
        if(newFragment == null)
            return;

        // Find the fragment whose title and icons should be shown
        Fragment placeholderInfo;
        if(newFragment instanceof FoodPagerFragment2) {
            FoodPagerFragment2 fragment = (FoodPagerFragment2) newFragment;

            // The page currently shown by the pager supplies the title.
            placeholderInfo = fragment.getCurrentFragment();
            if(placeholderInfo == null) {
                // No page selected yet, try again later
                uiHandler.post(new SelectFoodRunnable(this, fragment));
                return;
            }

        } else if(newFragment instanceof DisplayInfo) {
            // A DisplayInfo fragment that is not the pager and does not listen for filter changes
            // leaves the action bar as it is.
            return;

        } else if(newFragment instanceof OnFilterChangedListener)
            placeholderInfo = newFragment;

        else {
            // A fragment nested in a filter-listening parent shows its parent's title.
            Fragment maybePager = newFragment.getParentFragment();
            if(maybePager instanceof OnFilterChangedListener)
                placeholderInfo = maybePager;
            else
                placeholderInfo = newFragment;
        }

        Fragment parentFragment = placeholderInfo.getParentFragment();
        if(parentFragment instanceof FoodPagerFragment2 && placeholderInfo instanceof DisplayInfo) {
            // Only the pager's current page may update the action bar
            DisplayInfo destInfo = (DisplayInfo) placeholderInfo;
            // Example: a page with sort order 3 while the pager shows position 2 returns here, so
            // a page that is not on screen cannot overwrite the title.
            if(((FoodPagerFragment2) parentFragment).getCurrentPosition() != destInfo.getSortOrder())
                return;
        }

        String title;
        int logoAttr, iconAttr;
        Drawable appIcon, appLogo;
        // Stays null in the fallback branch, which clears any earlier subtitle.
        String sublabelText = null;

        // Update header title/subtitle
        if(placeholderInfo instanceof DisplayInfo) {
            DisplayInfo info = (DisplayInfo) placeholderInfo;


            title = info.getTitle(this);
            sublabelText = info.getSubtitle(this);
            iconAttr = info.getIconAttr(this);

            logoAttr = info.getActionBarIconAttr(this);

        } else { // Fall back to the foods title and icons
            title = getString(ResourceIds.navigation_foods);
            iconAttr = AttributeIds.iconFood;
            logoAttr = AttributeIds.iconFoodInActionBar;
        }

        // Both attributes are resolved from the current theme in one TypedArray, with the icon at
        // index 0 and the logo at index 1.
        TypedArray icons = obtainStyledAttributes(new int[] { iconAttr, logoAttr });

        appIcon = icons.getDrawable(0);
        appLogo = icons.getDrawable(1);

        // Recycled only after both drawables have been read.
        icons.recycle();

        // The activity title is set even when there is no support action bar.
        setTitle(title);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar == null)
            return;

        actionBar.setTitle(title);
        actionBar.setSubtitle(sublabelText);
        actionBar.setIcon(appIcon);
        actionBar.setLogo(appLogo);
    }

    @Override
    public void onDestroy() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Pairs with the registration in onCreate and runs before super.onDestroy, so no
        // preference callback reaches a destroyed activity.
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
        // A fresh Settings2 is created for each change and applies that single key.
        Settings2
                .createSettings(this)
                .applyPreference(this, key);
    }

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    protected final Handler uiHandler = new Handler();
}
