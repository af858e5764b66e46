/*
 * Keeps the foods of one diary entry's meal in an in-memory list, shows them as a table with one
 * row per food and a carbohydrate total, and lets the user add, edit, remove or replace them.
 * Every change to the list goes through rebuildRows, which redraws the table. Changes made by the
 * user also go through notifyFoodsChanged, which hands a copy of the list to a parent
 * EditDiaryEntryFragment2 and refreshes the favorite toggle. The portion dialog's type, row index
 * and food id are kept in fields, so a dialog that was showing can be saved with the instance
 * state and built again from them. Content observers are registered in onResume and removed in
 * onPause. The three action buttons are reported to ActionButtonHolder under indices 0 to 2.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bralatia.base.activities.SelectFoodActivity;
import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.food.Meal;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.base.widgets.CircleButton;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.FavoriteMeal;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.fragments.FoodDetailsFragment;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The meal page of the diary entry editor: the foods of the entry with their
 * portions and carbohydrates. Foods are added with the add button (the food
 * picker), from the recently eaten foods, from the favorite foods and meals,
 * or by typing their name.
 */
public class EditMealFragment extends Fragment implements ActionButtonHolder, ViewGroupProvider
{
	/** Dialog types of the portion dialog */
	private static final int DIALOG_NONE = 0;
	/**
	 * Adding a food uses row index -1, because the food is appended rather than placed at an
	 * existing row.
	 */
	private static final int DIALOG_ADD_FOOD = 1;
	/**
	 * Editing a food keeps the row index of that food in shownDialogIndex, so the confirmed
	 * portion replaces the same row.
	 */
	private static final int DIALOG_EDIT_FOOD = 2;

	/** Menu item id of the "favored meal" toggle in the favorites menu */
	private static final int MENU_TOGGLE_FAVORITE = -2147483647;

	/** Tries to scroll to a row that is not laid out yet */
	private static final int MAX_SCROLL_ATTEMPTS = 10;

	/**
	 * The three action buttons are cleared in onDestroyView and returned by getActionButton for
	 * indices 0, 1 and 2, in this order.
	 */
	CircleButton addTabButton;
	CircleButton recentTabButton;
	CircleButton favoritesTabButton;

	/**
	 * The single source of the table rows: row i of foodsTable shows foods.get(i). Several methods
	 * replace this list with a new copy rather than changing it in place.
	 */
	private ArrayList<FoodAmount> foods = new ArrayList<>();
	private TableLayout foodsTable;
	private TextView summaryView;

	/**
	 * At most one portion dialog is held at a time; showPortionDialog dismisses the previous one
	 * before it stores a new one.
	 */
	private PortionEditDialog dialog;
	/**
	 * These three values describe the showing dialog for onSaveInstanceState; resetDialogState
	 * sets them back to none, -1 and -1.
	 */
	private int shownDialogType = DIALOG_NONE;
	private int shownDialogIndex = -1;
	private long shownDialogFoodId = -1L;

	/**
	 * Runs the content observer callbacks and the refresh posted in onResume.
	 */
	private final Handler handler = new Handler();
	/**
	 * Not null only between onResume and onPause, while it is registered.
	 */
	private FoodContentObserver contentObserver;

	// ---- accessors of the listeners ----

	static void access$2600( EditMealFragment fragment, int row, int offset )
	{
		// Scrolling starts with attempt 0, so the full number of retries is available.
		fragment.scrollToRow( row, offset, 0 );
	}

	static void access$2700( EditMealFragment fragment, int row, int offset, int attempt )
	{
		// The caller passes the attempt number, so retries can stop at MAX_SCROLL_ATTEMPTS.
		fragment.scrollToRow( row, offset, attempt );
	}

	static void access$2800( EditMealFragment fragment, int dialogType, int index, long foodId, Bundle dialogState )
	{
		fragment.restoreDialog( dialogType, index, foodId, dialogState );
	}

	static void access$2900( EditMealFragment fragment, Context context, CharSequence name )
	{
		fragment.addFoodByName( context, name );
	}

