/*
 * Fragment base that, once its view exists, looks up the header and footer ad slots, stores each
 * AdView found and starts loading an ad into it. It then mirrors onResume, onPause and onDestroy
 * onto every stored AdView after calling the superclass. Subclasses can register more views
 * through addAdView or addAdViews. All of them share the adViews list, which this class never
 * clears.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bralatia.diabetescoach.MainActivityBase;
import com.bralatia.diabetescoach.free.R;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment which loads the header and footer ad views of its layout and
 * forwards the lifecycle events to all registered ad views.
 */
public abstract class BaseAdFragment extends BaseFragment2 implements
        SharedPreferences.OnSharedPreferenceChangeListener, CountProvider
{
    /**
     * Filled by onViewCreated and the two add methods; the lifecycle overrides iterate it and act
     * only on its AdView entries.
     */
    @NonNull
    protected final List<View> adViews = new ArrayList<>(1);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (view != null)
        {
            // A layout without one of these ids yields null, which addAdView ignores.
            this.addAdView((AdView) view.findViewById(R.id.ad_view_header));
            this.addAdView((AdView) view.findViewById(R.id.ad_view_footer));
        }
    }

    /**
     * Only AdView instances are stored and loaded; null or any other view is dropped without
     * effect.
     */
    protected void addAdView(@Nullable View adView)
    {
        if (adView instanceof AdView)
        {
            adViews.add(adView);

            ((AdView) adView).loadAd(MainActivityBase
                    .buildAdRequest(getActivity()).build());
        }
    }

    /**
     * Unlike addAdView, every view in the list is stored, but only AdViews get an ad request. A
     * null list does nothing.
     */
    protected void addAdViews(@Nullable List<View> adViews)
    {
        if (adViews != null)
        {
            this.adViews.addAll(adViews);

            for (View adView : adViews)
            {
                if (adView instanceof AdView)
                {
                    ((AdView) adView).loadAd(MainActivityBase.buildAdRequest(getActivity()).build());
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        for (View view : adViews)
        {
            if (view instanceof AdView)
            {
                ((AdView) view).resume();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        for (View view : adViews)
        {
            if (view instanceof AdView)
            {
                ((AdView) view).pause();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        for (View view : adViews)
        {
            if (view instanceof AdView)
            {
                ((AdView) view).destroy();
            }
        }
    }
}
