/*
 * Shows a set of cards in columns and fills them with content loaded in the background. A
 * CardColumnManager, created on first use by getCardManager, owns the card views and the layout.
 * Content for each card type sits in cardResults: loadTypes marks types pending and starts a
 * CardLoadTask, and loadResults merges what comes back and binds each updated type to its card.
 * The fragment drives the cycle from its lifecycle: onResume reloads, onPause saves the layout and
 * cancels the load, and onDestroyView stores state in a static map that the next onViewCreated
 * reads back.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.SupportActionModeWrapper;
import android.support.v7.view.ActionMode;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.widgets.CircleButton;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;
import com.bralatia.diabetescoach.dynamiclayout.ChartViewData;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.dynamiclayout.ViewData;
import com.bralatia.diabetescoach.free.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.RoundChart;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

@SuppressWarnings({"WeakerAccess", "unused", "SameParameterValue"})
public abstract class DynamicLayoutFragment extends BaseFragment implements ActionModeStarter, CardCallbacks,
        TaskCallback, ActionMode.Callback, AbsorberHost, ActionButtonHolder {

    // Built by the overridable createCardResults during field initialisation, so an override runs
    // before the subclass's own fields are set. The instance outlives the view: restored bundles
    // and load results are merged into it rather than replacing it.
    @NonNull
    public final CardResults cardResults = createCardResults();

    // Saved states of destroyed views, keyed by the fragment's class name
    protected static final Map<String, Bundle> savedStates = new HashMap<>(5);

    // Created lazily by getCardManager and nulled in onDestroyView, so code that can run outside
    // the view's lifetime checks it before use.
    @Nullable
    protected CardColumnManager cardManager;

    // Handed to the manager as excluded types, both in setPendingTypes and when getCardManager
    // creates a manager later.
    @Nullable
    Set<CardType2> pendingTypes = null;

    // Holds one task at a time: loadTypes cancels the previous one before it starts another, and
    // onPause and onDestroyView cancel it.
    @Nullable
    protected CardLoadTask loadTask = null;
    // Types already sent to a load. loadResults removes them once updated and nulls the set when
    // it empties, and loadTypes skips requests this set already covers.
    @Nullable
    protected Collection<CardType2> loadedTypes = null;

    // Found by FadeController in onViewCreated. When it is null, a scroll runnable for the column
    // container is built.
    @Nullable
    public View contentView = null;

    @Nullable
    protected CircleButton addDiaryButton = null;

    // A null config leaves the renderer unchanged. A config without a "showLegend" entry shows the
    // legend.
    protected static void applyLegendSettings(@Nullable CardConfiguration config, @NonNull DefaultRenderer renderer) {
        if (config == null) {
            return;
        }
        boolean showLegend = config.getBoolean("showLegend", true);
        renderer.setShowLegend(showLegend);
    }

    // Does nothing until a manager exists; getCount() tells loadLayout how many entries to lay
    // out.
    protected void applyCardData() {
        if (cardManager != null) {
            cardManager.loadLayout(getCount());
        }
    }

    @Override
    public boolean restoreFromBundle(@Nullable Bundle bundle) {
        if (bundle != null && bundle.containsKey("cardResults")) {
            CardResults results = bundle.getParcelable("cardResults");
            if (results != null) {
                cardResults.mergeFrom(results);
            }
        }
        return super.restoreFromBundle(bundle);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cardResults", cardResults);
    }

    @Nullable
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ActionMode actionMode = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AppCompatActivity) {
                actionMode = ((AppCompatActivity) activity).startSupportActionMode(callback);
            }
            this.actionMode = actionMode == null ? null : new SupportActionModeWrapper(activity, actionMode);
        }
        return actionMode;
    }

    @SuppressLint("NewApi")
    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    // The types are stored first, so a manager created later by getCardManager still receives
    // them. getActivity() is dereferenced to refresh the menu, so call this only while attached.
    public void setPendingTypes(@Nullable Set<CardType2> pendingTypes) {
        this.pendingTypes = pendingTypes;
        final CardColumnManager cardManager = this.cardManager;
        if (cardManager != null) {
            cardManager.setExcludedTypes(pendingTypes);
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    // Controls whether the add button is inflated, what getButtonCount returns and whether the add
    // menu is inflated.
    protected boolean showsAddButton() {
        return false;
    }

    protected void attachClickListener(@NonNull View contentView) {
        contentView.setOnClickListener(new FragmentClickListener(this));
    }

    protected void onContentClick() {}

    @Override
    public void onLoadFinished() {
        final CardColumnManager cardManager = this.cardManager;
        if (cardManager != null && cardManager.hasColumns()) {
            cardManager.saveLayout(getCount());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        CardColumnManager.clearCardCache();
        savedStates.clear();
    }

    @Override
    public boolean hasAbsorber() {
        return false;
    }

    @Nullable
    @Override
    public View getAbsorberView() {
        return null;
    }

    public boolean canClick(@NonNull View view) {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        TypedArray attrs = context.obtainStyledAttributes(new int[] {hasAbsorber() ? R.attr.dynamicLayoutAbsorber : R.attr.dynamicLayout});
        int resId = attrs.getResourceId(0, R.layout.dynamic_columns_absorber);
        attrs.recycle();
        return inflater.inflate(resId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment parent = getParentFragment();
        ViewPager pager = parent instanceof ViewPagerFragment ? ((ViewPagerFragment) parent).getPager() : null;

        contentView = FadeController.findFragmentView(this);

        final Runnable onViewCreatedRunnable;
        final Runnable emptyRunnable;
        final Runnable headerRunnable;

        int index = getInitialIndex();
        if (index == 0) {
            onViewCreatedRunnable = null;
        } else {
            onViewCreatedRunnable = ViewPagerFragment.createScrollRunnable(view, pager, index, false, true);
        }

        emptyRunnable = ViewPagerFragment.createScrollRunnable(view, pager, android.R.id.empty, true, false);

        if (contentView == null) {
            // The header scroll target is the column container, and it is used only when no
            // fragment content view was found.
            headerRunnable = ViewPagerFragment.createScrollRunnable(view, pager, R.id.content_column_layout_container, false,
                    index, false);
        } else {
            headerRunnable = null;
        }

        // Posting defers the scroll runnables until the view has been laid out.
        view.post(new ViewPostRunnables(this, onViewCreatedRunnable, emptyRunnable, headerRunnable));
        // This creates the manager on first use, so it has to precede applyCardData, which does
        // nothing without a manager.
        getCardManager().bindViews(view);
        applyCardData();
        if (showsAddButton()) {
            addDiaryButton = ActionButtonHelper.inflateButtonFromStub(this, 0,
                    R.id.add_diary_entry_button_stub, null, null);
            if (addDiaryButton != null) {
                attachClickListener(addDiaryButton);
            }
        }
        // Reads state that onDestroyView stored. Restoring merges it into cardResults, and
        // loadResults then binds each type marked as updated to its card.
        Bundle extra = getExtraBundle();
        if (extra != null) {
            restoreFromBundle(extra);
            loadResults(cardResults);
        }
    }

    @Override
    public int getButtonFlags(int index) {
        return 1;
    }

    @Override
    public int getButtonCount() {
        return showsAddButton() ? 1 : 0;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isButtonVisible(int index) {
        return SwipeOutHandler.isShowing(addDiaryButton);
    }

    @Nullable
    @Override
    public CircleButton getActionButton(int index) {
        return addDiaryButton;
    }

    @Nullable
    @Override
    public CharSequence getButtonTitle(int index) {
        return getText(R.string.action_add_diary_entry);
    }

    // The default of 0 means onViewCreated schedules no initial scroll.
    public int getInitialIndex() {
        return 0;
    }

    @Nullable
    @Override
    public Bundle getExtraBundle() {
        return savedStates.get(getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        cardManager = null;
        addDiaryButton = null;
        contentView = null;
        Bundle state = new Bundle(5);
        onSaveInstanceState(state);
        String key = getClass().getSimpleName();
        if (state.isEmpty()) {
            savedStates.remove(key);
        } else {
            savedStates.put(key, state);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Map<CardType2, ContentData> map = cardResults.getContents();
        FragmentActivity activity = getActivity();

        for (Map.Entry<CardType2, ContentData> entry : map.entrySet()) {
            ContentData content = entry.getValue();
            SparseArray<ViewData> views = content.getViews(0);

            if (views == null) {
                continue;
            }
            for (int i = 0, count = views.size(); i < count; i++) {
                ViewData viewData = views.valueAt(i);
                if (!(viewData instanceof ChartViewData)) {
                    continue;
                }
                AbstractChart chart = ((ChartViewData) viewData).getChart();
                if (!(chart instanceof XYChart)) {
                    continue;
                }
                XYChart xyChart = (XYChart) chart;
                XYMultipleSeriesRenderer renderer = xyChart.getRenderer();

                for (int j = 0, seriesCount = renderer.getSeriesRendererCount(); j < seriesCount; j++) {
                    SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(j);
                    if (seriesRenderer.getChartValuesFormat() instanceof UnitNumberFormat) {
                        ((UnitNumberFormat) seriesRenderer.getChartValuesFormat())
                                .ensureContext2(activity);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return getActivity() == null ? null : getCardManager().getScrollView();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu actionMenu) {
        setCardsInteractionEnabled(false);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        setCardsInteractionEnabled(true);
        final CardColumnManager cardManager = this.cardManager;
        if (cardManager != null) {
            cardManager.clearSelection();
        }
    }

    // Both chart slots, 0 and 1, of every card are switched, and null slots are skipped in
    // setChartInteraction.
    protected void setCardsInteractionEnabled(boolean enabled) {
        if (getActivity() == null) {
            return;
        }
        for (Card card : getCardManager().getAllCards()) {
            setChartInteraction(card.getChart(0), enabled);
            setChartInteraction(card.getChart(1), enabled);
        }
    }

    // XY and round charts keep different renderer types, so each is cast separately. Other chart
    // types and null renderers are left alone.
    private static void setChartInteraction(@Nullable GraphicalView view, boolean enabled) {
        if (view == null) {
            return;
        }
        AbstractChart chart;
        chart = view.getChart();
        if (chart instanceof XYChart) {
            XYChart xyChart = (XYChart) chart;
            XYMultipleSeriesRenderer renderer = xyChart.getRenderer();
            if (renderer != null) {
                renderer.setInteractionEnabled(enabled);
            }
        } else if (chart instanceof RoundChart) {
            RoundChart roundChart = (RoundChart) chart;
            DefaultRenderer renderer = roundChart.getRenderer();
            if (renderer != null) {
                renderer.setInteractionEnabled(enabled);
            }
        }
    }

    @Override
    public void onDataChanged() {
        if (getActivity() == null) {
            return;
        }
        for (Card card : getCardManager().getAllCards()) {
            GraphicalView gv = card.getChart(0);
            if (gv != null) {
                gv.repaint();
            }
            gv = card.getChart(1);
            if (gv != null) {
                gv.repaint();
            }
        }
    }

    @Override
    public long getTimestamp() {
        return Long.MAX_VALUE;
    }

    @Override
    public void onTaskFinished(AsyncTask<?, ?, ?> task, boolean success) {
        // Nothing to do here
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cardManager != null) {
            cardManager.saveLayout(getCount());
        }
        cancelLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    // Clearing the reference matters: loadTypes keeps a running task when its pending set already
    // covers the request, so a stale task would block new loads.
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    public void reload() {
        refreshPreferences();
    }

    @Override
    public void onCardAdded(@NonNull Card card) {
        final CardResults cardResults = this.cardResults;
        CardType2 type = card.getType();
        cardResults.addPending(type);
        ContentData content = cardResults.getContent(type);
        if (content == null) {
            return;
        }
        content.setViewsDirty(0, true);
        content.setViewsDirty(1, true);
        if (getActivity() == null) {
            return;
        }
        bindCardContent(type, card, content);
    }

    @Override
    public void onLayoutInvalidated() {
        // Nothing to do here
    }

    @Override
    public void onCardConfigured(@NonNull Card card, CardConfiguration configuration) {
        final CardResults cardResults = this.cardResults;
        CardType2 type = card.getType();
        cardResults.addPending(type);
        ContentData content = cardResults.getContent(type);
        if (content == null) {
            return;
        }
        content.setViewsDirty(0, true);
        content.setViewsDirty(1, true);
        selectType(card.getType());
    }

    @Override
    public void onCardsUpdated() {
        final CardResults cardResults = this.cardResults;
        if (cardResults.hasPending()) {
            loadTypes((Collection<CardType2>) null);
        } else {
            cardResults.onChanged();
            loadResults(cardResults);
        }
        if (cardManager != null) {
            cardManager.saveLayout(getCount());
        }
    }

    @Override
    public void onCardContentChanged(@NonNull Card card, @Nullable ContentData content) {
        // Nothing to do here
    }

    @Override
    public void onCardRemoved(@NonNull Card card) {
        if (getActivity() != null && getCardManager().countSelected() == 0) {
            finishActionMode();
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    @Override
    public void onCardMoved(@NonNull Card card, ViewGroup previousContainer, int previousIndex, ViewGroup newContainer, int newIndex) {
        // Nothing to do here
    }

    @Override
    public void onCardExpandedChanged(@NonNull Card card, boolean expanded) {
        CardType2 type = card.getType();
        final CardResults cardResults = this.cardResults;

        if (loadTask != null && cardResults.isPending(type)) {
            return;
        }
        if (cardResults.hasPending()) {
            Collection<CardType2> set = new HashSet<>();
            set.add(type);
            loadTypes(set);
        } else {
            cardResults.onChanged();
            loadResults(cardResults);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCardVisibilityChanged(@NonNull Card card, boolean excluded, boolean longClicked) {
        android.view.ActionMode actionMode = this.actionMode;
        CardColumnManager manager = cardManager;
        if (actionMode == null || manager == null) {
            return;
        }
        final Card selected = manager.getSelectedCard();
        if (selected == null) {
            return;
        }
        int selectedCount = manager.countSelected();
        Resources res = getResources();
        String title = res.getQuantityString(R.plurals.cab_title_selected_views, selectedCount, selectedCount);

        if (actionMode == null) {
            return;
        }
        actionMode.setTitle(title);
        try {
            Menu menu = actionMode.getMenu();
            MenuItem item = menu.findItem(R.id.action_show_view_help);
            MenuItem configureItem = menu.findItem(R.id.action_configure_view);
            if (item != null) {
                item.setEnabled(selectedCount == 1);
            }
            if (configureItem != null) {
                configureItem.setEnabled(selectedCount == 1 && selected.isConfigurable());
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Fragment parent = getParentFragment();
        if (!(parent instanceof ViewPagerFragment) || ((ViewPagerFragment) parent).isCurrentFragment(this, true)) {
            inflater.inflate(R.menu.dynamic_layout, menu);
            if (showsAddButton()) {
                inflater.inflate(R.menu.show_add_button, menu);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (cardManager != null) {
            cardManager.updateMenu(menu);
        }
        boolean visible = showsAddButton() && !isButtonVisible(0);
        MainActivity.setAddButtonsVisible(menu, visible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)
                && !MainActivity.handleDefaultOptionsItem(item, getActivity(), this, this)) {
            if (cardManager == null || !cardManager.onMenuItemSelected(item)) {
                return false;
            }
            getActivity().supportInvalidateOptionsMenu();
        }
        return true;
    }

    @NonNull
    public CardColumnManager getCardManager() {
        CardColumnManager cardManager = this.cardManager;

        if (cardManager == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                throw new IllegalStateException("getCardManager() No activity! Must be called between Fragment.onActivityCreated() and Fragment.onDestroy()");
            }
            cardManager = createCardManager(activity);
            cardManager.setExcludedTypes(pendingTypes);
            this.cardManager = cardManager;
            getActivity().supportInvalidateOptionsMenu();
        }
        return cardManager;
    }

    // loadedTypes is pruned before the polling loop, because pollUpdated drains the updated set.
    // Each polled type is bound to its card, and a type without a card is consumed without
    // binding.
    protected final void loadResults(@NonNull CardResults results) {
        if (getActivity() == null) {
            return;
        }
        final CardResults cardResults = this.cardResults;

        cardResults.mergeFrom(results);

        Collection<CardType2> types = loadedTypes;
        if (types != null) {
            types.removeAll(results.getUpdated());
            if (types.isEmpty()) {
                loadedTypes = null;
            }
        }

        CardColumnManager manager = getCardManager();

        for (CardType2 type = results.pollUpdated(); type != null; type = results.pollUpdated()) {
            Card card = manager.findCard(type);
            if (card != null) {
                bindCardContent(type, card, results.getContent(type));
            }
        }
    }

    // A subclass hook. The content may be null and is passed on unchanged.
    protected void bindCardContent(@NonNull CardType2 type, @NonNull Card card, @Nullable ContentData content) {
        card.setContent(content);
    }

    @Override
    public final void refreshPreferences() {
        if (getActivity() == null) {
            return;
        }
        loadTypes(getCardManager().getPresentTypes());

        if (hasAbsorber()) {
            View contentView = this.contentView;
            if (contentView != null) {
                canClick(contentView);
            }
        }
    }

    protected final void selectType(@NonNull CardType2 type) {
        Set<CardType2> set = new HashSet<>();
        set.add(type);
        loadTypes(set);
    }

    // Returns early when nothing is pending and the request is empty or already covered by
    // loadedTypes. Example: with loadedTypes {A, B}, request {A} and nothing pending, it returns.
    // A running task is kept when its pending set already contains every requested type, and is
    // cancelled otherwise.
    protected final void loadTypes(@Nullable Collection<CardType2> types) {
        Collection<CardType2> loadedTypes = this.loadedTypes;

        final CardResults cardResults = this.cardResults;
        if (!cardResults.hasPending() && (types == null || types.isEmpty()
                || (loadedTypes != null && !loadedTypes.isEmpty() && loadedTypes.containsAll(types)))) {
            return;
        }

        SortedSet<CardType2> pending = cardResults.getPending();

        if (loadTask != null) {
            if (types != null && pending.containsAll(types)) {
                return;
            }
            loadTask.cancel(false);
        }
        // The field is overwritten even when createLoadTask returns null, which drops any
        // reference to the cancelled task.
        loadTask = createLoadTask();
        FragmentActivity activity = getActivity();
        if (loadTask != null && activity != null) {
            CardLoadRequest loader = createLoader(activity);
            // The loader starts from the shared cardResults plus the requested types, and the task
            // runs only when that leaves something pending.
            loader.results.addAllPending(types);

            if (loader.results.hasPending()) {
                pending = loader.results.getPending();

                if (loadedTypes == null) {
                    loadedTypes = new HashSet<>(pending.size());
                    this.loadedTypes = loadedTypes;
                }
                loadedTypes.addAll(pending);
                loadTask.execute(loader);

                // Except on API level 20, an AppCompat host shows a determinate progress bar reset
                // to 0 for the new load.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT_WATCH) {
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity instanceof AppCompatActivity) {
                        AppCompatActivity appCompatActivity = (AppCompatActivity) fragmentActivity;
                        appCompatActivity.setSupportProgressBarIndeterminate(false);
                        appCompatActivity.setSupportProgressBarIndeterminateVisibility(false);
                        appCompatActivity.setSupportProgressBarVisibility(true);
                        appCompatActivity.setSupportProgress(0);
                    }
                }
            }
        } else if (types != null) {
            // Without a task or activity, the requested types stay pending in cardResults for a
            // later call.
            pending.addAll(types);
        }
        // Runs after any load has started or been deferred, and only while a view exists.
        if (activity != null && getView() != null) {
            attachCardManager(activity);
        }
    }

    @Nullable
    protected CardLoadTask createLoadTask() {
        return null;
    }

    public CardResults createCardResults() {
        return new CardResults();
    }

    @NonNull
    protected CardLoadRequest createLoader(Context context) {
        return new CardLoadRequest(context, cardResults,
                getCardManager().getConfigurations(), getActivity());
    }

    // Called by getCardManager at most once per view lifetime, with the attached activity as the
    // context.
    @NonNull
    protected abstract CardColumnManager createCardManager(@NonNull Context context);

    protected abstract void attachCardManager(Context context);

}