	static void access$3000( EditMealFragment fragment, LayoutInflater inflater, ArrayList<FoodAmount> foods )
	{
		fragment.setFoods( inflater, foods );
	}

	static void access$3200( EditMealFragment fragment, FavoriteMeal meal )
	{
		fragment.askReplaceFoods( meal );
	}

	static void access$3400( EditMealFragment fragment, FavoriteMeal meal )
	{
		fragment.replaceFoods( meal );
	}

	// ---- life cycle ----

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return inflater.inflate( R.layout.fragment_edit_meal, container, false );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		this.foodsTable = (TableLayout) view.findViewById( R.id.foods_table );
		this.summaryView = (TextView) view.findViewById( R.id.meal_summary );

		final EditText nameInput = (EditText) view.findViewById( R.id.food_name_input );
		// Text typed into the name field is handled both when an editor action fires and when the
		// field loses focus.
		nameInput.setOnEditorActionListener( new EditorActionListener( this ) );
		nameInput.setOnFocusChangeListener( new FocusLossListener( this, nameInput ) );

		view.findViewById( R.id.favorite_meal_toggle ).setOnClickListener( new FavorMealsClickListener( this ) );

		// the rows and buttons are set up once the view is attached
		view.post( new FoodListLoader( this, savedInstanceState, view ) );
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// If the fragment is not attached to an activity, nothing is registered and
		// contentObserver stays null, so onPause has nothing to remove.
		final FragmentActivity activity = getActivity();
		if ( activity != null )
		{
			this.contentObserver = new FoodContentObserver( this, this.handler );
			final ContentResolver resolver = activity.getContentResolver();
			// Both registrations pass true, so changes to URIs below the statistics URI and below
			// the favorite-meal URI are reported as well.
			resolver.registerContentObserver( getFoodUris( activity ).getStatisticsUri(), true, this.contentObserver );
			resolver.registerContentObserver( FavoriteMeals.contentUri, true, this.contentObserver );
			// Refreshes once on resume, because changes made while the fragment was paused were
			// not observed.
			this.handler.post( new FragmentRefreshTask( this ) );
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		final FragmentActivity activity = getActivity();
		if ( activity != null && this.contentObserver != null )
		{
			activity.getContentResolver().unregisterContentObserver( this.contentObserver );
		}
		// Cleared even when there was no activity, so a second onPause never unregisters the same
		// observer twice.
		this.contentObserver = null;
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// The restore path reads the list back from the "food_list" key; setFoods copies it, and a
		// null value there means the parent editor's foods are used instead.
		outState.putParcelableArrayList( "food_list", this.foods );
		outState.putInt( "shown_dialog_type", this.shownDialogType );
		outState.putInt( "shown_dialog_associated_food_list_index", this.shownDialogIndex );
		outState.putLong( "shown_dialog_associated_food_id", this.shownDialogFoodId );
		// The dialog's own state is saved only while it is showing; restoreDialog can rebuild the
		// dialog without it, using the stored type, index and food id.
		if ( this.dialog != null && this.dialog.isShowing() )
		{
			outState.putBundle( "dialog_state", this.dialog.onSaveInstanceState() );
		}
	}

	@Override
	public void onDestroyView()
	{
		if ( this.dialog != null )
		{
			// The dismiss listener is removed first, so dismissing here does not run the
			// fragment's dismiss handling. The shown-dialog type, index and food id are left as
			// they are.
			this.dialog.setOnDismissListener( null );
			this.dialog.dismiss();
			this.dialog = null;
		}
		this.addTabButton = null;
		this.recentTabButton = null;
		this.favoritesTabButton = null;
		this.foodsTable = null;
		this.summaryView = null;
		super.onDestroyView();
	}

	// ---- the foods ----

	public List<FoodAmount> getMealFoods()
	{
		// Returns the live list rather than a copy; a caller that changes it bypasses rebuildRows
		// and notifyFoodsChanged.
		return this.foods;
	}

