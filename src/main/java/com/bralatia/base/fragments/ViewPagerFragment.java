/*
 * Hosts a ViewPager whose pages are described by FragmentData entries, with an optional second set
 * used in landscape. The page lists travel through the fragment arguments and are read back in
 * onCreate. onViewCreated finds the pager and wires a FragmentProvider adapter, with this class as
 * the page listener. onActivityCreated then restores or picks the starting page. currentPosition,
 * orientation and the two page arrays are shared by the lookup methods, which resolve positions
 * against whichever array matches the recorded orientation. Page events are forwarded to an
 * optional listener and drive the host activity's action bar and options menu.
 */
package com.bralatia.base.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.ViewPager.PageTransformer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralatia.base.widgets.MyViewPager;

import unnamed.AttributeIds;
import unnamed.EffectManager;
import unnamed.FoodListHost;
import unnamed.FragmentDataCreator;
import unnamed.FragmentEventListener;
import unnamed.FragmentEvents;
import unnamed.FragmentProvider;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.OnFilterChangedListener;
import unnamed.PageTransformerImpl;
import unnamed.PageUpdateRunnable;
import unnamed.ScrollRunnable;
import unnamed.ToolbarHost;
import unnamed.ViewGroupProvider;

/**
 * Implements the pager's page-change callbacks itself and is registered on the pager in
 * onViewCreated.
 */
