/*
 * Shows a list of foods read from a content provider through loader 0, and lets the user narrow it
 * by text, by category and by filter bits, and order it by sort bits. The fields filterText,
 * categoryId, childCategoryId, filter and sorting are shared state. onCreateLoader turns them into
 * a SQL selection, its arguments and a sort order, and every change to them restarts the loader.
 * Results pass through onLoadFinished into a FoodCursorAdapter that onActivityCreated creates.
 * Sorting and filter are saved to shared preferences in onStop and read back in onCreate, while
 * saved instance state restored in onViewCreated overrides them. Subclasses supply the content
 * provider.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bralatia.base.adapters.FoodCursorAdapter;
import com.bralatia.base.food.FoodData.Category;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.food.FullFoodData.PortionSize;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;
import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.providers.FilterActionProvider;
import com.bralatia.base.providers.SortActionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that shows the filterable and sortable list of foods.
 */
public abstract class FoodsFragment extends NestedListFragment implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks<Cursor>, FavoriteStateListener, OnFilterChangedListener, FilterChangeListener, SortChangeListener, DisplayInfo
{
	// Instance state properties
	protected boolean showSummary = true;
	/**
	 * showDetails and colorizeDetails are loaded from preferences in onActivityCreated and toggled
	 * from the options menu, which writes them back.
	 */
	protected boolean showDetailsSection = true;
	protected boolean showDetails = true; // Show detailed nutrient info for each food
	protected boolean colorizeDetails = false; // Colorize detailed nutrient info
	/**
	 * -1 means no category, so the list covers all foods and the title falls back to the all-foods
	 * string.
	 */
	protected long categoryId = -1L;
	/**
	 * -1 means no child category, so onCreateLoader adds no child_category condition.
	 */
	protected long childCategoryId = -1L;
	protected int viewMode = 0;
	/**
	 * A bit set read by onCreateLoader. The default 25 is 0x19, the bits 0x1, 0x8 and 0x10, which
	 * gives favorites first, then is_brand ascending, then the localized ascending name order.
	 */
	protected int sorting = 25;
	/**
	 * A bit set of filter flags. 0 adds no condition and hides the adapter footer.
	 */
	protected int filter = 0;
	/**
	 * Holds the SQL LIKE form of the typed text, with wildcards translated and whitespace trimmed,
	 * or null when no text is entered.
	 */
	private String filterText = null;
	// Views and adapters
	private FoodCursorAdapter adapter;
	/**
	 * These view references are set in onViewCreated and cleared in onDestroyView.
	 */
	private EditText filterEditText = null;
	private View filterContainer = null;
	/**
	 * Both menu items are captured only when this fragment inflates the menu; onPrepareOptionsMenu
	 * and onSortChanged skip them while they are null.
	 */
	private MenuItem sortMenuItem;
	private MenuItem filterMenuItem;
	/**
	 * A Handler created on the thread that builds the fragment, used to post the delayed loader
	 * start.
	 */
	protected final Handler handler = new Handler();
	// Data
	private DiaryUris dataSource = null;
	/**
	 * Created lazily by getContentProvider and reused for every later query.
	 */
	private DiaryUriProvider contentProvider = null;
	
	protected static final String BUNDLE_CATEGORY_ID = "com.bralatia.base/category_id";
	protected static final String BUNDLE_CHILD_CATEGORY_ID = "com.bralatia.base/child_category_id";
	private static final String BUNDLE_FILTER_TEXT = "com.bralatia.base/filter_text";
	private static final String BUNDLE_FILTER = "com.bralatia.base/filter";
	private static final String BUNDLE_SORTING = "com.bralatia.base/sorting";

	/**
	 * Writes both ids into args, allocating a new Bundle when args is null, and returns the bundle
	 * that was written.
	 */
	public static Bundle putCategoryArgs(Bundle args, long categoryId, long childCategoryId)
	{
		if (args == null) args = new Bundle(3);
		args.putLong(BUNDLE_CATEGORY_ID, categoryId);
		args.putLong(BUNDLE_CHILD_CATEGORY_ID, childCategoryId);
		return args;
	}

	/**
	 * Both getters return -1 when the key is absent, matching the "no category" value used by the
	 * fields.
	 */
	public static long getCategoryIdArg(Bundle args)
	{
		return args.getLong(BUNDLE_CATEGORY_ID, -1L);
	}

	public static long getChildCategoryIdArg(Bundle args)
	{
		return args.getLong(BUNDLE_CHILD_CATEGORY_ID, -1L);
	}

