/*
 * Drawer entry that maps its id to a screen fragment and shows it in the R.id.drawer_content
 * container. createFragment is the one source of instances: it reuses a weakly held cached
 * fragment while it is alive, or else builds one by id, caches it and notifies the listener.
 * attachFragment adds the result and replaceFragment swaps it in, tagging it with the id. Items
 * with a parent defer to the parent through getFragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.fragments.FoodPagerFragment;
import com.bralatia.diabetescoach.free.R;

import java.lang.ref.WeakReference;

public class SelectableItem extends ExpandableItem {
    @Nullable
    GroupItem parent;

    /**
     * Held weakly, so the item does not keep a fragment alive on its own; once the reference is
     * cleared, a new instance is built.
     */
    @Nullable
    protected WeakReference<Fragment> cachedFragment = null;

    @Nullable
    protected FragmentEventListener callback;

    /**
     * Secondary items pass 0xE instead of 0x1E to the icon tint in getIcon.
     */
    final boolean secondary;

    final int _icon;

    public SelectableItem(@NonNull Context context, int id, int titleId, int iconId,
                          int secondaryIcon, boolean secondary,
                          @Nullable FragmentEventListener listener) {
        this(context, id, titleId, iconId, secondaryIcon, secondary, null, listener);
    }

    public SelectableItem(@NonNull Context context, int id, @Nullable CharSequence title,
                          int iconId, int secondaryIcon, boolean secondary,
                          @Nullable GroupItem parent,
                          @Nullable FragmentEventListener listener) {
        super(context, id, title, iconId);
        this._icon = secondaryIcon;
        this.parent = parent;
        this.secondary = secondary;
        this.callback = listener;
    }

    public SelectableItem(@NonNull Context context, int id, int titleId, int iconId,
                          int secondaryIcon, boolean secondary, @Nullable GroupItem parent,
                          @Nullable FragmentEventListener listener) {
        // A title resource id of 0 gives a null title instead of a resource lookup.
        this(context, id, titleId == 0 ? null : context.getResources().getString(titleId), iconId,
                secondaryIcon, secondary, parent, listener);
    }

    @Nullable
    public WeakReference<Fragment> getCachedFragment() {
        return cachedFragment;
    }

    public boolean isSecondary() {
        return secondary;
    }

    @Override
    @Nullable
    public Drawable getIcon() {
        return iconRes > 0
                ? TintDrawable.wrap(context, secondary ? 0xE : 0x1E,
                ViewCompatFactory.impl.getDrawable2(context, iconRes)) : null;
    }

    @Nullable
    public Drawable getSecondaryIcon() {
        return ViewCompatFactory.impl.getDrawable2(context, _icon);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    @Nullable
    public GroupItem getParent() {
        return parent;
    }

    public int getIndexInParent() {
        // -1 when the item has no parent.
        return parent == null ? -1 : parent.indexOfChild(id);
    }

    public final SelectableItem getTopLevel() {
        // A child of a non-selectable group reports the group as its top-level entry; otherwise,
        // including under a selectable parent, the item stands for itself.
        return parent != null && !parent.isSelectable() ? parent : this;
    }

    @Nullable
    public Fragment getFragment(@NonNull Context context) {
        // Children resolve to their parent's fragment, so they share the parent's cache.
        return (parent != null ? parent : this).createFragment(context);
    }

    @Nullable
    public Fragment createFragment(@NonNull Context activity) {
        Fragment result;

        // Any live cached fragment is returned as is, except the diary (id 1), which is reused
        // only when its grid or list class matches the current isDiaryGridEnabled setting; a
        // mismatch falls through and rebuilds.
        if (cachedFragment != null && cachedFragment.get() != null) {
            result = cachedFragment.get();
            if (id != 1) return result;
            boolean useGrid = Settings.getInstance2(activity).isDiaryGridEnabled(
                    context.getResources().getConfiguration());
            // reuse the cached diary only if it still matches the configured layout
            if (useGrid && result instanceof DiaryGridFragment
                    || !useGrid && result instanceof DiaryListFragment) {
                return result;
            }
        }

        // Id 6 gives no fragment because Settings opens as an activity through createIntent;
        // unknown ids also return null and leave the cache untouched.
        switch (id) {
            case 0:
                result = new MainPagerFragment();
                break;
            case 1:
                result = Settings.getInstance2(activity)
                        .isDiaryGridEnabled(context.getResources().getConfiguration())
                        ? new DiaryGridFragment()
                        : new DiaryListFragment();
                break;
            case 2:
                result = new ChartFragment();
                break;
            case 3:
                result = new StatisticsFragment();
                break;
            case 4:
                result = new StockPagerFragment();
                break;
            case 5:
                result = new FoodPagerFragment();
                break;
            case 6:
                return null;
            default:
                return null;
        }

        // The new instance replaces any earlier cache, and the listener hears only about freshly
        // built fragments, never reused ones.
        cachedFragment = new WeakReference<>(result);

        if (callback != null) callback.onFragmentReady(result);

        return result;
    }

    @Nullable
    public Fragment attachFragment(@NonNull Context context,
                                   @NonNull Configuration configuration,
                                   @NonNull FragmentManager fragmentManager) {

        Fragment result = createFragment(context);
        if (result != null) {
            // The tag is the id as text, e.g. "3" for statistics, so the fragment can be looked up
            // by tag.
            fragmentManager.beginTransaction()
                    .add(R.id.drawer_content, result, Integer.toString(id))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
        return result;
    }

    public Fragment showFragment(@NonNull Context context,
                                 @NonNull Configuration configuration,
                                 @NonNull FragmentManager fragmentManager) {

        // Pushes onto the back stack and supplies no arguments.
        return replaceFragment(context, configuration, fragmentManager, true, null);
    }

    public Fragment replaceFragment(@NonNull Context context,
                                    @NonNull Configuration configuration,
                                    @NonNull FragmentManager fragmentManager,
                                    boolean addToBackStack,
                                    @Nullable Bundle arguments) {

        // Read before createFragment, because that call refreshes the cache and would make every
        // non-null result look reused.
        final boolean reusedInstance = cachedFragment != null
                && cachedFragment.get() != null;
        Fragment result = createFragment(context);
        // Nothing is committed while the hosting activity is finishing, but the created fragment
        // is still returned.
        if (result != null && (!(context instanceof Activity)
                || !((Activity) context).isFinishing())) {

            // Arguments go only to newly built fragments; a reused instance keeps its own.
            if (!reusedInstance && arguments != null) {
                result.setArguments(arguments);
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (addToBackStack) {
                // The diary is pushed under the name "DIARY" so that entry can be popped by name;
                // other entries are unnamed.
                transaction.addToBackStack(id == 1 ? "DIARY" : null);
            }
            transaction
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.drawer_content, result, Integer.toString(id));

            // Below Honeycomb the commit tolerates state loss; newer versions use a normal commit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                transaction.commit();
            } else {
                transaction.commitAllowingStateLoss();
            }
        }
        return result;
    }

    @Override
    @Nullable
    public Intent createIntent(Context context) {
        // Only id 6 launches an activity; the other ids open as fragments.
        switch (id) {
            case 6:
                return new Intent(context, SettingsActivity.class);
            default:
                return null;
        }
    }

    /**
     * Installs an existing fragment as the cache, so the next createFragment reuses it instead of
     * building and announcing a new one.
     */
    public void setCachedFragment(@NonNull Fragment f) {
        cachedFragment = new WeakReference<>(f);
    }
}
