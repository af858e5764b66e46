/*
 * Keeps a list of views for one owner context and drives the ad lifecycle on them. addAdViews
 * stores the views and starts an ad load on each AdView; resume2 and pause2 forward those events;
 * destroy2 destroys them and empties the list. The owner must call these in lifecycle order. After
 * destroy2 the list is empty, so later resume2 or pause2 calls do nothing until views are added
 * again.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bralatia.diabetescoach.MainActivityBase;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class AdViewManager
{
    /**
     * Used only to build an ad request for each AdView as it is added.
     */
    @NonNull
    protected final Context                    context;
    @NonNull
    protected final List<View>                 adViews     = new ArrayList<View>(1);

    @Nullable
    public static AdViewManager create(@NonNull Context context)
    {
        return new AdViewManager(context);
    }

    private AdViewManager(@NonNull Context context)
    {
        this.context = context;
    }

    public void resume2()
    {
        for (final View view : adViews)
        {
            if (view instanceof AdView)
            {
                ((AdView) view).resume();
            }
        }
    }

    public void pause2()
    {
        for (final View view : adViews)
        {
            if (view instanceof AdView)
            {
                ((AdView) view).pause();
            }
        }
    }

    public void destroy2()
    {
        for (final View view : adViews)
        {
            if (view instanceof AdView)
            {
                ((AdView) view).destroy();
            }
        }

        // Clearing drops the destroyed views so no later lifecycle call touches them.
        adViews.clear();
    }

    /**
     * Every view in a non-null list is stored, but only AdView instances get an ad request; other
     * views stay in the list and the lifecycle loops skip them. A null list is ignored.
     */
    public void addAdViews(@Nullable List<View> adViews)
    {
        if (adViews != null)
        {
            this.adViews.addAll(adViews);

            for (View adView : adViews)
            {
                if (adView instanceof AdView)
                {
                    ((AdView) adView).loadAd(MainActivityBase.buildAdRequest(context).build());
                }
            }
        }
    }
}