	/**
	 * Maps a size index to a scale factor: 9 gives 70, 10 gives 20, 11 gives 100 and 19 gives 50.
	 * Any other index, 0 for example, falls to the default of 10.
	 */
	public static float getSizeScale(int sizeIndex)
	{
		float factor = 10.0f;
		switch (sizeIndex)
		{
		case 9:
			factor = 70.0f;
			break;
		case 10:
			factor = 20.0f;
			break;
		case 11:
			factor = 100.0f;
			break;
		case 19:
			factor = 50.0f;
			break;
		default:
			break;
		}
		return factor;
	}

	/**
	 * Get the instance of the foods fragment class that has been set in the resources.
	 *
	 * @param context a context
	 * @return an instance of the foods fragment class that has been set in the
	 *         resources
	 */
	public static FoodsFragment getFoodsFragment(Context context)
	{
		// Instantiates the class named by a resource. The result is checked, so a resource that
		// names any other class fails fast with IllegalStateException rather than with a later
		// ClassCastException.
		final Object newInstance =
				BaseUtils.newInstanceFromResource(context, ResourceIds.implementation_food_list_fragment);
		if (!(newInstance instanceof FoodsFragment))
		{
			throw new IllegalStateException("Class " + context.getString(ResourceIds.implementation_food_list_fragment) //$NON-NLS-1$
					+ " is not derived from com.bralatia.base.fragments.FoodsFragment!"); //$NON-NLS-1$
		}
		return (FoodsFragment) newInstance;
	}

	final DiaryUriProvider getContentProvider(Context context)
	{
		// Lazily creates the provider on first use and caches it in the field, so
		// createContentProvider runs once per fragment instance here.
		DiaryUriProvider cp = contentProvider;
		if (cp == null)
		{
			cp = createContentProvider(context);
			contentProvider = cp;
		}
		return cp;
	}

	public abstract DiaryUriProvider createContentProvider(Context context);

	// DisplayInfo overrides
	@Override
	public int getSortOrder()
	{
		final FoodPagerFragment2 fpf = getParentFoodPager();
		// Returns -1 when the fragment is not hosted under a FoodPagerFragment2, or else the
		// pager's index for this class.
		return fpf == null ? -1 : fpf.getFragmentIndex(FoodsFragment.class);
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}

	@Override
	public String getTitle(Context context)
	{
		return getCategoryName(context);
	}

	@Override
	public String getSubtitle(Context context)
	{
		return getChildCategoryName(context);
	}

	@Override
	public int getIconAttr(Context context)
	{
		return getCategoryIconRes();
	}

	@Override
	public int getActionBarIconAttr(Context context)
	{
		return getActionBarIconRes();
	}

	public long getCategoryId()
	{
		// When the field still holds -1, the id falls back to the fragment arguments, so title and
		// icon lookups work before onActivityCreated has copied the arguments into the field.
		long categoryId = this.categoryId;
		if (categoryId == -1L)
		{
			final Bundle bundle = getArguments();
			categoryId = bundle != null && bundle.containsKey(BUNDLE_CATEGORY_ID) ? bundle.getLong(BUNDLE_CATEGORY_ID)
					: -1L;
		}
		return categoryId;
	}

	public long getChildCategoryId()
	{
		long childCategoryId = this.childCategoryId;
		if (childCategoryId == -1L)
		{
			final Bundle bundle = getArguments();
			childCategoryId = bundle != null && bundle.containsKey(BUNDLE_CHILD_CATEGORY_ID)
					? bundle.getLong(BUNDLE_CHILD_CATEGORY_ID) : -1L;
		}
		return childCategoryId;
	}

	public String getCategoryName(Context context)
	{
		String categoryName = null;
		final long categoryId = getCategoryId();
		if (categoryId == -1L)
			categoryName = context.getString(ResourceIds.navigation_all_foods);
		else
		{
			// Queries the category row by id and reads column 1 of the localized projection as the
			// name. The method returns null when the cursor is null or empty.
			final Cursor categoryCursor =
					context.getContentResolver().query(getContentProvider(context).getBolusUriById(categoryId),
							FoodCategories.getLocalizedProjection(), null, null, null);
			if (categoryCursor != null)
			{
				if (categoryCursor.moveToFirst()) categoryName = categoryCursor.getString(1);
				categoryCursor.close();
			}
		}
		return categoryName;
	}

	public int getCategoryIconRes()
	{
		final long categoryId = getCategoryId();
		// Both icon getters return the generic food attribute when no category is set, and
		// otherwise the category's own icon.
		return categoryId == -1L ? AttributeIds.iconFood : FoodCategories.getCategoryIconRes(categoryId);
	}

	public int getActionBarIconRes()
	{
		final long categoryId = getCategoryId();
		return categoryId == -1L ? AttributeIds.iconFoodInActionBar : FoodCategories.getCategoryActionBarIconRes(categoryId);
	}

