/*
 * An abstract fragment base that asks its hosting activity for icons and cache holders when the
 * activity implements the matching interface, and otherwise builds new DataProvider or CacheHolder
 * objects itself. In onCreate it tries to restore state from the saved instance bundle, then from
 * getExtraBundle, then from the fragment arguments, and stops at the first one that
 * restoreFromBundle accepts. onStart registers the fragment as a preference listener, so any
 * change calls refreshPreferences, and it reports getCacheKey to the application. It also holds
 * the current ActionMode so that subclasses can finish it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.MainActivity;

/**
 * Fragment used in the app.
 */
public abstract class BaseFragment extends BaseAdFragment implements IconProvider, SharedPreferences.OnSharedPreferenceChangeListener, ActionModeHost, CountProvider {

    /**
     * Set through setActionMode; finishActionMode2 acts on it only while it is non-null.
     */
    @Nullable
    ActionMode actionMode = null;

    protected BaseFragment() {
        // Done in the constructor so that every subclass gets options menu callbacks without
        // asking for them.
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public DataProvider getPlaceholderIcon() {
        final FragmentActivity activity = getActivity();
        // Uses the activity's own placeholder icon when it has one; returns null when detached,
        // else a new DataProvider for the activity.
        return activity instanceof IconProvider ? ((IconProvider)activity).getPlaceholderIcon() : (activity == null) ? null : new DataProvider(activity);
    }

    @NonNull
    @Override
    public DataProvider getIcon(@NonNull Context context) {
        // The same delegation, keyed on the given context; this variant never returns null.
        return context instanceof IconProvider ? ((IconProvider)context).getIcon(context) : new DataProvider(context);
    }

    @Nullable
    @Override
    public CacheHolder getCacheHolder() {
        CacheHolder cacheHolder = null;
        final FragmentActivity activity = getActivity();
        // A host activity supplies the holder; otherwise the placeholder icon is wrapped, giving
        // null when detached or when there is no icon.
        if (activity instanceof ActionModeHost) {
            cacheHolder = ((ActionModeHost)activity).getCacheHolder();
        } else if (activity != null) {
            final DataProvider provider = getPlaceholderIcon();
            cacheHolder = provider == null ? null : new CacheHolder(provider);
        }
        return cacheHolder;
    }

    @NonNull
    @Override
    public CacheHolder getCacheHolder(@NonNull Context context) {
        final FragmentActivity activity = getActivity();
        // Falls back to wrapping getIcon(context), so the result is never null.
        return activity instanceof ActionModeHost ? ((ActionModeHost)activity).getCacheHolder(context) : new CacheHolder(getIcon(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Each later source is tried only when the earlier one returned false; with the default
        // restoreFromBundle, all three sources are passed in.
        if (!restoreFromBundle(savedInstanceState)) {
            final Bundle bundle = getExtraBundle();
            if (bundle == null || !restoreFromBundle(bundle)) {
                restoreFromBundle(getArguments());
            }
        }
    }

    /**
     * Called in {@link #onCreate(Bundle)} (if the savedInstanceState could not be restored), overwrite it if you have
     * additional data.
     * @return If not null data is passed into {@link #restoreFromBundle(Bundle)}
     */
    @Nullable
    public Bundle getExtraBundle() {
        return null;
    }

    /**
     * A no-op hook, called on every preference change.
     */
    protected void refreshPreferences() {
    }

    @Nullable
    public String getCacheKey() {
        // By default null is the key passed to the application in onStart.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first.
        MainActivity.showFragmentIn(getActivity(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity mainActivity = getActivity();
        // The application must implement ResultListener2, or the cast on the next line throws
        // ClassCastException.
        Settings.getInstance2(mainActivity).getPreferences().registerOnSharedPreferenceChangeListener(this);
        ((ResultListener2) (mainActivity.getApplication())).onSuccess(mainActivity, getCacheKey());
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    public boolean restoreFromBundle(@Nullable Bundle bundle) {
        // The default rejects every bundle; subclasses return true to stop the fallback chain in
        // onCreate.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored, so any preference change triggers a full refresh.
        refreshPreferences();
    }

    /**
     * Set new action Mode. Use finishActionMode2() to finish it.
     * @param actionMode The new {@link ActionMode}
     */
    public void setActionMode(@Nullable ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    /**
     * Finish the current action mode, if one is set.
     */
    @SuppressLint("NewApi")
    public void finishActionMode2() {
        if (actionMode != null) {
            // The field keeps its reference after finish.
            actionMode.finish();
        }
    }

    public void onModeChanged() {}

    public void onCancel() {}
}
