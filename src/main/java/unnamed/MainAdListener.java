/*
 * Ad listener tied to one activity. When an ad finishes loading it asks the activity to show its
 * interstitial if ready. When an ad is closed it records the current time in milliseconds through
 * MainActivityBase's static setter.
 */
package unnamed;

import com.bralatia.diabetescoach.MainActivityBase;
import com.google.android.gms.ads.AdListener;

public class MainAdListener extends AdListener
{
    final MainActivityBase activity;

    public MainAdListener(MainActivityBase activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded()
    {
        super.onAdLoaded();

        activity.showInterstitialIfReady();
    }

    @Override
    public void onAdClosed()
    {
        super.onAdClosed();

        MainActivityBase.setLastInterstitialTime(System.currentTimeMillis());
    }
}
