/*
 * Base activity that keeps the action bar view and its background drawable cached, lets the action
 * bar hide when the content scrolls, and passes background fades to a FadeController. The
 * controller is created in onPostCreate, so fade calls made earlier do nothing, and fadeBackground
 * returns false. Subclasses are expected to set actionBarBackground in onCreate; if they don't,
 * onPostCreate logs an error and getBackgroundDrawable loads the theme background on its first
 * call. Each onResume calls setActionBarVisible, which re-enables hide-on-scroll on the enclosing
 * ToolbarParentLayout and dispatches the activity change.
 */
package com.bralatia.base.activities;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bralatia.base.support.widgets.ToolbarParentLayout;

import unnamed.ActionBarBackground;
import unnamed.ActionBarFader;
import unnamed.EffectManager;
import unnamed.EffectManagerOwner;
import unnamed.FadeController;
import unnamed.NestedScrollParentBase;
import unnamed.ToolbarHost;
import unnamed.ToolbarUtils;
import unnamed.ViewIds;

/**
 * Activity whose action bar hides on content scroll and whose action bar background
 * can be faded between views.
 */
@SuppressLint("Registered")
public class ActionBarAutoHideActivity extends AppCompatActivity
                                       implements ActionBarFader, ToolbarHost {
    /** The {@code Drawable} currently being drawn in the action bar. */
    public Drawable actionBarBackground = null;

    /** Controller that fades the action bar background. */
    protected FadeController autoHider = null;

    /** Action bar view, looked up lazily. */
    protected View contentView = null;

    @Override
    public View getToolbarView() {
        // Only a non-null lookup result is cached, so a failed lookup is simply repeated on the
        // next call.
        return contentView != null ? contentView
                                   : (contentView = ToolbarUtils.findActionBarView(this));
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // A drawable assigned in a subclass's onCreate wins here, and the theme background is
        // loaded at most once while the field stays set.
        if(actionBarBackground != null) return actionBarBackground;

        Drawable backgroundDrawable = ActionBarBackground.loadThemeBackground(this);
        this.actionBarBackground = backgroundDrawable;

        View actionBarView = getToolbarView();
        if(actionBarView != null) {
            // setBackground exists only from API 16; older platforms need the deprecated
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                actionBarView.setBackground(backgroundDrawable);
            else actionBarView.setBackgroundDrawable(backgroundDrawable);
        }
        return backgroundDrawable;
    }

    @Override
    public void crossFadeBackground(View oldView, View newView, boolean animation) {
        if(autoHider != null) autoHider.crossFadeBackground(oldView, newView, animation);
    }

    @Override
    public boolean fadeBackground(View newView, int duration, boolean animation) {
        // Short-circuits to false while no controller exists, which is the case before
        // onPostCreate.
        return autoHider != null && autoHider.fadeBackground(newView, duration, animation);
    }

    protected ToolbarParentLayout getToolbarLayout() {
        // May yield null, for example when no toolbar view was found, so every caller checks the
        // result.
        return ToolbarUtils.findToolbarLayoutFromView(getToolbarView());
    }

    @Override
    public void setActionBarVisible(boolean visible) {
        ToolbarParentLayout toolbar = getToolbarLayout();
        if(toolbar != null) toolbar.enableHideOnContentScroll(this);

        NestedScrollParentBase.dispatchActivityChanged(this);
    }

    @Override
    public void refreshActionBar() {
        ToolbarParentLayout toolbar = getToolbarLayout();
        if(toolbar != null) toolbar.show();

        NestedScrollParentBase.dispatchPause();
    }

    public void setKeepActionBarHidden(boolean hide) {
        ToolbarParentLayout toolbar = getToolbarLayout();
        if(toolbar != null) toolbar.setKeepHidingViewHidden(hide);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Created after super.onPostCreate; until this point both fade methods are no-ops.
        autoHider = new FadeController(this);

        if(getSupportActionBar() != null) {
            // A missing container is treated as a broken layout and fails fast, but only when a
            // support action bar was set.
            ToolbarParentLayout abLayout = (ToolbarParentLayout) findViewById(
                                                                    ViewIds.action_bar_container);
            if(abLayout == null)
                throw new IllegalStateException("No action bar container found");
            abLayout.setHideOnContentScrollEnabled(true);
        }

        View actionBarView = getToolbarView();
        // Tagging happens only when the action bar view is a ViewGroup and the blur wrapper
        // provides an effect manager.
        if(actionBarView instanceof ViewGroup) {
            View wrapper = findViewById(ViewIds.action_bar_blur);
            if(wrapper instanceof EffectManagerOwner) {
                // Hand the action bar view to the blur container's effect manager
                EffectManager.tagView(((EffectManagerOwner) wrapper).getEffectManager(), actionBarView);
            }
        }

        // This is only a diagnostic; the background is still loaded lazily by
        // getBackgroundDrawable.
        if(actionBarBackground == null)
            Log.e("ABAutoHideActivity", "onPostCreate() mActionBarBackground is not set "
                    + "in onCreate() of activity " + getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        setActionBarVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the cached drawable, so a later getBackgroundDrawable would load the theme
        // background again.
        actionBarBackground = null;
    }

}