	public boolean hasFoods()
	{
		return !this.foods.isEmpty();
	}

	/** The details page, when the editor shows it inside this page */
	public FoodDetailsFragment getFoodDetailsFragment()
	{
		if ( !isAdded() )
		{
			return null;
		}
		// Only the child fragments of this fragment are searched; the first FoodDetailsFragment
		// found is returned.
		final List<Fragment> children = getChildFragmentManager().getFragments();
		if ( children != null )
		{
			for ( Fragment child : children )
			{
				if ( child instanceof FoodDetailsFragment )
				{
					return (FoodDetailsFragment) child;
				}
			}
		}
		return null;
	}

	/** Removes all foods; the editor already knows */
	public void clearFoods()
	{
		this.foods.clear();
		// notifyFoodsChanged is not called here, so the parent editor is not told about the
		// change.
		rebuildRows();
	}

	public void addFood( FullFoodData food, double grams )
	{
		// Writing the test as !(grams > 0.0) also rejects NaN as well as zero and negative
		// amounts.
		if ( food == null || !( grams > 0.0 ) )
		{
			return;
		}
		this.foods.add( new FoodAmount( food, grams ) );
		rebuildRows();
		notifyFoodsChanged();
		// The new food is always the last row, so the list scrolls to that row.
		scrollToRow( this.foods.size() - 1, 0, 0 );
	}

	public void updateFoodAmount( int index, FullFoodData food, double grams )
	{
		// An index outside the list, such as the -1 of an add dialog, falls back to appending
		// through addFood.
		if ( index < 0 || index >= this.foods.size() )
		{
			addFood( food, grams );
			return;
		}
		// A portion of 0 g or less, a NaN portion or a null food removes the row. For example,
		// index 2 with 0 g drops the third food, and the later rows move up by one.
		if ( grams > 0.0 && food != null )
		{
			this.foods.set( index, new FoodAmount( food, grams ) );
		}
		else
		{
			this.foods.remove( index );
		}
		rebuildRows();
		notifyFoodsChanged();
	}

	/** Asks for the portion of a food and adds it */
	public void editFoodById( long foodId )
	{
		final Context context = getActivity();
		if ( context == null )
		{
			return;
		}
		// The food is looked up in the food database currently chosen in the settings; an id that
		// is not found opens no dialog.
		final FullFoodData food = FullFoodData.loadById( context, foodId, getFoodUris( context ) );
		if ( food != null )
		{
			showPortionDialog( DIALOG_ADD_FOOD, -1, food, PortionDefaults.getDefaultAmount( context ), null );
		}
	}

	private void setFoods( LayoutInflater inflater, ArrayList<FoodAmount> foods )
	{
		// A null list means nothing was saved, so the foods are copied from a parent
		// EditDiaryEntryFragment2 when there is one. Otherwise the list starts empty.
		if ( foods == null )
		{
			final Fragment parent = getParentFragment();
			if ( parent instanceof EditDiaryEntryFragment2 )
			{
				final List<FoodAmount> entryFoods = ( (EditDiaryEntryFragment2) parent ).getFoods();
				this.foods = entryFoods == null ? new ArrayList<FoodAmount>() : new ArrayList<>( entryFoods );
			}
			else
			{
				this.foods = new ArrayList<>();
			}
		}
		else
		{
			this.foods = new ArrayList<>( foods );
		}
		// The parent is not notified here, because the list either came from the parent or from
		// saved state.
		rebuildRows();
	}

	/** Tells the editor the foods of the meal changed */
	private void notifyFoodsChanged()
	{
		final Fragment parent = getParentFragment();
		// An empty meal is passed to the parent as null; a non-empty one is passed as a copy, so
		// the parent and this fragment never share one list.
		if ( parent instanceof EditDiaryEntryFragment2 )
		{
			( (EditDiaryEntryFragment2) parent ).updateFoods( this.foods.isEmpty() ? null : new ArrayList<>( this.foods ), true, this );
		}
		updateFavoriteButtonState();
	}