	public String getChildCategoryName(Context context)
	{
		String childCategoryName = null;
		final long childCategoryId = getChildCategoryId();
		if (childCategoryId != -1L)
		{
			// Returns null without querying when no child category is set. Otherwise it reads
			// column 1 of the first row and closes the cursor.
			final Cursor childCategoryCursor =
					context.getContentResolver().query(getContentProvider(context).getCorrectionUriById(childCategoryId),
							ChildCategoryContract.localizedProjection(), null, null, null);
			if (childCategoryCursor != null)
			{
				if (childCategoryCursor.moveToFirst()) childCategoryName = childCategoryCursor.getString(1);
				childCategoryCursor.close();
			}
		}
		return childCategoryName;
	}

	// Overrides
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Stores the current values of all five state fields; onViewCreated restores only the
		// filter text, filter and sorting from them.
		super.onSaveInstanceState(outState);
		outState.putLong(BUNDLE_CATEGORY_ID, categoryId);
		outState.putLong(BUNDLE_CHILD_CATEGORY_ID, childCategoryId);
		outState.putString(BUNDLE_FILTER_TEXT, filterText);
		outState.putInt(BUNDLE_FILTER, filter);
		outState.putInt(BUNDLE_SORTING, sorting);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Preferences hold the last sorting and filter written in onStop, so a new fragment starts
		// with the user's previous choices.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		viewMode = loadViewMode(prefs);
		sorting = loadSorting(prefs);
		filter = loadFilter(prefs);
		// The adapter is normally created later, in onActivityCreated; this branch only updates
		// one that already exists.
		if (adapter != null)
		{
			adapter.setViewMode(viewMode);
			adapter.setSectionLimit(sorting);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState)
	{
		// Nests the list view built by the superclass inside default_layout of the food list
		// layout. The method returns null, and logs, if inflation fails.
		final View superView = super.onCreateView(inflater, container, savedState);
		final View view = inflater.inflate(LayoutIds.fragment_food_list, container, false);
		if (view == null)
		{
			Log.e("FoodsFragment", "onCreateView() Could not inflate food fragment layout"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		if (superView != null)
		{
			final ViewGroup defaultLayout = (ViewGroup) view.findViewById(ViewIds.default_layout);
			defaultLayout.addView(superView);
		}
		return view;
	}

	private void applyFilterToAdapter()
	{
		// The adapter footer is shown only while at least one filter bit is set.
		adapter.setFooterVisible(getListView(), filter != 0);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		final FragmentActivity activity = getActivity();
		// Resets the summary and details-section flags to true on each activity creation, before
		// the adapter reads them.
		showSummary = true;
		showDetailsSection = true;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		viewMode = loadViewMode(prefs);
		showDetails = loadShowDetails(prefs);
		colorizeDetails = loadColorizeDetails(prefs);
		final Bundle arguments = getArguments();
		if (arguments != null)
		{
			// Bundle.getLong yields 0 for a missing key, so 0 is treated as "not given" and leaves
			// the field as it is. A stored -1 is copied as is.
			long categoryId = arguments.getLong(BUNDLE_CATEGORY_ID);
			if (categoryId != 0) this.categoryId = categoryId;
			categoryId = arguments.getLong(BUNDLE_CHILD_CATEGORY_ID);
			if (categoryId != 0) this.childCategoryId = categoryId;
		}
		final ListView list = getListView();
		list.setFastScrollEnabled(true);
		// Below Honeycomb a transparent cache color hint is set on the list.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) list.setCacheColorHint(Color.TRANSPARENT);
		// The adapter must exist before setListAdapter, and its display options, section limit and
		// selected or highlighted ids are all taken from the fields just loaded.
		adapter = new FoodCursorAdapter(activity, true, list);
		adapter.setDisplayOptions(viewMode, showDetails, colorizeDetails, showSummary, showDetailsSection);
		adapter.setSectionLimit(sorting);
		adapter.setSelectedId(categoryId);
		adapter.setHighlightedId(childCategoryId);
		adapter.setActionListener(this);
		adapter.setSelectionListener(new FoodsReloadCallback(this));
		setListAdapter(adapter);
		// The list stays hidden until onCursorLoaded shows it.
		setListShown(false);
		// With the do_not_delay_loading_all argument the loader starts at once. Otherwise its
		// start is posted to the handler and runs on a later pass of the message loop.
		if (arguments != null && arguments.getBoolean("com.bralatia.base/do_not_delay_loading_all", false))
			getLoaderManager().initLoader(0, null, this);
		else handler.post(new LoaderInitRunnable(this));
		final FragmentActivity pageActivity = getActivity();
		// Tells a FoodListHost activity that this fragment is now active.
		if (pageActivity instanceof FoodListHost) ((FoodListHost) pageActivity).onFragmentChanged(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The adapter is dropped only when clearFooter reports true. Loader 0 is destroyed so a
		// later view starts a fresh load.
		if (adapter.clearFooter())
		{
			setListAdapter(null);
			adapter = null;
		}
		filterEditText = null;
		filterContainer = null;
		getLoaderManager().destroyLoader(0);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the adapter's unit formatter if an adapter still exists at destruction.
		if (adapter != null)
		{
			adapter.releaseUnitFormatter();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Fragment parentFragment = getParentFragment();
		// Inside FoodCategoriesFragment2 the container padding is removed and the grandparent is
		// checked next, so the scroll setup below also works one level deeper.
		if (parentFragment instanceof FoodCategoriesFragment2)
		{
			view.findViewById(ViewIds.container).setPadding(0, 0, 0, 0);
			parentFragment = parentFragment.getParentFragment();
		}
		if (parentFragment instanceof ViewPagerFragment)
		{
			final ViewPagerFragment viewPager = (ViewPagerFragment) parentFragment;
			// Builds two scroll runnables, one for the filter container and one for the list, and
			// posts them chained so they run after layout.
			final Runnable action0 =
					viewPager.createScrollRunnable(view, ViewIds.filterContainer, false, true);
			final int listId = android.R.id.list;
			final Runnable action1 =
					viewPager.createScrollRunnable(view, listId, true, ViewIds.filterContainer, false);
			view.post(new ChainedRunnable(this, action0, action1));
		}
		final EditText filterEditText = (EditText) view.findViewById(ViewIds.filter);
		final View filterContainer = view.findViewById(ViewIds.filterContainer);
		this.filterEditText = filterEditText;
		this.filterContainer = filterContainer;
		final View clearFilterButton = view.findViewById(ViewIds.clearFilterButton);
		final Context context = view.getContext();
		final Typeface normal = TypefaceCache.getTypefaceWithStyle(context, 2, filterEditText.getTypeface());
		filterEditText.setTypeface(normal);
		// Saved state overrides the preference values loaded in onCreate, and the restored text is
		// put back into the edit field.
		if (savedInstanceState != null)
		{
			filterText = savedInstanceState.getString(BUNDLE_FILTER_TEXT);
			filter = savedInstanceState.getInt(BUNDLE_FILTER, 0);
			sorting = savedInstanceState.getInt(BUNDLE_SORTING, 25);
			if (adapter != null) adapter.setSectionLimit(sorting);
			filterEditText.setText(filterText);
		}
		// The search field listeners are set up 100 ms after the view is created.
		getListView().postDelayed(new SearchViewSetupRunnable(this, filterEditText, clearFilterButton), 100L);
	}

	/**
	 * Applies the given filter text to the food list, reloading it if the text changed.
	 *
	 * @param filterText the filter text, '*' and '?' act as wildcards
	 */
	protected void applyFilterText(CharSequence filterText)
	{
		// Nothing happens once the view is gone.
		final View listView = getView();
		if (listView == null) return;
		final boolean isFiltered = !TextUtils.isEmpty(filterText);
		BaseUtils.setViewVisible(listView.findViewById(ViewIds.clearFilterButton), isFiltered);
		// Translate the wildcards into their SQL LIKE counterparts
		final String trimmedFilterText = !isFiltered ? null
				: filterText.toString().replace('*', '%').replace('?', '_').trim();
		// Reloads only when the text really changed: null replacing non-null, or non-null text
		// differing from the stored one. Repeated identical input does not restart the loader.
		if (trimmedFilterText == null && this.filterText != null
				|| trimmedFilterText != null && !trimmedFilterText.equals(this.filterText))
		{
			this.filterText = trimmedFilterText;
			getLoaderManager().restartLoader(0, null, this);
			final FoodPagerFragment2 foodPager = getParentFoodPager();
			// Notifies the parent pager that this fragment is selected after its filter changed.
			if (foodPager != null) foodPager.onFragmentSelected(this);
		}
	}

	protected FoodPagerFragment2 getParentFoodPager()
	{
		// Looks for the pager as the direct parent, or else as the grandparent, which covers
		// nesting inside a category fragment. It returns null when neither matches.
		FoodPagerFragment2 parent;
		final Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof FoodPagerFragment2) parent = (FoodPagerFragment2) parentFragment;
		else parent = parentFragment == null ? null
					: parentFragment.getParentFragment() instanceof FoodPagerFragment2
							? (FoodPagerFragment2) parentFragment.getParentFragment() : null;
		return parent;
	}

	protected void showFoodDetails(long id)
	{
		final FoodPagerFragment2 foodPager = getParentFoodPager();
		// Food details are opened through the parent pager. Without a pager the request is only
		// logged.
		if (foodPager == null) Log.e("FoodsFragment",
				"onShowFoodDetails() No parent FoodPagerFragment found"); //$NON-NLS-1$ //$NON-NLS-2$
		else foodPager.selectFoodDetails(id);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Rows with negative ids are ignored.
		if (id >= 0) showFoodDetails(id);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		final View view = getView();
		// The pager's stored foods state supplies the filter text on start, overriding the text
		// restored in onViewCreated.
		final FoodPagerFragment2 foodPager = getParentFoodPager();
		if (view != null && foodPager != null)
		{
			final Bundle args = foodPager.getFoodsState();
			filterText = args.getString(BUNDLE_FILTER_TEXT);
			if (filterEditText != null) filterEditText.setText(filterText);
		}
		// The preference listener is registered in onStart and unregistered in onStop, so
		// preference changes are only handled while the fragment is started.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		// Persists the current sorting and filter so onCreate can restore them the next time.
		saveSorting(prefs, sorting);
		saveFilter(prefs, filter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		final FoodPagerFragment2 parent = getParentFoodPager();
		// Inflates the menu only when no pager exists or this fragment is its current one, so
		// hidden pages do not add duplicate items.
		if (parent == null || parent.isCurrentFragment(this, true))
		{
			inflater.inflate(ItemIds.foods, menu);
			sortMenuItem = menu.findItem(ViewIds.action_sort);
			filterMenuItem = menu.findItem(ViewIds.action_filter);
		}
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// Syncs the check state with the fields. Colorizing is enabled only while details are
		// shown.
		final MenuItem optionShowDetails = menu.findItem(ViewIds.action_show_details);
		if (optionShowDetails != null) optionShowDetails.setChecked(showDetails);
		final MenuItem optionColorizeDetails = menu.findItem(ViewIds.action_colorize_details);
		if (optionColorizeDetails != null)
		{
			optionColorizeDetails.setChecked(colorizeDetails);
			optionColorizeDetails.setEnabled(showDetails);
		}
		if (sortMenuItem != null)
		{
			// Passes the current sorting and filter to the action providers, with this fragment as
			// the listener for their changes.
			final SortActionProvider sortActionProvider = (SortActionProvider) MenuItemCompat.getActionProvider(sortMenuItem);
			if (sortActionProvider != null) sortActionProvider.setSortState(sorting, this);
		}
		if (filterMenuItem != null)
		{
			final FilterActionProvider filterActionProvider = (FilterActionProvider) MenuItemCompat.getActionProvider(filterMenuItem);
			if (filterActionProvider != null) filterActionProvider.setFilterState(filter, this);
		}
	}

	@Override
	public void onSortChanged(int sorting)
	{
		// The adapter's section limit follows the sorting before the reload starts.
		this.sorting = sorting;
		adapter.setSectionLimit(sorting);
		getLoaderManager().restartLoader(0, null, this);
		if (sortMenuItem != null)
		{
			final int iconRes;
			// The icon shows the alphabetical direction. When neither 0x10 nor 0x20 is set, the
			// method logs and returns after the reload has already been requested, leaving the
			// icon unchanged.
			if ((sorting & 0x10) == 0x10) iconRes = AttributeIds.iconSortAlphabeticallyAscendingInActionBar;
			else if ((sorting & 0x20) == 0x20) iconRes = AttributeIds.iconSortAlphabeticallyDescendingInActionBar;
			else
			{
				Log.e("FoodsFragment", "onSortingChanged() No alphabetical sorting flag set in mSorting!"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			final Context theme;
			// The icon attribute is resolved against the action bar's themed context when there is
			// one, so the drawable matches the action bar theme.
			if (getActivity() instanceof AppCompatActivity)
			{
				final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
				theme = actionBar == null ? getActivity() : actionBar.getThemedContext();
			}
			else theme = getActivity();
			final TypedArray attributes = theme.obtainStyledAttributes(new int[] {iconRes});
			sortMenuItem.setIcon(attributes.getDrawable(0));
			// The TypedArray must be recycled after the drawable is read.
			attributes.recycle();
		}
	}

	public void clearFilterMode()
	{
		// Setting filter 0 removes every filter condition and hides the footer on the next load.
		onFilterChanged(0);
	}
	@Override
	public void onFilterChanged(int filter)
	{
		this.filter = filter;
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		final FragmentActivity activity = getActivity();
		if (activity != null)
		{
			final int itemId = item.getItemId();
			if (itemId == ViewIds.action_show_details)
			{
				// Toggling details also writes the view mode through saveShowDetails and updates
				// the adapter in place, without a reload.
				showDetails = !showDetails;
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				saveShowDetails(prefs, showDetails);
				adapter.setShowDetails(showDetails);
				return true;
			}
			if (itemId == ViewIds.action_colorize_details)
			{
				colorizeDetails = !colorizeDetails;
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				saveColorizeDetails(prefs, colorizeDetails);
				adapter.setColorizeDetails(colorizeDetails);
				return true;
			}
			if (itemId == ViewIds.action_add_food)
			{
				// Every handled item returns true. Other items, or a missing activity, go to the
				// superclass.
				addFood(activity);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * The request code that matches the add-food dialog result in onActivityResult.
	 */
	private static final int requestNewFood = 1;

	public void addFood(Context context)
	{
		// Starts the dialog with a new FullFoodData named from a resource and the provider
		// authority. The dialog reports back to this fragment through the target fragment and
		// request code.
		final FullFoodData foodData = new FullFoodData(context.getString(ResourceIds.new_food_name));
		final EditFoodDialogFragmentBase newFragment = EditFoodDialogFragmentBase.createInstance(getActivity());
		final Bundle args = new Bundle();
		args.putParcelable("food_data", foodData);
		args.putString("com.example.base/food_content_provider_authority", getContentProvider(getActivity()).getAuthority());
		newFragment.setArguments(args);
		newFragment.setTargetFragment(FoodsFragment.this, requestNewFood);
		newFragment.show(getFragmentManager(), "add_food");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results that carry data are handled.
		if (resultCode == Activity.RESULT_OK && data != null) switch (requestCode)
		{
		case requestNewFood:
			final FullFoodData editFoodData = (FullFoodData) data.getParcelableExtra("food_data");
			final PortionSize[] editPortionSizes = (PortionSize[]) data.getParcelableArrayExtra("portions");
			// A negative rowId marks the food as newly added rather than edited.
			onFoodSaved(editFoodData, editPortionSizes, editFoodData.rowId < 0);
			break;
		default:
			break;
		}
	}
	protected void onFoodSaved(FullFoodData editFoodData, PortionSize[] editPortionSizes, boolean add)
	{
		final FragmentActivity context = getActivity();
		if (context != null)
		{
			// Writes the food and its portions, then confirms with a toast.
			editFoodData.saveRecord(context, editPortionSizes, createContentProvider(context));
			Toast.makeText(context, getString(ResourceIds.toast_write_food_success,
					editFoodData.getName()), Toast.LENGTH_LONG).show();
			// Reload only if the food may appear in the displayed category
			boolean refresh = categoryId < 0;
			if (!refresh)
			{
				final Category[] categories = editFoodData.getCategories();
				// Otherwise the list reloads if any category of the food has a negative id, or
				// matches categoryId and either no child category is set or its parentId equals
				// childCategoryId. For example, with categoryId 5 and childCategoryId -1, a food
				// in category 5 triggers a reload and a food only in category 7 does not.
				if (categories != null) for (Category category : categories)
					if (category.id < 0 || (category.id == categoryId
							&& (childCategoryId < 0 || category.parentId == childCategoryId)))
					{
						refresh = true;
						break;
					}
			}
			if (refresh) getLoaderManager().restartLoader(0, null, this);
		}
	}

	// Helpers
	public static int loadViewMode(SharedPreferences prefs)
	{
		// Each load and save pair uses a fixed preference key. The load defaults are view mode 0,
		// sorting 25, filter 0, details shown and colorizing off.
		return prefs.getInt("foods_last_view_mode", 0);
	}

	public static void saveViewMode(SharedPreferences prefs, int viewMode)
	{
		prefs.edit().putInt("foods_last_view_mode", viewMode).apply();
	}

	public static int loadSorting(SharedPreferences prefs)
	{
		return prefs.getInt("last_food_sorting", 25);
	}

	public static void saveSorting(SharedPreferences prefs, int sorting)
	{
		prefs.edit().putInt("last_food_sorting", sorting).apply();
	}

	public static int loadFilter(SharedPreferences prefs)
	{
		return prefs.getInt("last_food_filter", 0);
	}

	public static void saveFilter(SharedPreferences prefs, int filter)
	{
		prefs.edit().putInt("last_food_filter", filter).apply();
	}

	public static boolean loadShowDetails(SharedPreferences prefs)
	{
		return prefs.getBoolean("foods_show_details", true);
	}

	public static void saveShowDetails(SharedPreferences prefs, boolean showDetails)
	{
		prefs.edit().putBoolean("foods_show_details", showDetails).apply();
		// The view mode is kept in step with the details flag: 0 when details are shown, 1 when
		// they are hidden.
		saveViewMode(prefs, showDetails ? 0 : 1);
	}

	public static boolean loadColorizeDetails(SharedPreferences prefs)
	{
		return prefs.getBoolean("foods_colorize_details", false);
	}

	public static void saveColorizeDetails(SharedPreferences prefs, boolean colorize)
	{
		prefs.edit().putBoolean("foods_colorize_details", colorize).apply();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		final Bundle args = getArguments();
		final CursorAdapter adapter = this.adapter;
		// Acts only for keys listed in the fragment arguments. A matching key redraws the current
		// rows through notifyDataSetChanged and does not rerun the query.
		if (args != null && args.containsKey("com.bralatia.base/update_on_preference_keys"))
		{
			final String[] keys = args.getStringArray("com.bralatia.base/update_on_preference_keys");
			for (final String listenerKey : keys)
				if (key.equals(listenerKey))
				{
					adapter.notifyDataSetChanged();
					break;
				}
		}
	}

	private static String conditionAppended(String selection, String appended)
	{
		final String selection1;
		// For example, null with "a=?" gives "a=?", and "a=?" with "b=?" gives "a=? AND b=?".
		selection1 = selection == null ? "" : selection + " AND ";
		final StringBuilder builder = new StringBuilder(selection1);
		builder.append(appended);
		selection = builder.toString();
		return selection;
	}
	// Loader callback implementations
	@SuppressLint("NewApi")
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Hides the list while loading, but only while a view exists.
		if (getView() != null) setListShown(false);
		// The locale is reduced to its language alone and compared with the locale constants to
		// pick the name and synonym columns; any other locale falls to the default columns.
		final Locale language = new Locale(Locale.getDefault().getLanguage());
		final boolean filteredByKeyword = !TextUtils.isEmpty(filterText);
		final List<String> selectionArgs = new ArrayList<>(4);
		String whereClause;
		if (filteredByKeyword)
		{
			if (language.equals(Locale.GERMAN) || language.equals(Locale.GERMANY))
				whereClause = "(food_with_custom.name_de LIKE ? OR food_with_custom.synonyms_de LIKE ?)";
			else if (language.equals(Locale.ITALIAN) || language.equals(Locale.ITALY))
				whereClause = "(food_with_custom.name_it LIKE ? OR food_with_custom.synonyms_it LIKE ?)";
			else if (language.equals(Locale.FRENCH) || language.equals(Locale.FRANCE))
				whereClause = "(food_with_custom.name_fr LIKE ? OR food_with_custom.synonyms_fr LIKE ?)";
			else whereClause = "(food_with_custom.name LIKE ? OR food_with_custom.synonyms LIKE ?)";
			// The same pattern fills both placeholders. The arguments are added in the order of
			// the ? marks: text, then category, then child category.
			final String arg = "%" + filterText + "%";
			selectionArgs.add(arg);
			selectionArgs.add(arg);
		}
		else whereClause = null;
		if (categoryId != -1L)
		{
			whereClause = conditionAppended(whereClause, "category._id=?");
			selectionArgs.add(Long.toString(categoryId));
		}
		if (childCategoryId != -1L)
		{
			whereClause = conditionAppended(whereClause, "child_category._id=?");
			selectionArgs.add(Long.toString(childCategoryId));
		}
		// The filter groups combine with AND. Within each group the first bit checked wins, so 0x1
		// beats 0x2, and 0x2 beats 0x4.
		final int filter = this.filter;
		// Glycemic filters
		if ((filter & 0x1) == 0x1)
			whereClause = conditionAppended(whereClause, "(glycemic_index>=0 AND glycemic_index<55 OR glycemic_index=-2)");
		else if ((filter & 0x2) == 0x2)
			whereClause = conditionAppended(whereClause, "(glycemic_index>70 OR glycemic_index=-4) AND glycemic_load>20");
		else if ((filter & 0x4) == 0x4)
			whereClause = conditionAppended(whereClause, "(glycemic_index=0 OR carbohydrates=0)");
		// User-defined foods have IDs from 1000000 on
		if ((filter & 0x80) == 0x80)
			whereClause = conditionAppended(whereClause, "food_with_custom._id>=1000000");
		else if ((filter & 0x100) == 0x100)
			whereClause = conditionAppended(whereClause, "food_with_custom._id<1000000");
		// Bit 0x8 keeps foods with is_brand=0 and bit 0x10 keeps those with is_brand=1.
		if ((filter & 0x8) == 0x8)
			whereClause = conditionAppended(whereClause, "is_brand=0");
		else if ((filter & 0x10) == 0x10)
			whereClause = conditionAppended(whereClause, "is_brand=1");
		// Bit 0x20 keeps names containing " raw". Bit 0x40 excludes those names and requires any
		// of the cooking method words.
		if ((filter & 0x20) == 0x20)
			whereClause = conditionAppended(whereClause, "food_with_custom.name LIKE '% raw%'");
		else if ((filter & 0x40) == 0x40)
		{
			// The capacity is only a size hint for the builder; the clause is assembled as one
			// bracketed OR list.
			final StringBuilder conditionBuilder = new StringBuilder((FilterActionProvider.cookingMethods.length
					+ "food_with_custom.name LIKE '%".length()) * 13 + 36);
			conditionBuilder.append('(').append("food_with_custom").append('.').append("name")
					.append(" NOT LIKE '% raw%' AND ("); //$NON-NLS-1$
			boolean orAppend = false;
			for (String cookingMethod : FilterActionProvider.cookingMethods)
			{
				if (orAppend) conditionBuilder.append(" OR ");
				else orAppend = true;
				conditionBuilder.append("food_with_custom.name LIKE '%").append(cookingMethod).append("%'"); //$NON-NLS-1$
			}
			whereClause = conditionAppended(whereClause, conditionBuilder.append("))").toString()); //$NON-NLS-1$
		}
		// Sort keys are joined with commas: first favorites, then brand, then at most one nutrient
		// key, with the first set bit of each group winning. The alphabetical order comes last as
		// the final tiebreaker.
		String sortOrder = "";
		if ((sorting & 0x1) == 0x1)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "(CASE is_favorite WHEN 1 THEN 1 ELSE 0 END) DESC";
		}
		else if ((sorting & 0x2) == 0x2)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "(CASE is_favorite WHEN 1 THEN 1 ELSE 0 END) ASC";
		}
		if ((sorting & 0x8) == 0x8)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "is_brand ASC";
		}
		else if ((sorting & 0x4) == 0x4)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "is_brand DESC";
		}
		if ((sorting & 0x40) == 0x40)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "carbohydrates ASC";
		}
		else if ((sorting & 0x80) == 0x80)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "carbohydrates DESC";
		}
		else if ((sorting & 0x100) == 0x100)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "glycemic_index ASC";
		}
		else if ((sorting & 0x200) == 0x200)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "glycemic_index DESC";
		}
		else if ((sorting & 0x400) == 0x400)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "glycemic_load ASC";
		}
		else if ((sorting & 0x800) == 0x800)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "glycemic_load DESC";
		}
		else if ((sorting & 0x1000) == 0x1000)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "fat ASC";
		}
		else if ((sorting & 0x2000) == 0x2000)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "fat DESC";
		}
		else if ((sorting & 0x4000) == 0x4000)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "fiber ASC";
		}
		else if ((sorting & 0x8000) == 0x8000)
		{
			if (!sortOrder.isEmpty()) sortOrder += ",";
			sortOrder += "fiber DESC";
		}
		// When neither alphabetical bit is set, the order is still used without a name key and the
		// case is only logged.
		if ((sorting & 0x10) == 0x10)
			sortOrder = (!sortOrder.isEmpty() ? sortOrder + "," : sortOrder) + FoodQuery.getLocalizedOrderAsc();
		else if ((sorting & 0x20) == 0x20)
			sortOrder = (!sortOrder.isEmpty() ? sortOrder + "," : sortOrder) + FoodQuery.getLocalizedOrderDesc();
		else
		{
			Log.e("FoodsFragment", "onCreateLoader() No alphabetical sorting flag set in mSorting!"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Copies the collected arguments into an array in the same order as their placeholders.
		final String[] selectionArgsArray = new String[selectionArgs.size()];
		for (int i = 0; i < selectionArgsArray.length; ++i) selectionArgsArray[i] = selectionArgs.get(i);
		final FragmentActivity activity = getActivity();
		final DiaryUriProvider dataSource = getContentProvider(activity);
		// Queries the provider's getSettingsUri with the columns from FoodQuery, the built
		// selection and the built sort order.
		return new CursorLoader(activity, dataSource.getSettingsUri(),
				FoodQuery.getColumns(activity, dataSource.getAuthority()),
				whereClause, selectionArgsArray, sortOrder);
	}

	public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor)
	{
		// Results that arrive after the adapter has been dropped are ignored. changeCursor closes
		// the previous cursor before the footer and list visibility are updated.
		if (adapter != null)
		{
			adapter.changeCursor(cursor);
			applyFilterToAdapter();
			if (getView() != null) setListShown(true);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// Delegates to onCursorLoaded.
		onCursorLoaded(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Detaches the cursor on reset so the adapter no longer holds it once the loader releases
		// it.
		if (adapter != null)
		{
			adapter.changeCursor(null);
		}
	}
}
