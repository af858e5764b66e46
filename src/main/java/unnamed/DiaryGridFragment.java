/*
 * Shows diary entries in a grid fed by a cursor loader, next to a details pane holding either one
 * entry or a summary of a set of entries. showEntry and showEntries decide what to display, slide
 * the pane in through showDetails and swap the fragment inside it, while hideDetails slides it out
 * and removes that fragment when the animation ends. Pane and header icon animations record their
 * phase in detailsAnimState and headerAnimState, which the end-action runnables and the gesture
 * listener read and reset. View references are set in onActivityCreated and cleared in
 * onDestroyView, so methods null-check them.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.widgets.CircleButton;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.widgets.TwoWayGridView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Set;

/**
 * Class for showing the diary grid screen.
 * 
 */
public class DiaryGridFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks, ActionButtonHolder, CountProvider {
	/**
	 * Has no cursor until the loader delivers one through swapCursor.
	 */
	protected @Nullable DiaryGridAdapter adapter;
    private @Nullable TwoWayGridView entryGrid;
	/**
	 * Adapter position shown in the pane: -1 means none, -2 means a multi-entry summary; saved and
	 * restored with choiceId.
	 */
	protected int choicePosition = -1;
	private long choiceId = -1;
	protected @Nullable FrameLayout detailsLayout;
	/**
	 * True when the layout has a details frame; when false, requests to show entries only hide the
	 * pane.
	 */
	private boolean detailsShown;
	private @Nullable View headerIcons;
	// 0: Not animating, 1: fade in, 2: fade out
	protected int headerAnimState = 0;
	/**
	 * Same coding for the details pane: 1 while sliding in, 2 while sliding out; end actions reset
	 * it only if their animation was not replaced.
	 */
	protected int detailsAnimState = 0;
	/**
	 * Pane offset after the last drag step, written by DetailsGestureListener as the base for the
	 * next step.
	 */
	float dragStartOffset = 0;
	float dragStartY = 0;
	private @Nullable CircleButton addButton = null;
	
	@Override
	public void onLoadFinished(Loader loader, @NonNull Object data) {
		// The raw Loader type delivers the cursor as Object, hence the cast.
		loadEntries(loader, (Cursor)data);
	}

	@Override
	public int getCount() {
		return 1;
	}
	