	private void rebuildRows()
	{
		final Context context = getActivity();
		final TableLayout table = this.foodsTable;
		if ( context == null || table == null )
		{
			return;
		}
		// All rows are rebuilt from scratch each time, which keeps table child i in step with
		// foods.get(i).
		table.removeAllViews();
		final FoodUris foodUris = getFoodUris( context );
		final UnitFormatter formatter = new UnitFormatter( context );
		double totalCarbs = 0.0;
		for ( FoodAmount amount : this.foods )
		{
			final TableRow row = new TableRow( context );

			final TextView name = new TextView( context );
			name.setText( amount.describe( context, foodUris, formatter ) );
			name.setPadding( 8, 8, 8, 8 );
			row.addView( name );

			// A food whose data cannot be loaded gets an empty carbohydrate cell and adds nothing
			// to the total.
			final FoodData food = amount.getFoodData( context, foodUris );
			final TextView carbs = new TextView( context );
			if ( food != null )
			{
				final double foodCarbs = food.getCarbohydratesFor( amount.getGrams() );
				// For example, foods with 12.5 g and 30 g of carbohydrates give a total of 42.5 g.
				totalCarbs += foodCarbs;
				carbs.setText( formatter.formatCarbohydrates( foodCarbs, CarbohydratesUnit.WEIGHT ) );
			}
			carbs.setPadding( 8, 8, 8, 8 );
			row.addView( carbs );

			final ImageButton delete = new ImageButton( context );
			final TypedArray a = context.obtainStyledAttributes( new int[] { R.attr.iconDelete } );
			delete.setImageDrawable( a.getDrawable( 0 ) );
			// The attribute array is recycled right after its drawable is read.
			a.recycle();
			delete.setOnClickListener( new RowDeleteClickListener( this, row ) );
			row.addView( delete );

			// a click on the row edits the portion
			row.setOnClickListener( new RowEditClickListener( this, row ) );
			table.addView( row );
		}
		if ( this.summaryView != null )
		{
			// The summary is blank only when the meal is empty. If there are foods but none of
			// them could be loaded, the total shown is zero.
			this.summaryView.setText( this.foods.isEmpty() ? null
					: formatter.formatCarbohydrates( totalCarbs, CarbohydratesUnit.WEIGHT ) );
		}
	}

	/** The delete button of a row: removes its food */
	void onFavoriteRowClicked( TableRow row )
	{
		// The row's position in the table is its index in foods. A row that has already been
		// removed from the table gives -1 and changes nothing.
		final int index = this.foodsTable == null ? -1 : this.foodsTable.indexOfChild( row );
		if ( index >= 0 && index < this.foods.size() )
		{
			this.foods.remove( index );
			rebuildRows();
			notifyFoodsChanged();
		}
	}

	/** A click on a row: edits the portion of its food */
	void onRemoveRowClicked( TableRow row )
	{
		final Context context = getActivity();
		final int index = this.foodsTable == null ? -1 : this.foodsTable.indexOfChild( row );
		// A stale row or a detached fragment opens no dialog.
		if ( context == null || index < 0 || index >= this.foods.size() )
		{
			return;
		}
		final FoodAmount amount = this.foods.get( index );
		final FullFoodData food = amount.getFullFoodData( context, getFoodUris( context ) );
		if ( food != null )
		{
			// The edit dialog starts with the portion that is currently stored for that row.
			showPortionDialog( DIALOG_EDIT_FOOD, index, food, amount.getGrams(), null );
		}
	}

	/** A food name was typed: the food of that name is added */
	private void addFoodByName( Context context, CharSequence name )
	{
		if ( context == null || TextUtils.isEmpty( name ) )
		{
			return;
		}
		// Surrounding spaces are trimmed before the lookup; a negative id means no food has that
		// name, and the typed text is then left in the field.
		final long foodId = FoodContract.findFoodIdByName( context, name.toString().trim(), getFoodUris( context ) );
		if ( foodId >= 0 )
		{
			final View view = getView();
			if ( view != null )
			{
				( (EditText) view.findViewById( R.id.food_name_input ) ).setText( null );
			}
			editFoodById( foodId );
		}
	}

