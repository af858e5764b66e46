/*
 * Lists food categories, either as a grid of three categories per row or as an expandable list of
 * categories and child categories, and passes the chosen category on to the food list. A
 * CursorLoader started in onActivityCreated queries the categories. onCategoriesLoaded hands the
 * cursor to whichever adapter the chosen style created, then restores the selection kept in the
 * parent FoodPagerFragment2's foods state. In landscape a FoodsFragment is embedded beside the
 * categories and held only through a weak reference; in portrait a selection goes to the pager
 * instead. selectedCategoryId and selectedChildCategoryId are shared with both adapters, which
 * read them to mark the selected cells.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bralatia.base.fragments.ViewPagerFragment;

import java.lang.ref.WeakReference;

public abstract class FoodCategoriesFragment2
  extends ContentFragment
  implements LoaderManager.LoaderCallbacks, DisplayInfo, ViewGroupProvider
{
  /**
   * Only one of treeAdapter and gridAdapter is created, depending on viewMode; the other stays
   * null, so callers test both.
   */
  protected CursorTreeAdapter treeAdapter;
  protected FoodCategoryGridAdapter gridAdapter;
  /**
   * Set only in landscape, when a FoodsFragment is embedded. Being weak, it does not keep a
   * replaced FoodsFragment reachable; when it is null or cleared, the title and icons fall back to
   * fixed values.
   */
  protected WeakReference<FoodsFragment> foodsFragmentRef = null;

  /**
   * Set by the tree adapter when children are requested while the fragment is not added; onResume
   * then notifies the adapters.
   */
  boolean refreshPending = false;
  /**
   * -1 means no selection. Both adapters read these ids while binding, and they are saved in
   * onSaveInstanceState.
   */
  long selectedCategoryId = -1L;
  long selectedChildCategoryId = -1L;

  protected ListView listView = null;
  // 1 = grid, anything else = expandable list
  protected int viewMode = 1;

  @Override
  public void onLoadFinished(Loader paramLoader, Object paramObject) {
    onCategoriesLoaded(paramLoader, (Cursor) paramObject);
  }

  @Override
  public int getSortOrder() {
    return 0;
  }

  @Override
  public String getTitle(Context paramContext) {
    // Delegates to the embedded food list while it is alive, otherwise uses the plain foods title.
    FoodsFragment localFoodsFragment = getFoodsFragment();
    if (localFoodsFragment == null) {
      return paramContext.getString(ResourceIds.navigation_foods);
    }
    return localFoodsFragment.getTitle(paramContext);
  }

  @Override
  public String getSubtitle(Context paramContext) {
    FoodsFragment localFoodsFragment = getFoodsFragment();
    return localFoodsFragment == null ? null : localFoodsFragment.getSubtitle(paramContext);
  }

  @Override
  public int getIconAttr(Context paramContext) {
    FoodsFragment localFoodsFragment = getFoodsFragment();
    return localFoodsFragment == null ? AttributeIds.iconFood : localFoodsFragment.getIconAttr(paramContext);
  }

  @Override
  public int getActionBarIconAttr(Context paramContext) {
    FoodsFragment localFoodsFragment = getFoodsFragment();
    return localFoodsFragment == null ? AttributeIds.iconFoodInActionBar : localFoodsFragment.getActionBarIconAttr(paramContext);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle) {
    super.onSaveInstanceState(paramBundle);

    // Read back in onCreate whenever a saved bundle is present.
    paramBundle.putLong("com.bralatia.base/selected_category", this.selectedCategoryId);
    paramBundle.putLong("com.bralatia.base/selected_child_category", this.selectedChildCategoryId);
  }

  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setHasOptionsMenu(true);
    // A fresh start takes the selection from the pager's shared foods state; with any other parent
    // both ids stay -1.
    if (paramBundle == null) {
      Fragment localFragment = getParentFragment();
      if ((localFragment instanceof FoodPagerFragment2)) {
        Bundle localBundle = ((FoodPagerFragment2) localFragment).getFoodsState();
        this.selectedCategoryId = FoodsFragment.getCategoryIdArg(localBundle);
        this.selectedChildCategoryId = FoodsFragment.getChildCategoryIdArg(localBundle);
      }
    } else {
      this.selectedCategoryId = paramBundle.getLong("com.bralatia.base/selected_category");
      this.selectedChildCategoryId = paramBundle.getLong("com.bralatia.base/selected_child_category");
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater) {
    super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
    // The menu offers the style not in use: grid mode inflates the item that switches to the list,
    // and any other mode inflates the item that switches to the grid.
    switch (this.viewMode) {
      default:
        paramMenuInflater.inflate(ItemIds.show_category_grid, paramMenu);
        break;
      case 1:
        paramMenuInflater.inflate(ItemIds.show_category_list, paramMenu);

        break;
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    boolean bool = super.onOptionsItemSelected(paramMenuItem);
    int i = paramMenuItem.getItemId();
    if (i == ViewIds.action_show_category_list) {
      // Style 0 is the list and 1 is the grid, matching viewMode. Recreating the activity makes
      // onCreateView read the new style; below Honeycomb the setting is only stored and takes
      // effect the next time the view is created.
      Settings2.getInstance(getActivity()).setFoodCategoryStyle(0);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        getActivity().recreate();
      }
      bool = true;
    } else if (paramMenuItem.getItemId() == ViewIds.action_show_category_grid) {
      Settings2.getInstance(getActivity()).setFoodCategoryStyle(1);
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        getActivity().recreate();
      }
      bool = true;
    }
    return bool;
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
    // viewMode is set here, before onActivityCreated and getListViewId use it. Invalidating the
    // menu makes onCreateOptionsMenu run again with the new mode.
    this.viewMode = Settings2.getInstance(paramLayoutInflater.getContext()).getFoodCategoryStyle();
    FragmentActivity localActivity = getActivity();

    if (localActivity != null) {
      localActivity.supportInvalidateOptionsMenu();
    }
    View localView;
    switch (this.viewMode) {
      default:
        localView = paramLayoutInflater.inflate(LayoutIds.fragment_food_categories, paramViewGroup, false);
        break;
      case 1:
        localView = paramLayoutInflater.inflate(LayoutIds.fragment_food_categories_grid, paramViewGroup, false);

        break;
    }
    return localView;
  }

  /**
   * The content URIs of the food database the categories are read from
   */
  public DiaryUriProvider getContentUris(Context paramContext) {
    return getHelper(paramContext);
  }

  public ViewPagerFragment getPagerFragment() {
    Fragment localFragment = getParentFragment();
    // Walks up the parent chain to the nearest ViewPagerFragment; returns null if there is none.
    while ((localFragment != null) && (!(localFragment instanceof ViewPagerFragment))) {
      localFragment = localFragment.getParentFragment();
    }

    return (ViewPagerFragment) localFragment;
  }

  /**
   * Must match the layout chosen in onCreateView: the grid layout is searched for ViewIds.grid,
   * and the other layout for ViewIds.list.
   */
  protected int getListViewId() {
    switch (this.viewMode) {
      default:
        return ViewIds.list;
      case 1:
        return ViewIds.grid;
    }
  }

  @Override
  public void onViewCreated(View paramView, Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);
    ViewPagerFragment localViewPagerFragment = getPagerFragment();
    if (localViewPagerFragment != null) {
      // Posted to the view's message queue, so the scroll runnable runs after this method returns
      // rather than during view creation.
      paramView.post(localViewPagerFragment.createScrollRunnable(paramView, getListViewId(), false, false));
    }
  }

  @Override
  public void onDestroyView() {
    // Drops the cached list so getListView looks it up again in the next view.
    this.listView = null;
    super.onDestroyView();
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onActivityCreated(Bundle paramBundle) {
    super.onActivityCreated(paramBundle);
    FragmentActivity localActivity = getActivity();
    // Loader 0 reports back to this fragment, and its cursor reaches the adapters in
    // onCategoriesLoaded, so both adapters are built here with no cursor.
    getLoaderManager().initLoader(0, null, this);
    String[] arrayOfString = ChildCategoryContract.localizedProjection();
    View localView = getView();
    if (localView == null) {
      Log.e("FoodCategoriesFragment", "onActivityCreated() No view returned by getView()!");
    } else {
      switch (this.viewMode) {
        default:
          // The tree adapter keeps the child projection for its per-group child queries.
          FoodCategoryTreeAdapter localFoodCategoryTreeAdapter = new FoodCategoryTreeAdapter(this, null, localActivity, localActivity, arrayOfString);
          this.treeAdapter = localFoodCategoryTreeAdapter;
          ExpandableListView localExpandableListView = (ExpandableListView) localView.findViewById(ViewIds.list);
          this.listView = localExpandableListView;
          localExpandableListView.setAdapter(localFoodCategoryTreeAdapter);
          localExpandableListView.setOnChildClickListener(new ChildCategoryClickListener(this, localFoodCategoryTreeAdapter));

          break;
        case 1:
          ListView localListView = (ListView) localView.findViewById(ViewIds.grid);
          this.listView = localListView;
          FoodCategoryGridAdapter localFoodCategoryGridAdapter = new FoodCategoryGridAdapter(this, localActivity, null, true);
          this.gridAdapter = localFoodCategoryGridAdapter;
          localListView.setAdapter(localFoodCategoryGridAdapter);
          // Grid cells show their children only on a long press, handled by
          // GridItemLongClickListener.
          BaseUtils.showHint(localActivity, Hint.PRESS_AND_HOLD_TO_SEE_CHILD_CATEGORIES);
      }
      setupFoodsFragment();

      if ((localActivity instanceof FoodListHost))
        ((FoodListHost) localActivity).onFragmentChanged(this);
    }
  }

  public ListView getListView() {
    View localView = getView();
    ListView localListView = this.listView;
    // Looks up and caches the list when the view exists but the field is empty; returns null when
    // there is no view.
    if ((localListView == null) && (localView != null)) {
      localListView = (ListView) localView.findViewById(getListViewId());
      this.listView = localListView;
    }
    return localListView;
  }

  protected FoodsFragment getFoodsFragment() {
    return this.foodsFragmentRef == null ? null : this.foodsFragmentRef.get();
  }

  protected void setupFoodsFragment() {
    Fragment localFragment = getParentFragment();
    if ((localFragment instanceof FoodPagerFragment2)) {
      Bundle localBundle = ((FoodPagerFragment2) localFragment).getFoodsState();
      // In landscape the food list is shown next to the categories
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // Seeds -1 ids only when they are absent, so a category already chosen in the pager state
        // is kept.
        if (!localBundle.containsKey("com.bralatia.base/category_id")) {
          localBundle.putLong("com.bralatia.base/category_id", -1L);
          localBundle.putLong("com.bralatia.base/child_category_id", -1L);
        }
        FoodsFragment localFoodsFragment = FoodsFragment.getFoodsFragment(getActivity());
        localFoodsFragment.setArguments(localBundle);
        this.foodsFragmentRef = new WeakReference<FoodsFragment>(localFoodsFragment);
        onFoodsFragmentReady(localFoodsFragment);
        FragmentManager localFragmentManager = getChildFragmentManager();
        // After a recreation the child fragment manager may already hold a fragment in foodList,
        // so that fragment is replaced instead of a second one being added.
        if (localFragmentManager.findFragmentById(ViewIds.foodList) == null)
          localFragmentManager.beginTransaction().add(ViewIds.foodList, localFoodsFragment).commit();
        else
          localFragmentManager.beginTransaction().replace(ViewIds.foodList, localFoodsFragment).commit();
      }
    }
  }

  /**
   * Hook for subclasses. It is called each time a new embedded FoodsFragment has its arguments
   * set, before the transaction is committed.
   */
  protected void onFoodsFragmentReady(FoodsFragment paramFoodsFragment) {
  }

  /**
   * Shows a whole category by passing -1 as the child id.
   */
  protected void showCategory(long paramLong) {
    showCategoryFoods(paramLong, -1L);
  }

  protected void showCategoryFoods(long paramLong1, long paramLong2)
  {
    Fragment localFragment = getParentFragment();
    if ((localFragment instanceof FoodPagerFragment2)) {
      FoodPagerFragment2 localFoodPagerFragment = (FoodPagerFragment2) localFragment;
      // In landscape the embedded list is replaced with a new FoodsFragment built from the updated
      // pager state; in portrait the pager itself switches to the foods.
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        Bundle localBundle = localFoodPagerFragment.getFoodsState();
        localBundle.putLong("com.bralatia.base/category_id", paramLong1);
        localBundle.putLong("com.bralatia.base/child_category_id", paramLong2);
        FoodsFragment localFoodsFragment = FoodsFragment.getFoodsFragment(getActivity());
        localFoodsFragment.setArguments(localBundle);
        this.foodsFragmentRef = new WeakReference<FoodsFragment>(localFoodsFragment);
        onFoodsFragmentReady(localFoodsFragment);
        getChildFragmentManager().beginTransaction().replace(ViewIds.foodList, localFoodsFragment).commit();
      } else {
        localFoodPagerFragment.selectFood(paramLong1, paramLong2);
      }
      // The selection is recorded in both orientations; with a parent that is not a pager, nothing
      // is recorded and only an error is logged.
      onCategorySelected(paramLong1, paramLong2);
    } else {
      Log.e("FoodCategoriesFragment", "onShowCategoryFoods() DEPRECATED");
    }
  }

  private void onCategorySelected(long paramLong1, long paramLong2)
  {
    // The adapters read these ids when binding, so highlights change only when rows are bound
    // again.
    this.selectedCategoryId = paramLong1;
    this.selectedChildCategoryId = paramLong2;

    FragmentActivity localFragmentActivity = getActivity();
    if (localFragmentActivity != null) {
      localFragmentActivity.supportInvalidateOptionsMenu();
    }
    // The host is told of the change only while an embedded food list is alive.
    if ((this.foodsFragmentRef != null) && (this.foodsFragmentRef.get() != null) && ((localFragmentActivity instanceof FoodListHost))) {
      ((FoodListHost) localFragmentActivity).onFragmentChanged(this);
    }
    View localView = getView();
    if (localView == null) {
      Log.e("FoodCategoriesFragment", "onFoodsCategoryLoaded() No view");
      return;
    }
    // The category id is used directly as group position and grid index. Example: id 7 expands
    // group 7 and scrolls the list to position 11, or scrolls the grid to row 7 / 3 = 2. Ids -1
    // and 0 expand and scroll nothing.
    int i = (int) paramLong1;
    if (paramLong1 == -1L) {
      i = 0;
    }
    ListView localListView = (ListView) localView.findViewById(getListViewId());
    if (i > 0) {
      if ((localListView instanceof ExpandableListView))
      {
        ((ExpandableListView) localListView).expandGroup(i);
        localListView.smoothScrollToPosition(4 + i);
      }
      else {
        FoodCategoryGridAdapter localFoodCategoryGridAdapter = this.gridAdapter;
        // Without a grid adapter, the list offset is used instead of the row index.
        if (localFoodCategoryGridAdapter == null)
          localListView.smoothScrollToPosition(4 + i);
        else
          localListView.smoothScrollToPosition(localFoodCategoryGridAdapter.toRowIndex(i));
      }
    }
  }

  @Override
  public ViewGroup getContainer() {
    // Null when there is no view.
    return getView() == null ? null : getListView();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // The flag is cleared only by an adapter that exists; with neither adapter it stays set until
    // the next resume.
    if (this.refreshPending)
    {
      if (this.treeAdapter != null) {
        this.treeAdapter.notifyDataSetChanged();
        this.refreshPending = false;
      }
      if (this.gridAdapter != null) {
        this.gridAdapter.notifyDataSetChanged();
        this.refreshPending = false;
      }
    } }

  @Override
  @SuppressLint({"NewApi"})
  public Loader<Cursor> onCreateLoader(int paramInt, Bundle paramBundle) {
    View localView = getView();
    if (localView != null) {
      // Shows the progress bar while the loader runs, and onCategoriesLoaded hides it again. The
      // loader is created even when there is no view.
      ProgressBar localProgressBar = (ProgressBar) localView.findViewById(ViewIds.list_load_progress);
      localProgressBar.setVisibility(View.VISIBLE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        ViewPropertyAnimator localViewPropertyAnimator = localProgressBar.animate();
        if (localViewPropertyAnimator != null)
          localViewPropertyAnimator.start();
      }
    }
    FragmentActivity localFragmentActivity = getActivity();
    // Categories come back ordered by _id ascending. The adapters read columns 0, 1 and 2 of the
    // localized projection as id, name and an integer tested for > 0.
    return new CursorLoader(localFragmentActivity, getContentUris(localFragmentActivity).getProfileUri(), FoodCategories.getLocalizedProjection(), null, null, "_id ASC");
  }

  public void onCategoriesLoaded(Loader<Cursor> paramLoader, Cursor paramCursor) {
    // Only one adapter is non-null; the tree adapter takes the cursor as its group cursor.
    if (this.treeAdapter != null) {
      this.treeAdapter.setGroupCursor(paramCursor);
    }
    if (this.gridAdapter != null) {
      this.gridAdapter.changeCursor(paramCursor);
    }
    // The cursor is handed over before the view check, so the adapters get data even when there is
    // no view.
    View localView = getView();
    if (localView == null) {
      Log.e("FoodCategoriesFragment", "onLoadFinished() No view returned by getView()!");
      return;
    }
    ProgressBar localProgressBar = (ProgressBar) localView.findViewById(ViewIds.list_load_progress);
    localProgressBar.setVisibility(View.GONE);
    localProgressBar.clearAnimation();

    Fragment localFragment = getParentFragment();
    if (!(localFragment instanceof FoodPagerFragment2)) {
      Log.w("FoodCategoriesFragment", "onLoadFinished() Parent fragment is not a FoodPagerFragment, cannot set selected category");
      return;
    }
    Bundle localBundle = ((FoodPagerFragment2) localFragment).getFoodsState();
    // The selection is restored from the pager state on every load, defaulting to -1 when a key is
    // missing; this also expands and scrolls to the selected category again.
    onCategorySelected(localBundle.getLong("com.bralatia.base/category_id", -1L), localBundle.getLong("com.bralatia.base/child_category_id", -1L));
  }

  @Override
  public void onLoaderReset(Loader paramLoader)
  {
    // Detaches the cursor the loader is about to release, so the adapters stop reading it.
    if (this.treeAdapter != null) {
      this.treeAdapter.setGroupCursor(null);
    }
    if (this.gridAdapter != null)
      this.gridAdapter.changeCursor(null);
  }

  @Override
  protected boolean isSettingKey(String paramString)
  {
    // True only for these two unit keys, compared exactly; any other key, or null, gives false.
    return ("default_carbohydrates_unit".equals(paramString)) || ("default_energy_unit".equals(paramString));
  }
}
