package com.bralatia.base.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import unnamed.AttributeIds;
import unnamed.LayoutIds;
import unnamed.Settings2;
import unnamed.ToolbarBackClickListener;
import unnamed.UnitFormatter;

/**
 * Base preference activity.
 *
 * Sets the theme in onCreate() and adds a toolbar with a navigation button above the
 * preference list.
 */
@SuppressLint("Registered")
public class SettingsActivityBase extends PreferenceActivity {
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Apply theme before anything else ever gets added to the window
        setTheme(Settings2.getInstance(this).getHintCount());

        super.onCreate(savedInstanceState);

        // The list's container layout differs between platform versions
        ViewGroup fragmentContainer = null;
        try {
            fragmentContainer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    ? (ViewGroup) getListView().getParent().getParent().getParent()
                    : (ViewGroup) getListView().getParent();
        } catch (Exception e) {}

        if(fragmentContainer != null) {
            // Create a toolbar and add it to the activity
            Toolbar newToolbar = (Toolbar) LayoutInflater.from(this).inflate(LayoutIds.activity_settings_legacy,
                                                                  fragmentContainer,
                                                                  false);
            fragmentContainer.addView(newToolbar, 0);

            // Set the OnClickListener for the toolbar
            newToolbar.setNavigationOnClickListener(new ToolbarBackClickListener(this, newToolbar));
            toolbar = newToolbar;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Set background color of the settings screen from the theme
            int[] attrIds = { AttributeIds.colorBackground };
            TypedArray attrs = obtainStyledAttributes(attrIds);

            getListView().setBackgroundColor(attrs.getColor(0, Color.DKGRAY));
            attrs.recycle();
        }
        setupActionBar();
    }

    public static void refreshSettings() {
        UnitFormatter.clearCaches();
    }

    /**
     * Set up the {@link android.app.ActionBar}, if the API is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setupActionBar() {
        // Show the Up button in the action bar (only if we can trust it to exist)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