	/** Scrolls the list to a row, retrying while the row is not laid out */
	private void scrollToRow( int row, int offset, int attempt )
	{
		final View view = getView();
		final TableLayout table = this.foodsTable;
		if ( view == null || table == null || row < 0 || row >= table.getChildCount() )
		{
			return;
		}
		final View rowView = table.getChildAt( row );
		// A height of 0 means the row has not been laid out yet, so its top position is not yet
		// known.
		if ( rowView.getHeight() == 0 )
		{
			if ( attempt < MAX_SCROLL_ATTEMPTS )
			{
				// The retry is posted 50 ms later and only while attempt is below
				// MAX_SCROLL_ATTEMPTS; after that, the scroll is dropped.
				view.postDelayed( new DelayedIncrementRunnable( this, row, offset, attempt ), 50 );
			}
			return;
		}
		final ScrollView scroll = (ScrollView) view.findViewById( R.id.foods_scroll );
		// The offset is added to the row's top edge inside the scroll view.
		scroll.smoothScrollTo( 0, rowView.getTop() + offset );
	}

	/** Leaves room below the foods for the buttons */
	void setupFoodsContainer( View root )
	{
		final View scroll = root.findViewById( R.id.foods_scroll );
		if ( scroll != null )
		{
			final int buttonSize = ActionButtonHelper.getActionButtonDiameter( root.getContext() );
			// The bottom padding is one and a half button diameters; for example, a 56 px button
			// gives 84 px, so the last row can scroll clear of the buttons.
			scroll.setPadding( scroll.getPaddingLeft(), scroll.getPaddingTop(), scroll.getPaddingRight(), buttonSize + buttonSize / 2 );
			( (ViewGroup) scroll ).setClipToPadding( false );
		}
	}

	// ---- the portion dialog ----

	private void showPortionDialog( int type, int index, FullFoodData food, double grams, Bundle state )
	{
		final Context context = getActivity();
		if ( context == null )
		{
			return;
		}
		if ( this.dialog != null )
		{
			// The old dialog's dismiss listener is removed before dismissing it, so closing it
			// does not run the dismiss handling for the dialog that replaces it.
			this.dialog.setOnDismissListener( null );
			this.dialog.dismiss();
		}
		// Edit dialogs get a callback that knows the row index; all other types get a callback
		// that adds the food.
		final PortionDialogCallback callback = type == DIALOG_EDIT_FOOD
				? new PortionIndexConfirmListener( this, index, food )
				: new PortionConfirmListener( this, food );
		final PortionEditDialog portionDialog = new PortionEditDialog( context, callback, food, grams, 1, getFoodUris( context ) );
		portionDialog.setOnCancelListener( new FragmentCancelListener( this ) );
		portionDialog.setOnDismissListener( new FragmentDismissListener( this ) );
		// Saved dialog state is applied after the defaults given to the constructor, so the saved
		// values win.
		if ( state != null )
		{
			portionDialog.onRestoreInstanceState( state );
		}
		// The fields are set before show(), so a state save that happens while the dialog is
		// showing records them.
		this.dialog = portionDialog;
		this.shownDialogType = type;
		this.shownDialogIndex = index;
		this.shownDialogFoodId = food.rowId;
		portionDialog.show();
	}

	private void restoreDialog( int type, int index, long foodId, Bundle state )
	{
		final Context context = getActivity();
		// A negative food id means no dialog was showing when the state was saved.
		if ( context == null || foodId < 0 )
		{
			return;
		}
		final FullFoodData food = FullFoodData.loadById( context, foodId, getFoodUris( context ) );
		if ( food == null )
		{
			return;
		}
		// For an edit dialog, the portion is read again from the row. If the index no longer fits
		// the list, or the type is add, the default amount is used.
		final double grams = type == DIALOG_EDIT_FOOD && index >= 0 && index < this.foods.size()
				? this.foods.get( index ).getGrams() : PortionDefaults.getDefaultAmount( context );
		showPortionDialog( type, index, food, grams, state );
	}