    @Override
    public String getCacheKey() {
    	return "Diary Grid Screen";
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
    }
    
    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diary_grid, container, false);
    }

    @Override
    public void onDestroyView() {
    	// Dropping these lets the destroyed hierarchy be freed; methods using them return early on
    	// null.
    	entryGrid = null;
    	headerIcons = null;
    	detailsLayout = null;
    	addButton = null;
    	super.onDestroyView();
    }
	
    @SuppressLint("NewApi")
	protected void hideHeaderIcons(long startDelay) {
		View icons = headerIcons;
		if (icons != null) {
			// Without alpha animation on older releases the icons are simply hidden.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Skips icons already transparent or already fading out, so repeated calls do not
				// restart the fade.
				if (icons.getAlpha() != 0 && headerAnimState != 2) {
					icons.clearAnimation();
					headerAnimState = 2;
					ViewPropertyAnimator anim = icons.animate();
					if (anim != null)
						anim.setStartDelay(startDelay).setDuration(600).alpha(0);
				}
			} else {
				icons.setVisibility(View.GONE);
			}
		}
	}

    @SuppressLint("NewApi")
	protected void showHeaderIcons() {
		View icons = headerIcons;
		if (icons != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Fades in only when not nearly opaque and not already fading in; HeaderFadeInEnd
				// then resets the state and starts a fade-out delayed by one second.
				if (icons.getAlpha() < 0.99f && headerAnimState != 1) {
					icons.clearAnimation();
					headerAnimState = 1;
					ViewPropertyAnimator anim = icons.animate();
					if (anim != null)
						anim.setStartDelay(0).setDuration(500).alpha(1.0f).withEndAction(new HeaderFadeInEnd(this)).start();
				}
			} else {
				icons.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	@SuppressLint("NewApi")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
		View view = getView();
		if (view != null) {
			headerIcons = view.findViewById(R.id.header_icons);
			// The icons start visible and fade out after 2.5 seconds.
			hideHeaderIcons(2500L);
	        TwoWayGridView diaryGrid = (TwoWayGridView)view.findViewById(R.id.grid);
	        entryGrid = diaryGrid;
	        diaryGrid.setOnScrollListener(new GridScrollListener(this));
	
	        diaryGrid.setSelectMode(1);
	        diaryGrid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
	        diaryGrid.setDrawLineAfterRows(new int[] { 1, 4, 5, 6 });
	        
	        addAdViews(ProRestrictions.getAdViewsForGrid(activity, diaryGrid));
	        // Loader 0 reports to onLoadFinished; the adapter starts without a cursor and receives
	        // it later.
	        getLoaderManager().initLoader(0, null, this);
	        DiaryGridAdapter gridAdapter = new DiaryGridAdapter(activity, null);
	        adapter = gridAdapter;
	        gridAdapter.setCheckable(true);
	        diaryGrid.setAdapter(gridAdapter);
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	        	diaryGrid.setMultiChoiceModeListener(new DiaryEntryActionModeCallback(this, gridAdapter));
			
	        FrameLayout detailsView = (FrameLayout)view.findViewById(R.id.details);
	        detailsLayout = detailsView;
	        // On a fresh start the pane begins hidden, transparent and pushed down by its height,
	        // the state showDetails animates from.
	        if (savedInstanceState == null) {
	        	detailsView.setVisibility(View.GONE);
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        		detailsView.setAlpha(0f);
	        		detailsView.setTranslationY(detailsView.getHeight());
	        	}
	        }
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Children appear and disappear without animation, and the layout changes they
				// cause run without delay.
				LayoutTransition hideLayoutTransition = new LayoutTransition();
		        hideLayoutTransition.setAnimator(LayoutTransition.APPEARING, null);
		        hideLayoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
		        hideLayoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
		        hideLayoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
				detailsView.setLayoutTransition(hideLayoutTransition);
			}
	        
	        detailsShown = detailsView != null;
	        GestureDetector detector = new GestureDetector(getActivity(), new DetailsGestureListener(this));
	        if (detailsView != null) {
	        	detailsView.setOnTouchListener(new DetailsTouchListener(this, detector, detailsView));
	        }
	        
	        // Keys match those written in onSaveInstanceState; the restored choice refills the
	        // pane when it is visible.
	        if (savedInstanceState != null) {
	        	choicePosition = savedInstanceState.getInt("curChoicePosition", -1);
	        	choiceId = savedInstanceState.getLong("curChoice", -1L);
	        }
	        if (detailsShown && detailsView != null && detailsView.getVisibility() == View.VISIBLE)
	        	showEntry(choicePosition, choiceId);
	        
	        // Index 0 is the only action button.
	        addButton = ActionButtonHelper.inflateButtonFromStub(this, 0, R.id.add_diary_entry_button_stub, null, new AddEntryClickListener2(this));
	        
	        // The first time this screen is shown in portrait mode, show a toast to guide the user to the list view
	        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            	Settings s = Settings.getInstance2(activity);
            	if (!s.isDiaryListEverEnabledInPortrait()) {
            		Toast.makeText(activity, R.string.toast_view_as_list_using_menu, Toast.LENGTH_LONG).show();
            		s.setDiaryListEverEnabledInPortrait();
            	}
			}
		}
    }
    
    @Override
	public @Nullable ViewGroup getContainer() {
		return entryGrid;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoicePosition", choicePosition);
		outState.putLong("curChoice", choiceId);
	}

    @SuppressLint("NewApi")
	void showEntries(@NonNull Set<Long> ids) {
    	// Show entry details
    	choicePosition = -2;
    	choiceId = -1;
    	if (!detailsShown) {
    		hideDetails();
    		return;
    	}
    	// Read before showDetails changes the pane, to decide whether the fragment swap fades.
    	boolean showingDetailsAlready = isDetailsShown();
    	showDetails();
    	long totalBloodsugar = 0;
    	long totalBloodsugarSquared = 0;
    	int countBloodsugar = 0;
    	float totalInsulinInjected = 0;
    	float totalInsulinBasis = 0;
    	float totalInsulinCorrection = 0;
    	float averageBloodsugar = 0;
    	float bloodsugarStdDeviation;
    	for (Long id : ids) {
			DiaryEntry entry = DiaryEntry.getEntryById(getActivity(), id.longValue());
			if (entry != null) {
				if (entry.hasBloodSugar()) {
					int bloodsugar = entry.getBloodSugar();
					totalBloodsugar += bloodsugar;
					// Keeping sums of values and of squares gives mean and standard deviation in
					// one pass; widening to long before multiplying keeps large readings from
					// overflowing int.
					totalBloodsugarSquared += (long)bloodsugar * (long)bloodsugar;
					countBloodsugar++;
				}
				if (entry.hasBolus())
					totalInsulinInjected += entry.getBolus();
				if (entry.hasPumpBolus())
					totalInsulinInjected += entry.getPumpBolus(); 
				if (entry.hasCorrection())
					totalInsulinCorrection += entry.getCorrection();
				if (entry.hasPumpCorrection())
					totalInsulinCorrection += entry.getPumpCorrection();
				if (entry.hasBasal())
					totalInsulinBasis += entry.getBasal();
			}
    	}
    	// The mean stays 0 without readings; e.g. readings 100 and 140 give sum 240, squares
    	// 29600, mean 120.
    	if (countBloodsugar > 0)
    		averageBloodsugar = (float)totalBloodsugar / (float)countBloodsugar;
    	bloodsugarStdDeviation = InsulinCurveCalculator.stdDeviation(countBloodsugar, totalBloodsugar, totalBloodsugarSquared);
    	FragmentActivity activity = getActivity();
    	Resources res = getResources();
		ExtUnitFormat fmt = new ExtUnitFormat(activity);
		ExtUnitFormat fmtHtml = new ExtUnitFormat(activity, EnumSet.of(FormatFlag.HTML_TAGS));
		// The summary is HTML, with "<br />" before the insulin line; one reading prints its
		// value, several print the truncated mean with the deviation as error.
		String text = String.format(res.getQuantityString(R.plurals.measurements, countBloodsugar), countBloodsugar);
		if (countBloodsugar > 0)
			text += ", " + res.getString(R.string.bloodsugar) + ": " + (countBloodsugar == 1 ? fmt.formatBloodsugarValue(averageBloodsugar) : fmtHtml.formatIntWithError((int)averageBloodsugar, bloodsugarStdDeviation));
		// The bolus total includes correction, which is also passed on its own; which of three
		// strings is used depends on which totals are positive.
		float totalInsulin = totalInsulinInjected + totalInsulinCorrection;
		if (totalInsulin > 0 || totalInsulinBasis > 0) {
			text += "<br />";
			if (totalInsulin > 0 && totalInsulinBasis > 0)
				text += res.getString(R.string.injected_insulin_bolus_incl_correction_and_basis, fmt.formatInsulin(totalInsulin),
						fmt.formatInsulin(totalInsulinCorrection), fmt.formatInsulin(totalInsulinBasis));
			else if (totalInsulin > 0)
				text += res.getString(R.string.injected_insulin_bolus_incl_correction, fmt.formatInsulin(totalInsulin),
						fmt.formatInsulin(totalInsulinCorrection));
			else if (totalInsulinBasis > 0)
				text += res.getString(R.string.injected_insulin_basis, fmt.formatInsulin(totalInsulinBasis));
		}
		Calendar selectedDate = Calendar.getInstance();
		Fragment fragment = getFragmentManager().findFragmentById(R.id.details);
    	EntryDetailsFragment detailsFragment = fragment instanceof EntryDetailsFragment ? (EntryDetailsFragment)fragment : null;
    	// Ids are copied in the set's iteration order, so the same ids in another order count as a
    	// change and rebuild the fragment.
    	long[] newIds = new long[ids.size()];
    	int i = 0;
    	for (Long l : ids)
    		newIds[i++] = l;
		if (detailsFragment == null || !Arrays.equals(detailsFragment.getEntryIds(), newIds)) {
			EntryDetailsFragment newFragment = EntryDetailsFragment.newInstance(ids, selectedDate, text);
	        FragmentTransaction transaction = getFragmentManager().beginTransaction();
	    	transaction.replace(R.id.details, newFragment);
	    	// Only a pane that was already showing fades its content; one sliding in gets no extra
	    	// transition.
	    	if (showingDetailsAlready)
	    		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        transaction.commit();
		}
	}

	@SuppressLint("NewApi")
	void hideDetails() {
		View root = getView();
    	if (root == null)
    		return;
    	final View details = root.findViewById(R.id.details);
    	if (details == null)
    		return;
        // Animates only when the pane is at least partly on screen; otherwise it is hidden at once
        // and its fragment removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && details.getVisibility() == View.VISIBLE && (details.getAlpha() > 0 || details.getTranslationY() < details.getHeight())) {
        	if (detailsAnimState != 2) {
        		detailsAnimState = 2;
        		// Duration scales with how much of the pane shows, using alpha when unmoved or
        		// larger; e.g. height 400, offset 200, alpha 0.67 give 0.5, replaced by 0.67, so
        		// about 200 ms.
        		float visibleFraction = Math.min(1.0f, ((float)details.getHeight() - details.getTranslationY()) / (float)details.getHeight());
        		if (visibleFraction > 0.99f || visibleFraction < details.getAlpha())
        			visibleFraction = details.getAlpha();
        		ViewPropertyAnimator anim = details.animate();
        		if (anim != null) {
        			// HideDetailsEnd completes the hide only if the state is still 2 when the
        			// animation ends.
        			anim.setDuration((long)(visibleFraction * 300)).alpha(0).translationY(details.getHeight()).withEndAction(new HideDetailsEnd(this, details));
        		}
        	}
        } else {
        	details.setVisibility(View.GONE);
        	Fragment fragment = getFragmentManager().findFragmentById(R.id.details);
	        if (fragment != null)
	        	getFragmentManager().beginTransaction().remove(fragment).commit();
        }
	}

	@SuppressLint("NewApi")
	boolean isDetailsShown() {
		View root = getView();
		if (root == null)
			return false;
		View details = root.findViewById(R.id.details);
		if (details == null)
			return false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        // A pane sliding in counts as shown.
	        return detailsAnimState == 1 || details.getVisibility() == View.VISIBLE;
		} else {
	        return details.getVisibility() == View.VISIBLE;
		}
	}

	@SuppressLint("NewApi")
	void showDetails() {
		View root = getView();
    	if (root == null)
    		return;
    	View details = root.findViewById(R.id.details);
    	if (details == null)
    		return;
        // Animates unless the pane is already fully visible in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && (details.getVisibility() == View.GONE || details.getAlpha() < 1 || details.getTranslationY() > 0)) {
        	if (detailsAnimState != 1) {
        		detailsAnimState = 1;
        		details.setVisibility(View.VISIBLE);
        		// Duration scales with remaining travel, or with missing alpha when fully below;
        		// height 400, offset 100 give 75 ms, offset 400 with alpha 0 gives 300 ms.
        		float translateFraction = Math.min(1.0f, details.getTranslationY() / (float)details.getHeight());
        		if (translateFraction > 0.99f)
        			translateFraction = 1.0f - details.getAlpha();
        		ViewPropertyAnimator anim = details.animate();
        		if (anim != null)
        			anim.setDuration((long)(translateFraction * 300)).alpha(1.0f).translationY(0).withEndAction(new ShowDetailsEnd(this));
        	}
        } else {
        	details.setVisibility(View.VISIBLE);
        }
	}

	@SuppressLint("NewApi")
    void showEntry(int pagerPosition, long id) {
    	DiaryGridAdapter gridAdapter = adapter;
    	if (gridAdapter == null)
    		return;
		TwoWayGridView diaryGrid = entryGrid;
		if (diaryGrid == null)
			return;
    	// The caller's pager position is mapped to an adapter position; reselecting the entry
    	// already shown does nothing.
    	int position = gridAdapter.getPosition(pagerPosition);
    	if (choicePosition == position)
    		return;
    	choicePosition = position;
    	choiceId = id;
    	// The choice is recorded even when the pane is only hidden.
    	if (!detailsShown || id < 0) {
    		hideDetails();
    		return;
    	}
    	boolean showingDetailsAlready = isDetailsShown();
    	showDetails();
    	diaryGrid.setSelection(position);
		diaryGrid.setItemChecked(position, true);
		Fragment fragment = getFragmentManager().findFragmentById(R.id.details);
    	DiaryEntryDetailsFragment detailsFragment = fragment instanceof DiaryEntryDetailsFragment ? (DiaryEntryDetailsFragment)fragment : null;
		// The fragment is replaced only when it does not already show this id.
		if (detailsFragment == null || detailsFragment.getIndex() != id) {
			DiaryEntryDetailsFragment newFragment = DiaryEntryDetailsFragment.newInstance(id);
	        FragmentTransaction transaction = getFragmentManager().beginTransaction().replace(R.id.details, newFragment);
	    	if (showingDetailsAlready)
	    		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        transaction.commit();
		}
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, @NonNull String key) {
		if (adapter != null) {
	        // Only unit changes alter how cells render, so other keys are ignored.
	        if (key.equals("default_bloodsugar_unit") || key.equals("default_carbohydrates_unit"))
	        	adapter.notifyDataSetChanged();
        }
	}
	
	@Override
    public @Nullable Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns rows where at least one listed column has a value, oldest first.
		return new CursorLoader(getActivity(), DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns, "bloodsugar NOT NULL OR bolus NOT NULL OR correction NOT NULL OR basal NOT NULL OR carbohydrates_high_gi NOT NULL OR carbohydrates_medium_gi NOT NULL OR carbohydrates_low_gi NOT NULL OR comment NOT NULL", null, "time ASC");
    }
    
    public void loadEntries(Loader<Cursor> loader, @NonNull Cursor entries) {
    	if (adapter != null)
            adapter.swapCursor(entries);
        TwoWayGridView diaryGrid = entryGrid;
        if (diaryGrid != null)
        	diaryGrid.setSelection(Integer.MAX_VALUE);
    }
    
    @Override
    public void onLoaderReset(Loader loader) {
    	if (adapter != null)
    		adapter.swapCursor(null);
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	Fragment parent = getParentFragment();
    	// Inside a ViewPagerFragment only the page in view adds its items; elsewhere they are
    	// always added.
    	if (!(parent instanceof ViewPagerFragment) || ((ViewPagerFragment)parent).isCurrentFragment(this, true))
    		inflater.inflate(R.menu.diary_grid, menu);
    }
    
    @Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Menu add items appear only while the floating add button is hidden.
		MainActivity.setAddButtonsVisible(menu, !isButtonVisible(0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shared items are handled first; the list-view item stores the choice for the current
		// configuration and has the activity replace this screen.
		if (MainActivity.handleDefaultOptionsItem(item, getActivity(), this, this))
			return true;
		switch (item.getItemId()) {
		case R.id.action_show_diary_as_list:
	        MainActivity activity = (MainActivity)getActivity();
	        if (activity != null) {
	        	Settings.getInstance2(getActivity()).setDiaryGridEnabled(getResources().getConfiguration(), false);
	        	activity.updateNavigationFragment();
	        	return true;
	        }
	        break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public int getButtonCount() {
		return 1;
	}

	@Override
	public int getButtonFlags(int button) {
		return 1;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean isButtonVisible(int button) {
		// Every index reports the swipe-out state of the single add button.
		return SwipeOutHandler.isShowing(addButton);
	}

	@Override
	public @Nullable CircleButton getActionButton(int button) {
		return button == 0 ? addButton : null;
	}

	@Override
	public @Nullable CharSequence getButtonTitle(int button) {
		return button == 0 ? getText(R.string.action_add_diary_entry) : null;
	}
}
