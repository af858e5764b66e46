package com.bralatia.diabetescoach;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import com.bralatia.base.activities.ActionBarAutoHideActivity;
import com.bralatia.diabetescoach.free.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

import unnamed.ActionBarBackground;
import unnamed.ActionModeHost;
import unnamed.CacheHolder;
import unnamed.DataProvider;
import unnamed.IconProvider;
import unnamed.MainAdListener;
import unnamed.ResultListener;

public abstract class MainActivityBase extends ActionBarAutoHideActivity implements IconProvider, SharedPreferences.OnSharedPreferenceChangeListener, ActionModeHost, ResultListener
{
    @Nullable
    private InterstitialAd interstitialAd;

    private boolean adsPaused = true;

    public DrawerLayout drawerLayout;

    @Nullable
    public ActionBarBackground actionBarToggle = null;

    public static long setLastInterstitialTime(long _lastInterstitialTime)
    {
        return MainActivityBase.lastInterstitialTime = _lastInterstitialTime;
    }

    private static long lastInterstitialTime = -1;

    @NonNull
    public final DataProvider presenterHost = new DataProvider(this);

    @NonNull
    public final CacheHolder presenter = new CacheHolder(presenterHost);

    @Override
    @NonNull
    public CacheHolder getCacheHolder()
    {
        return presenter;
    }

    @Override
    @NonNull
    public CacheHolder getCacheHolder(@NonNull Context context)
    {
        return presenter;
    }

    @Override
    @NonNull
    public DataProvider getPlaceholderIcon()
    {
        return presenterHost;
    }

    @Override
    @NonNull
    public DataProvider getIcon(@NonNull Context ctx)
    {
        return presenterHost;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        interstitialAd = null;
    }

    /**
     * Builds and returns an AdRequest builder with the proper settings.
     *
     * @return An AdRequest builder for the ad request.
     */
    public static AdRequest.Builder buildAdRequest(@NonNull Context ctx)
    {
        //Build the ad.
        AdRequest.Builder adBuilder = new AdRequest.Builder();

        //Add any keywords we think are relevant.
        adBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        adBuilder.addKeyword("diabetes");
        adBuilder.addKeyword("medical");
        adBuilder.addKeyword("bloodsugar");
        adBuilder.addKeyword("diary");
        adBuilder.addKeyword("doctor");
        adBuilder.addKeyword("food");

        long userBirthday = Settings.getUserBirthday(ctx);

        if (userBirthday > 0)
        {
            adBuilder.setBirthday(new Date(userBirthday));
        }

        return adBuilder;
    }

    public void loadInterstitialAd()
    {
        if (!adsPaused)
        {
            //Require a delay between interstitials.
            long diff;

            if (lastInterstitialTime < 0)
            {
                diff = 0;
            }
            else
            {
                diff = System.currentTimeMillis() - lastInterstitialTime;
            }

            if ((diff <= 0) || (diff > 30000))
            {
                //The last interstitial was so long ago / as of yet to be encountered that we can create a new ad.
                //Create the interstitial.
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(this.getString(R.string.ad_unit_id_interstitial));

                //Build the ad.
                AdRequest adRequest = MainActivityBase.buildAdRequest(this).build();

                //Load the ad.
                interstitialAd.loadAd(adRequest);

                //Set up the ad listener.
                interstitialAd.setAdListener(new MainAdListener(this));
            }
        }
    }

    public void setAdsPaused(boolean adsPaused)
    {
        this.adsPaused = adsPaused;
    }

    /**
     * Shows the interstitial ad if ads are not paused, it is loaded, and (on API 17+) the activity is not destroyed.
     *
     * @return true if the interstitial was shown, false otherwise.
     */
    public boolean showInterstitialIfReady()
    {
        //We don't want to show the ad if adsPaused is true
        //Nor if it is null
        //Nor if it hasn't finished loading
        //Nor if we're on API 17 or above and the activity is already destroyed.
        boolean success = (!adsPaused) && (interstitialAd != null) && (interstitialAd.isLoaded()) && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || !isDestroyed());

        if (success)
        {
            interstitialAd.show();
            return true;
        }

        return false;
    }

    public abstract void onDrawerItemSelected(int index);

    public void onProStateChanged()
    {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
    }

    public void onFragmentAttached(@NonNull Fragment fragment)
    {

    }

    public void onAppStart()
    {

    }

    public void onAppStop()
    {

    }

    public void onDrawerIconChanged(@Nullable Drawable icon)
    {

    }

    public boolean isProVersion()
    {
        return false;
    }

    public int getProFeaturesTitle()
    {
        return R.string.title_pro_features;
    }
}