	void resetDialogState()
	{
		this.dialog = null;
		this.shownDialogType = DIALOG_NONE;
		this.shownDialogIndex = -1;
		this.shownDialogFoodId = -1L;
	}

	// ---- favorite meals ----

	private void askReplaceFoods( FavoriteMeal meal )
	{
		final Context context = getActivity();
		if ( context != null )
		{
			// Only the OK button passes the meal on; Cancel closes the dialog without changing
			// anything.
			BaseUtils.createDialogBuilder( context )
				.setTitle( R.string.title_favorite_meals )
				.setMessage( R.string.message_replace_meal_foods )
				.setPositiveButton( android.R.string.ok, new DeleteFavoriteDialogListener( this, meal ) )
				.setNegativeButton( android.R.string.cancel, null )
				.show();
		}
	}

	/** The foods of the meal become the foods of the entry */
	private void replaceFoods( FavoriteMeal meal )
	{
		final List<FoodAmount> amounts = meal.getAmounts();
		// A meal without amounts empties the entry's foods.
		this.foods = amounts == null ? new ArrayList<FoodAmount>() : new ArrayList<>( amounts );
		rebuildRows();
		notifyFoodsChanged();
	}

	/** Saves the meal as favorite meal, or removes it from them */
	void toggleFavorite( Context context )
	{
		// An empty meal can be neither saved nor looked up as a favorite.
		if ( context == null || this.foods.isEmpty() )
		{
			return;
		}
		final FavoriteMealIdHolder holder = new FavoriteMealIdHolder();
		// The lookup fills holder with the id of the matching favorite meal, and that id is then
		// used in the delete.
		if ( FavoriteMeals.findFavoriteMeal( context, this.foods, holder ) )
		{
			context.getContentResolver().delete( FavoriteMeals.contentUri, "favorite_meal_id=?",
					new String[] { Long.toString( holder.getMealId() ) } );
			FavoriteMeals.clearCache();
		}
		else
		{
			// When no favorite meal has these foods, the current foods are saved as a new favorite
			// meal.
			FavoriteMeals.saveFavoriteMeal( context, this.foods, true, null );
		}
		updateFavoriteButtonState();
	}

	// ---- the buttons ----

	void openFoodPicker()
	{
		final FragmentActivity activity = getActivity();
		if ( activity == null )
		{
			return;
		}
		final Intent intent = new Intent( activity, SelectFoodActivity.class );
		final Fragment parent = getParentFragment();
		// the editor takes the picked food, see EditDiaryEntryFragment2.onActivityResult
		if ( parent != null )
		{
			// Starting the picker from the parent fragment sends the result to the parent, with
			// request code 0.
			parent.startActivityForResult( intent, 0 );
		}
		else
		{
			startActivityForResult( intent, 0 );
		}
	}

	/** The foods eaten lately, a click asks for the portion */
	void showRecentFoodsMenu( View anchor )
	{
		final Context context = getActivity();
		if ( context == null )
		{
			return;
		}
		final FoodUris foodUris = getFoodUris( context );
		final PopupMenu popup = new PopupMenu( context, anchor );
		final Menu menu = popup.getMenu();
		final List<Long> added = new ArrayList<>();
		// Foods are deduplicated by food id, so the first amount of each food wins. Menu ids count
		// up from 0, so recent foods A, B, A give items A as 0 and B as 1.
		for ( FoodAmount amount : loadRecentFoods( context, foodUris ) )
		{
			final long foodId = amount.getFoodId();
			if ( added.contains( foodId ) )
			{
				continue;
			}
			final FoodData food = amount.getFoodData( context, foodUris );
			// A food whose data cannot be loaded is skipped and does not use up a menu id.
			if ( food != null )
			{
				menu.add( Menu.NONE, added.size(), Menu.NONE, food.getName() )
					.setOnMenuItemClickListener( new DeleteMenuListener( this, foodId ) );
				added.add( foodId );
			}
		}
		// The popup is shown only when at least one item was added.
		if ( menu.size() > 0 )
		{
			popup.show();
		}
	}