public class ViewPagerFragment extends Fragment implements OnPageChangeListener,
        OnFilterChangedListener {

    /**
     * Reads the single actionBarOverlaySize attribute from the context's theme in pixels, or 0
     * when the theme does not define it. The TypedArray is recycled before the value is returned.
     */
    public static int getActionBarOverlaySize(Context res) {
        TypedArray sta = res.obtainStyledAttributes(new int[] {
            AttributeIds.actionBarOverlaySize});
        int r = sta.getDimensionPixelSize(0, 0);
        sta.recycle();
        return r;
    }

	/**
	 * Same as the six-argument overload with a page margin of 0.
	 */
	public static Runnable createScrollRunnable(View content, ViewPager pager,
			int currentPosition, boolean update, boolean animate) {
		return createScrollRunnable(content, pager, currentPosition, update, 0, animate);
	}
	
	public static Runnable createScrollRunnable(View content, ViewPager pager,
			int currentPosition, boolean update, int pageMargin, boolean animate) {

		return new ScrollRunnable(pager, pageMargin, content, update, currentPosition, animate);
	}
	protected final Runnable updateRunnable = new PageUpdateRunnable(this);
	/**
	 * -1 means no page has been chosen through setCurrentPosition or onPageSelected yet. Readers
	 * then fall back to the pager's own current item, and selectDefaultPage acts only while this
	 * is still negative.
	 */
	public int currentPosition = -1;
	/**
	 * Last state reported by onPageScrollStateChanged; onPageScrolled hides the action bar only
	 * while this is dragging.
	 */
	protected int scrollState = ViewPager.SCROLL_STATE_IDLE;
	protected OnPageChangeListener pageChangeListener = null;
	/**
	 * Configuration orientation captured in onActivityCreated; it is -1 until then, so
	 * getFragments2 returns the portrait list before that point.
	 */
	protected int orientation = -1;
	/**
	 * Page lists for the two orientations; landscapeFragments may be null, in which case fragments
	 * is used everywhere.
	 */
	protected ViewPagerFragment.FragmentData[] fragments, landscapeFragments;

    /**
     * When set, onActivityCreated opens on this class's page if no saved state names one, and
     * isCurrentFragment treats any instance of it as current.
     */
    protected Class<? extends Fragment> startFragmentClass;
    protected Fragment currentFragment = null, previousFragment = null;
    protected ViewPager pager;
    /**
     * Saved and restored under KEY_STATE, and reset to 0 when the view is destroyed.
     */
    protected int state = 0;
    protected FragmentEventListener fragmentListener = null;

    protected PagerTitleStrip titleStrip;

	protected FragmentProvider adapter;

    private PageTransformer pageTransformer = null;

    private boolean reverseDrawingOrder = false;

	public ViewPagerFragment() {
		super();
		// Lets the fragment contribute to the options menu; the invalidate calls in the page
		// callbacks then refresh it per page.
		setHasOptionsMenu(true);
	}

	/**
	 * Stores the transformer so that onViewCreated can apply it to a pager created later; if the
	 * pager already exists, it is applied at once.
	 */
	public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
		this.reverseDrawingOrder = reverseDrawingOrder;
		this.pageTransformer = transformer;
		if (this.pager != null) {
			pager.setPageTransformer(reverseDrawingOrder, transformer);
		}
	}

    /**
     * Only transition 1 is recognised; any other value leaves the current transformer as it is.
     */
    public void setPageTransition(int transition) {
        switch (transition) {
            case 1: {
                setPageTransformer(false, new PageTransformerImpl());
                break;
            }
        }
    }

    /**
     * Besides keeping the array, writes it into the arguments Bundle, creating one when absent, so
     * onCreate can rebuild it after the fragment is recreated. setArguments throws once the
     * fragment's state has been saved, so call this before that point.
     */
    public void setFragments(ViewPagerFragment.FragmentData... fragments) {
        this.fragments = fragments;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle(1);
        }
        args.putParcelableArray(
                ViewPagerFragment.KEY_ARG_FRAGMENTS, fragments);
        setArguments(args);
    }

	/**
	 * Same as setFragments for the landscape list; restoreFragments reads it only when the
	 * portrait list is also present under KEY_ARG_FRAGMENTS.
	 */
	public void setLandscapeFragments(ViewPagerFragment.FragmentData... fragments) {
		this.landscapeFragments = fragments;
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle(1);
        }
        args.putParcelableArray(
                ViewPagerFragment.KEY_ARG_LANDSCAPE_FRAGMENTS, fragments);
        setArguments(args);
	}

    public ViewPager getPager() {
        return pager;
    }

    public Runnable createScrollRunnable(View content, int currentPosition, boolean update, boolean animate) {
        return createScrollRunnable(content, pager, currentPosition, update, animate);
    }

    public Runnable createScrollRunnable(View content, int currentPosition, boolean update, int pageMargin, boolean animate) {
        return createScrollRunnable(content, pager, currentPosition, update, pageMargin, animate);
    }

    public int getTitleStripHeight() {
        return measureTitleStrip(pager);
    }

    /**
     * Tries the pager's first child and then its last as a PagerTitleStrip and returns its
     * measured height. Returns 0 for a null pager, a pager with no children, or no strip in either
     * spot. The height stays 0 until a layout pass has measured the strip.
     */
    public static int measureTitleStrip(ViewPager pager) {
        if (pager == null) {
            return 0;
        }

        View titleStrip = null;
        int pagerCount = pager.getChildCount();
        if (pagerCount != 0) {
            titleStrip = pager.getChildAt(0);
            if (!(titleStrip instanceof PagerTitleStrip)) {
                titleStrip = pager.getChildAt(pagerCount - 1);
            }
        }
        if (titleStrip instanceof PagerTitleStrip) {
            return titleStrip.getMeasuredHeight();
        }

        return 0;
    }

    /**
     * Returns false without moving when already on position 0. Otherwise it asks
     * setCurrentPosition for the page before, which may still ignore the request if the pager or
     * adapter is missing.
     */
    public boolean selectPreviousPage() {
        int position = getCurrentPosition();
        if (position == 0) return false;
        position--;
        setCurrentPosition(position);
        return true;
    }

	@Override
	public void onDestroyView() {
        // Clearing pager makes every position and lookup method treat the view as absent until
        // onViewCreated runs again.
        pager = null;
        state = 0;
		super.onDestroyView();
		adapter = null;
	}

    /**
     * Rebuilds both page lists from a Bundle that holds the portrait list. It returns false for
     * null or for a Bundle without that list, so onCreate can try the arguments next. A missing
     * landscape entry sets landscapeFragments to null.
     */
    public boolean restoreFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null || !savedInstanceState.containsKey(
                ViewPagerFragment.KEY_ARG_FRAGMENTS))
            return false;

        this.fragments = toFragmentData(savedInstanceState.getParcelableArray(
                ViewPagerFragment.KEY_ARG_FRAGMENTS));
        this.landscapeFragments = toFragmentData(savedInstanceState.getParcelableArray(
                ViewPagerFragment.KEY_ARG_LANDSCAPE_FRAGMENTS));
        return true;
    }

    /**
     * Copies into a FragmentData array; System.arraycopy throws ArrayStoreException if any element
     * is another Parcelable type. A null array gives null.
     */
    private static ViewPagerFragment.FragmentData[] toFragmentData(Parcelable[] array) {
        if (array == null) return null;
        ViewPagerFragment.FragmentData[] result = new ViewPagerFragment.FragmentData[array.length];
        System.arraycopy(array, 0, result, 0, array.length);
        return result;
    }

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        // Without a pager, nothing is restored or selected.
        if (this.pager == null) {
            super.onActivityCreated(savedInstanceState);
            return;
        }
		// Recorded before any index lookup, so getFragments2 picks the list for the current
		// orientation.
		this.orientation = getActivity().getResources().getConfiguration().orientation;
		if (savedInstanceState != null) {
			// Pager restore is switched off only when a landscape list exists and the saved
			// orientation differs from the current one. In that case the pages no longer line up
			// with the saved pager state. The cast requires the pager to be a MyViewPager.
			if (this.landscapeFragments != null) {
				int orientation = savedInstanceState.getInt(
				        ViewPagerFragment.KEY_ORIENTATION, -1);
				if (orientation != -1 && orientation != this.orientation) {
					MyViewPager mvp = (MyViewPager) this.pager;
					mvp.setRestoringInstanceState(false);
				}
			}
			this.state = savedInstanceState.getInt(
			        ViewPagerFragment.KEY_STATE);
		}
		super.onActivityCreated(savedInstanceState);
        // Refreshes the adapter so the page count matches the list for the current orientation;
        // setCurrentPosition checks positions against that count.
        if (adapter != null)
            adapter.notifyDataSetChanged();
		// Page choice runs in this order: the class saved in onSaveInstanceState, then
		// startFragmentClass, then getDefaultPosition. A saved class that is not found resolves to
		// 0 through getFragmentIndex(String).
		if (savedInstanceState != null) {
            String currentFragmentClassName = savedInstanceState.getString(
                    ViewPagerFragment.KEY_LAST_ACTIVE_FRAGMENT);
			if (currentFragmentClassName != null) {
                setCurrentPosition(getFragmentIndex(currentFragmentClassName));
            } else {
                selectDefaultPage();
            }
		} else if (this.startFragmentClass != null) {
            int index = getFragmentIndex(startFragmentClass);
            if (index >= 0) {
                setCurrentPosition(index);
            } else {
                selectDefaultPage();
            }
        } else {
            selectDefaultPage();
        }
	}

    /**
     * Loads the named class with the activity's class loader and looks it up in the current list.
     * An unknown class and a class not in the list both give 0, never -1.
     */
    protected int getFragmentIndex(String startFragmentName) {
        ClassLoader loader = getActivity().getClassLoader();
        try {
            Class<?> startFragmentClass = loader.loadClass(startFragmentName);
            int index = getFragmentIndex(startFragmentClass);
            return index >= 0 ? index : 0;
        } catch (ClassNotFoundException e) {
        }
        return 0;
    }



	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        ViewPagerFragment.FragmentData[] fragments = this.fragments;
        ViewPagerFragment.FragmentData[] landscapeFragments = this.landscapeFragments;
        ViewPager pager = this.pager;
		// Orientation and state are written even when there is no pager.
		outState.putInt(ViewPagerFragment.KEY_ORIENTATION, this.orientation);
		outState.putInt(ViewPagerFragment.KEY_STATE, this.state);
		if (pager == null) return;
        // Saves the canonical class name of the shown page, taken from the list matching the
        // orientation. The index is clamped to the last entry: with 3 pages and a pager item of 5,
        // entry 2 is saved.
        final ViewPagerFragment.FragmentData[] currentFragments = landscapeFragments != null
                && this.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? landscapeFragments
                : fragments;
		if (currentFragments != null) {
			outState.putString(
			        ViewPagerFragment.KEY_LAST_ACTIVE_FRAGMENT,
					currentFragments[Math.min(
					        currentFragments.length - 1,
					        pager.getCurrentItem())].fragmentClass
							.getCanonicalName());
		}
	}

    public boolean shouldRestoreInstanceState() {
        return true;
    }

    public int getDefaultPosition() {
		return 0;
	}

    /**
     * @param savedInstanceState
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The saved state is tried first and the arguments second, so a list passed through
        // setFragments survives recreation either way.
        if (!restoreFragments(savedInstanceState)) {
            restoreFragments(getArguments());
        }
        FragmentEvents.notifyFragmentReady(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.fragment_viewpager, container, false);
	}


    /**
     * @param savedInstanceState
     * @see android.support.v4.app.Fragment#onViewStateRestored(android.os.Bundle)
     */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Recomputes the options menu once the view state has been restored.
		getActivity().supportInvalidateOptionsMenu();
	}

    /**
     * @param view
     * @param savedInstanceState
     * @see android.support.v4.app.Fragment#onViewCreated(android.view.View,
     * android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout is expected to contain pager and pager_title_strip views. Without a pager,
        // the method returns before the adapter and listeners are set.
        ViewPager pager = (ViewPager) view.findViewById(ViewIds.pager);
        this.pager = pager;
        if (pager == null)
            return;
        this.titleStrip = (PagerTitleStrip) view.findViewById(ViewIds.pager_title_strip);

        // ensureAdapter may already attach the adapter; setAdapter below sets it again after the
        // restore flag has been applied.
        this.ensureAdapter();
        if (pager instanceof MyViewPager) {
            ((MyViewPager) pager).setRestoringInstanceState(
                    shouldRestoreInstanceState());
        }
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // Applies a transformer that was set before the view existed.
        if (this.pageTransformer != null)
        	pager.setPageTransformer(this.reverseDrawingOrder, this.pageTransformer);
        FragmentEvents.notifyFragmentViewReady(this, view);
    }

    /**
     * Does nothing once a position has been chosen, so an earlier selection is kept.
     */
    private void selectDefaultPage() {
        if (this.currentPosition < 0)
            setCurrentPosition(getDefaultPosition());
    }

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int position) {
		// The external listener is called first, before the fragment updates its own position and
		// the activity.
		if (this.pageChangeListener != null)
			this.pageChangeListener.onPageSelected(position);
		FragmentActivity activity = getActivity();
		// EffectManager.invalidateAll runs only on an actual change of page, not when the same
		// page is selected again.
		if (this.currentPosition != position) {
            this.currentPosition = position;
            EffectManager.invalidateAll();
        }
		// Any page selection shows the action bar again, undoing the hide done in onPageScrolled.
		if (activity instanceof ToolbarHost) {
			((ToolbarHost) activity).setActionBarVisible(true);
		}
		activity.supportInvalidateOptionsMenu();

        if (activity instanceof FoodListHost) {
            ((FoodListHost) activity).onFragmentChanged(this);
        }
	}

    public void onFragmentSelected(Fragment current) {

    }

    public void onFragmentSwitched(Fragment current, Fragment previous) {
        if (this.fragmentListener != null)
            this.fragmentListener.onFragmentReady(current);
    }

    /**
     * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
     */
	@Override
	public void onPageScrollStateChanged(int state) {
		if (this.pageChangeListener != null)
			this.pageChangeListener.onPageScrollStateChanged(state);
		this.scrollState = state;
		FragmentActivity activity = getActivity();
		// The menu is rebuilt only when scrolling settles, not on every intermediate state.
		if (activity != null && state == ViewPager.SCROLL_STATE_IDLE) {
			activity.supportInvalidateOptionsMenu();
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
	        int positionOffsetPixels) {
		if (this.pageChangeListener != null)
			this.pageChangeListener.onPageScrolled(position, positionOffset,
			        positionOffsetPixels);
		// Hides the action bar during a user drag once the page has moved more than a tenth of a
		// page either way. An offset of 0.05 keeps it visible and 0.2 hides it. Settling scrolls
		// never hide it.
		if (this.scrollState == ViewPager.SCROLL_STATE_DRAGGING
		        && (positionOffset > 0.1f || positionOffset < -0.1f)) {
			FragmentActivity activity = getActivity();
			if (activity instanceof ToolbarHost) {
				((ToolbarHost) activity).setActionBarVisible(false);
			}
		}
	}

    public void notifyPageChanged(int position) {
        if (this.adapter != null) {
            this.adapter.notifyPageChanged(position);
        }
    }

    /**
     * Reuses the adapter already on the pager and refreshes it, or else creates a FragmentProvider
     * for this fragment and attaches it. With no pager, the new adapter is only stored.
     */
    private FragmentProvider ensureAdapter() {
        ViewPager pager = this.pager;
        FragmentProvider adapter = null;
        if (pager != null && pager.getAdapter() != null) {
            adapter = (FragmentProvider) pager.getAdapter();
            adapter.notifyDataSetChanged();
        } else {
            adapter = new FragmentProvider(this);
            if (pager != null) {
                pager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        this.adapter = adapter;
        return adapter;
    }

    /**
     * Compares the fragment's index in the current list with currentPosition, or with the pager's
     * item while no position is set. Any instance whose class equals startFragmentClass also
     * counts as current, even with no pager.
     */
    public boolean isCurrentFragment(Fragment fragment, boolean invalidate) {
        ViewPager pager = this.pager;
        boolean equal = false;
        if (pager != null) {
            int m = getFragmentIndex(fragment.getClass());
            int currentPosition = this.currentPosition;
            if (currentPosition < 0) {
                equal = m == pager.getCurrentItem();
            } else {
                equal = m == currentPosition;
            }
        }
        Class<? extends Fragment> startFragmentClass = this.startFragmentClass;
        if (!equal && (startFragmentClass != null && startFragmentClass.equals(fragment.getClass()))) {
            equal = true;
        }
        return equal;
    }

    /**
     * Returns 0 when the pager or adapter is missing. Otherwise it returns the stored position, or
     * the pager's own item while that is still -1.
     */
    public int getCurrentPosition() {
        ViewPager pager = this.pager;
        int currentPosition = 0;
        if (pager != null) {
            FragmentProvider adapter = this.adapter;
            if (adapter != null) {
                currentPosition = this.currentPosition < 0
                        ? pager.getCurrentItem()
                        : this.currentPosition;
            }
        }
        return currentPosition;
    }

    /**
     * Uses the same position rule as getCurrentPosition, but returns null when the pager or
     * adapter is missing.
     */
    public Fragment getCurrentFragment() {
        ViewPager pager = this.pager;
        Fragment currentFragment = null;
        if (pager != null) {
            FragmentProvider adapter = this.adapter;
            if (adapter != null) {
                currentFragment = ((FragmentProvider) pager
                        .getAdapter())
                        .getFragment(this.currentPosition < 0
                                ? pager.getCurrentItem()
                                : this.currentPosition);
            }
        }
        return currentFragment;
    }

    /**
     * Null when there is no current fragment or when it does not implement ViewGroupProvider.
     */
    public ViewGroup getCurrentFragmentContainer() {
        Fragment fragment = getCurrentFragment();
        ViewGroup container = null;
        if (fragment != null) {
            container = fragment instanceof ViewGroupProvider
                    ? ((ViewGroupProvider) fragment).getContainer()
                    : null;
        }
        return container;
    }

    /**
     * Ignores the call without a pager or adapter, or for a negative position or one greater than
     * the adapter count. The field is stored before setCurrentItem, so onPageSelected sees no
     * change and skips EffectManager.invalidateAll. An IllegalStateException from the pager is
     * swallowed after the field has already been updated.
     */
    public void setCurrentPosition(int position) {
        ViewPager pager = this.pager;
        FragmentProvider adapter = this.adapter;
        if (pager == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (position < 0 || position > adapter.getCount()) {
            return;
        }
        this.currentPosition = position;
        try {
            pager.setCurrentItem(position);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Returns the landscape list only when one is set and the recorded orientation is landscape.
     */
    public ViewPagerFragment.FragmentData[] getFragments2() {
        return this.landscapeFragments != null
                && this.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? this.landscapeFragments
                : this.fragments;
    }

    /**
     * Walks up from a nested fragment to the ancestor whose parent is this fragment and returns
     * that ancestor's page index. Returns -1 if this fragment is not in the chain. A fragment
     * whose direct parent is this fragment is looked up itself.
     */
    public int getFragmentPosition(Fragment fragment) {
        Fragment fragment2 = fragment.getParentFragment();
        Fragment fragment3 = fragment;
        while (fragment2 != ViewPagerFragment.this) {
            if (fragment2 == null)
                return -1;
            fragment3 = fragment2;
            fragment2 = fragment2.getParentFragment();
        }
        fragment2 = fragment3;
        return getFragmentIndex(fragment2.getClass());
    }

    /**
     * Returns the first entry whose class is the given class or a subclass of it, or that
     * matchesFragment accepts. Returns -1 when nothing matches or no list is set. With a list [A,
     * B] where B extends A, looking up A returns 0.
     */
    public int getFragmentIndex(Class<?> fragment) {
        int n = 0;
        ViewPagerFragment.FragmentData[] fragments = getFragments2();
        if (fragments != null) {
            int mOrientation = this.orientation;
            for (FragmentData fd : fragments) {
                if (fragment.isAssignableFrom(fd.fragmentClass)
                        || matchesFragment(mOrientation, fd.fragmentClass, fragment))
                    return n;
                n++;
            }
        }
        return -1;
    }

    /**
     * Returns false here, so only the subclass test in getFragmentIndex applies unless a subclass
     * overrides this.
     */
    public boolean matchesFragment(int orientation, Class<?> received, Class<?> required) {
        return false;
    }

    public int getFragmentCount() {
        ViewPagerFragment.FragmentData[] fragmentDatas = getFragments2();
        return fragmentDatas == null ? 0 : fragmentDatas.length;
    }

    /**
     * Describes one page: the fragment class, plus a title given either as a string resource or as
     * text read from a Parcel.
     */
    public static class FragmentData implements Parcelable {

        public static final Creator<FragmentData> CREATOR = new FragmentDataCreator();

        public Class<? extends Fragment> fragmentClass;
        private final int titleResId;

        private final CharSequence title;

        /**
         * The title text stays null, so getTitle falls back to the resource id.
         */
        public FragmentData(Class<? extends Fragment> fragmentClass, int titleResId) {
            this.fragmentClass = fragmentClass;
            this.titleResId = titleResId;
            title = null;
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them: class name, title,
         * resource id. If the class cannot be found, fragmentClass stays null.
         */
        public FragmentData(Parcel in) {
            String cName = in.readString();
            try {
                fragmentClass = Class.forName(cName).asSubclass(Fragment.class);
            } catch (ClassNotFoundException e) {
            }
            title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            titleResId = in.readInt();
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Class.forName in the Parcel constructor needs the binary name, so getName is written
            // here rather than the canonical name.
            dest.writeString(fragmentClass.getName());
            TextUtils.writeToParcel(title, dest, flags);
            dest.writeInt(titleResId);
        }

        /**
         * context.getString needs a valid resource id whenever no title text is set.
         */
        public CharSequence getTitle(Context context) {
            return title != null ? title : context.getString(titleResId);
        }

    }

    /**
     * Keys shared by the arguments Bundle and the saved-state Bundle.
     */
    protected static final String
            KEY_ORIENTATION = "com.example.base/orientation",
            KEY_STATE = "com.example.base/state",
            KEY_LAST_ACTIVE_FRAGMENT = "com.example.base/last_active_fragment",
            KEY_ARG_LANDSCAPE_FRAGMENTS
                    = "com.example.base/view_pager_fragments_landscape",
            KEY_ARG_FRAGMENTS = "com.example.base/view_pager_fragments";

}
