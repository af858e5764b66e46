package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralatia.diabetescoach.MainActivityBase;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.widgets.TwoWayGridView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public final class AdViewUtils {

    /**
     * Creates a new AdView (Banner), using inflation.
     *
     * @param context The context whose theme provides the banner layout.
     * @param root The layout root that will hold this AdView, used for the layout parameters.
     * @param id The ID to assign to the AdView. Pass <code>0</code> if no ID is needed.
     *           Pass the <code>ad_view_header</code> or <code>ad_view_footer</code> ID if needed.
     */
    @NonNull
    public static View createAdView(@NonNull Context context, @Nullable ViewGroup root, @IdRes int id) {
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.bannerLayout});
        int resId = a.getResourceId(0, R.layout.banner);
        a.recycle();
        View adView = LayoutInflater.from(context).inflate(resId, root, false);
        if (id != 0) adView.setId(id);
        // Trigger loading of the ad banner
        if (adView instanceof AdView)
            ((AdView) adView).loadAd(MainActivityBase.buildAdRequest(context).build());
        return adView;
    }

    /**
     * Creates new AdViews (Banners) as header and footer of a ListView, using inflation.
     * Does nothing if the ListView already has an adapter or if the device is in landscape orientation.
     * @return The set AdViews, or <code>null</code> if none were set.
     */
    @Nullable
    public static List<View> addAdsToListView(@NonNull Context context, @NonNull ListView listView) {
        if (context == null || listView == null)
            return null;
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && listView.getAdapter() == null) {
            final View headerView = createAdView(context, listView, R.id.ad_view_header);
            final View footerView = createAdView(context, listView, R.id.ad_view_footer);
            listView.addHeaderView(headerView);
            listView.addFooterView(footerView);
            List<View> adViews = new ArrayList<>(2);
            adViews.add(headerView);
            adViews.add(footerView);
            return adViews;
        } else {
            return null;
        }
    }

    /**
     * Creates new AdViews (Banners) as header and footer of a GridView, using inflation.
     * Does nothing if the device is in landscape orientation.
     * @return The set AdViews, or <code>null</code> if none were set.
     */
    @Nullable
    public static List<View> addAdsToGridView(@NonNull Context context, @NonNull TwoWayGridView gridView) {
        if (context == null || gridView == null)
            return null;
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            final View headerView = createAdView(context, gridView, R.id.ad_view_header);
            final View footerView = createAdView(context, gridView, R.id.ad_view_footer);
            gridView.addHeaderView(headerView);
            gridView.addFooterView(footerView);
            List<View> adViews = new ArrayList<>(2);
            adViews.add(headerView);
            adViews.add(footerView);
            return adViews;
        } else {
            return null;
        }
    }
}