	/** The favorite meals (and the toggle for this meal) and the favorite foods */
	void showFavoriteMealsMenu( View anchor )
	{
		final Context context = getActivity();
		if ( context == null )
		{
			return;
		}
		final FoodUris foodUris = getFoodUris( context );
		final PopupMenu popup = new PopupMenu( context, anchor );
		final Menu menu = popup.getMenu();

		// The toggle is added only when the meal has foods and the check on
		// FavoriteTab.FAVOR_MEALS returns true. It shows as checked when these foods match a saved
		// favorite meal.
		if ( hasFoods() && ProRestrictions.isRestricted( FavoriteTab.FAVOR_MEALS ) )
		{
			menu.add( Menu.NONE, MENU_TOGGLE_FAVORITE, Menu.NONE, R.string.favored_meal )
				.setCheckable( true )
				.setChecked( FavoriteMeals.findFavoriteMeal( context, this.foods, null ) );
		}

		HashMap<Long, FavoriteMeal> favoriteMeals = FavoriteMeals.getFavoriteMeals( context, false );
		if ( favoriteMeals == null )
		{
			favoriteMeals = new HashMap<>();
		}
		for ( java.util.Map.Entry<Long, FavoriteMeal> entry : favoriteMeals.entrySet() )
		{
			final FavoriteMeal meal = entry.getValue();
			meal.updateCustomName( context );
			final String name = meal.getCustomName();
			// Favorite meals get the negated map key as their item id, and a meal's own name is
			// used when it has no custom name.
			menu.add( Menu.NONE, (int) -entry.getKey(), Menu.NONE,
					TextUtils.isEmpty( name ) ? meal.getMeal().getName() : name );
		}

		try
		{
			// A failing query leaves the favorite foods out of the menu; the meals and the toggle
			// are still shown.
			final Cursor cursor = context.getContentResolver().query( foodUris.getStatisticsUri(),
					new String[] { "_id", "name" }, "is_favorite=1", null, FoodContract.getLocalizedOrderBy() );
			if ( cursor != null )
			{
				while ( cursor.moveToNext() )
				{
					// Favorite foods use their cursor position (0, 1, 2 and so on) as item id.
					menu.add( Menu.NONE, cursor.getPosition(), Menu.NONE, cursor.getString( 1 ) );
				}
				cursor.close();
			}
		}
		catch ( Exception e )
		{
			// no favorite foods shown
		}

		popup.setOnMenuItemClickListener( new FoodPopupMenuListener( this, context, favoriteMeals, foodUris ) );
		if ( menu.size() > 0 )
		{
			popup.show();
		}
	}

	void updateRecentButtonState()
	{
		final Context context = getActivity();
		if ( context != null && this.recentTabButton != null )
		{
			// The button is enabled only when the recently loaded meals contain at least one food
			// amount; these meals are loaded again on each call.
			this.recentTabButton.setEnabled( !loadRecentFoods( context, getFoodUris( context ) ).isEmpty() );
		}
	}

	void updateFavoriteButtonState()
	{
		final Context context = getActivity();
		if ( context == null )
		{
			return;
		}
		final View view = getView();
		// The toggle shows the "on" icon only when the meal has foods and they match a saved
		// favorite meal.
		final boolean favorite = hasFoods() && FavoriteMeals.findFavoriteMeal( context, this.foods, null );
		if ( view != null )
		{
			final ImageButton toggle = (ImageButton) view.findViewById( R.id.favorite_meal_toggle );
			final TypedArray a = context.obtainStyledAttributes( new int[] { favorite ? R.attr.iconFavoriteOn : R.attr.iconFavoriteOff } );
			toggle.setImageDrawable( a.getDrawable( 0 ) );
			a.recycle();
			toggle.setEnabled( hasFoods() );
		}
		if ( this.favoritesTabButton != null )
		{
			final HashMap<Long, FavoriteMeal> meals = FavoriteMeals.getFavoriteMeals( context, false );
			boolean any = meals != null && !meals.isEmpty();
			// Favorite foods are queried only when there is no favorite meal; a failed query
			// counts as none.
			if ( !any )
			{
				try
				{
					final Cursor cursor = context.getContentResolver().query( getFoodUris( context ).getStatisticsUri(),
							new String[] { "_id" }, "is_favorite=1", null, null );
					if ( cursor != null )
					{
						any = cursor.getCount() > 0;
						cursor.close();
					}
				}
				catch ( Exception e )
				{
					any = false;
				}
			}
			// The favorites button also stays enabled for a non-empty meal, so the meal can still
			// be marked as favorite.
			this.favoritesTabButton.setEnabled( any || hasFoods() );
		}
	}

	/** Puts the buttons side by side, the first one at the end */
	void alignTabButtons()
	{
		final CircleButton[] buttons = { this.addTabButton, this.recentTabButton, this.favoritesTabButton };
		float shift = 0f;
		for ( CircleButton button : buttons )
		{
			if ( button != null )
			{
				// Each button is moved left by the widths and right margins of the buttons before
				// it. For example, with 56 px buttons and 8 px margins, the shifts are 0, -64 and
				// -128 px.
				button.setTranslationX( -shift );
				final ViewGroup.LayoutParams lp = button.getLayoutParams();
				final int margin = lp instanceof ViewGroup.MarginLayoutParams ? ( (ViewGroup.MarginLayoutParams) lp ).rightMargin : 0;
				shift += button.getWidth() + margin;
			}
		}
	}

	private List<FoodAmount> loadRecentFoods( Context context, FoodUris foodUris )
	{
		final List<FoodAmount> recent = new ArrayList<>();
		List<Meal> meals;
		try
		{
			// Any failure while loading gives an empty result instead of an exception.
			meals = Meal.loadMeals( context, 14, 20, true, DiaryProvider.baseUri, foodUris );
		}
		catch ( Exception e )
		{
			meals = null;
		}
		if ( meals != null )
		{
			for ( Meal meal : meals )
			{
				final List<FoodAmount> amounts = meal.getFoodAmounts();
				if ( amounts != null )
				{
					// The amounts of all meals are collected in order, including duplicates;
					// showRecentFoodsMenu removes the duplicates.
					recent.addAll( amounts );
				}
			}
		}
		return recent;
	}

	private static FoodUris getFoodUris( Context context )
	{
		// The food database is read from the settings on each call, so a change of database takes
		// effect at the next call.
		return Settings.getInstance2( context ).getFoodDatabase();
	}

	// ---- ActionButtonHolder, ViewGroupProvider ----

	@Override
	public int getButtonFlags( int index )
	{
		// All three buttons report the same flag value.
		return 1;
	}

	@Override
	public CircleButton getActionButton( int index )
	{
		// The indices 0 to 2 must match getButtonTitle and the count of 3 in getButtonCount.
		switch ( index )
		{
			case 0:
				return this.addTabButton;
			case 1:
				return this.recentTabButton;
			case 2:
				return this.favoritesTabButton;
			default:
				return null;
		}
	}

	@Override
	public CharSequence getButtonTitle( int index )
	{
		switch ( index )
		{
			case 0:
				return getText( R.string.action_add_food );
			case 1:
				return getText( R.string.recent );
			case 2:
				return getText( R.string.favorites );
			default:
				return null;
		}
	}

	@Override
	public boolean isButtonVisible( int index )
	{
		final CircleButton button = getActionButton( index );
		// Buttons that are null, for example after onDestroyView, count as not visible.
		return button != null && button.getVisibility() == View.VISIBLE;
	}

	@Override
	public int getButtonCount()
	{
		return 3;
	}

	@Override
	public ViewGroup getContainer()
	{
		// This is null before the view is created and after it is destroyed.
		return (ViewGroup) getView();
	}
}
