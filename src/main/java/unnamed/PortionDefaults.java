/*
 * Shows one food in a fragment. A food is loaded by id from the database chosen in the settings,
 * or a meal is taken as a parcel from the arguments, and showFood then fills the title, portion,
 * favorite toggle and nutrient list. The portion amount and unit come from saved state or the
 * arguments in onCreate, fall back to the serving size when unset, change through an activity
 * result, and are saved again with the arguments. In menu mode 1 an options item hands the food
 * and amount back to the calling activity and finishes it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.food.Meal;
import com.bralatia.diabetescoach.Settings;

/**
 * The details of one food: its name, the portion (click to change it), the
 * favorite toggle and its nutrients for the portion. Base of the food details
 * page of the food pager.
 */
public class PortionDefaults extends ContentFragment
{
	/**
	 * ARG_AMOUNT and ARG_UNIT are used both as arguments and as saved-state keys; ARG_MEAL and
	 * ARG_SHOW_TITLE are only read from the arguments.
	 */
	public static final String ARG_FOOD_ID = "com.example.base/food_id";
	public static final String ARG_MENU_MODE = "com.example.base/menu_mode";
	public static final String ARG_SHOW_FAVORITE_TOGGLE = "com.example.base/show_favorite_toggle";
	public static final String ARG_SHOW_TITLE = "com.example.base/show_title";
	public static final String ARG_MEAL = "com.example.base/meal";
	public static final String ARG_AMOUNT = "com.example.base/amount";
	public static final String ARG_UNIT = "com.example.base/unit";

	/** The amount the nutrients of the food list are given for, in grams */
	private static final double SERVING_SIZE = 100.0;

	/** The food (or meal) shown */
	public FoodDataProvider foodHolder;
	/** The portion shown, in grams; negative until set */
	public double amount = -1.0;
	/** The unit of the portion, see the portion picker */
	protected int unit = 1;

	/**
	 * The arguments for showing one food
	 */
	public static Bundle createArguments( long foodId, int menuMode, boolean showFavoriteToggle )
	{
		// Only three entries are set, so the defaults apply to the rest: the title is shown, the
		// amount starts at -1 and later becomes the serving size, and the unit stays 1.
		Bundle args = new Bundle( 3 );
		args.putLong( ARG_FOOD_ID, foodId );
		args.putInt( ARG_MENU_MODE, menuMode );
		args.putBoolean( ARG_SHOW_FAVORITE_TOGGLE, showFavoriteToggle );
		return args;
	}

	/**
	 * @return the amount in grams that the nutrients of the food list are given for
	 */
	public static double getServingSize( Context context )
	{
		// The context is not used; the value is always 100 grams.
		return SERVING_SIZE;
	}

	/**
	 * @return the amount in grams of a portion when no portion size is known
	 */
	public static double getDefaultAmount( Context context )
	{
		return SERVING_SIZE;
	}

	@Override
	public boolean usesObserver()
	{
		return false;
	}

	@Override
	public DiaryUris createDataSource( Context ctx )
	{
		return null;
	}

	/** The content URIs of the food database chosen in the settings */
	@Override
	public DiaryUriProvider createHelper( Context ctx )
	{
		return Settings.getInstance2( ctx ).getFoodDatabase();
	}

	@Override
	protected boolean isSettingKey( String key )
	{
		return false;
	}

	public int getUnit()
	{
		return this.unit;
	}

	protected int getMenuMode()
	{
		Bundle args = getArguments();
		// Missing arguments or a missing key give mode 0, so the select-food item is not added.
		return args == null ? 0 : args.getInt( ARG_MENU_MODE, 0 );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setHasOptionsMenu( true );
		// Saved state wins over the arguments, so a portion picked before recreation is kept; a
		// missing key keeps -1.0 and 1.
		Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
		if ( state != null )
		{
			this.amount = state.getDouble( ARG_AMOUNT, this.amount );
			this.unit = state.getInt( ARG_UNIT, this.unit );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		return inflater.inflate( LayoutIds.fragment_food_details, container, false );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		final Context context = getActivity();
		final Bundle args = getArguments();
		if ( context != null && args != null )
		{
			// The default of -1 means no id. A non-negative id loads the full food, otherwise a
			// meal parcel is used, and if neither is present foodHolder stays null and showFood
			// hides the title and portion.
			final long foodId = args.getLong( ARG_FOOD_ID, -1L );
			if ( foodId >= 0 )
			{
				this.foodHolder = FullFoodData.loadById( context, foodId, getHelper( context ) );
			}
			else if ( args.containsKey( ARG_MEAL ) )
			{
				this.foodHolder = args.<Meal>getParcelable( ARG_MEAL );
			}
		}
		showFood();
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		final Bundle args = getArguments();
		if ( args != null )
		{
			// The food id, menu mode and toggle flag are copied along with the portion, but
			// onCreate reads back only the amount and unit.
			outState.putLong( ARG_FOOD_ID, args.getLong( ARG_FOOD_ID, -1L ) );
			outState.putInt( ARG_MENU_MODE, args.getInt( ARG_MENU_MODE, 0 ) );
			outState.putBoolean( ARG_SHOW_FAVORITE_TOGGLE, args.getBoolean( ARG_SHOW_FAVORITE_TOGGLE, false ) );
		}
		outState.putDouble( ARG_AMOUNT, this.amount );
		outState.putInt( ARG_UNIT, this.unit );
	}

	/**
	 * Shows the food of {@link #foodHolder}
	 */
	protected void showFood()
	{
		final View view = getView();
		final Context context = getActivity();
		if ( view == null || context == null )
		{
			return;
		}
		final Bundle args = getArguments();
		final FoodData food = this.foodHolder == null ? null : this.foodHolder.getFoodData();
		// A negative amount means unset and is replaced here, so a food shown without ARG_AMOUNT
		// first shows 100 g.
		if ( this.amount < 0.0 )
		{
			this.amount = getDefaultAmount( context );
		}

		final TextView title = (TextView) view.findViewById( ViewIds.title );
		if ( title != null )
		{
			title.setText( food == null ? null : food.getName() );
			// The title is hidden when ARG_SHOW_TITLE is false or there is no food; with no
			// arguments at all and a food present, it is visible.
			title.setVisibility( ( args == null || args.getBoolean( ARG_SHOW_TITLE, true ) ) && food != null ? View.VISIBLE : View.GONE );
		}

		final TextView portion = (TextView) view.findViewById( ViewIds.portion );
		if ( portion != null )
		{
			if ( food == null )
			{
				portion.setVisibility( View.GONE );
			}
			else
			{
				portion.setVisibility( View.VISIBLE );
				portion.setText( FoodData.formatAmountWithUnit( context, food, this.amount, getHelper( context ), new UnitPreferences( context ) ) );
				portion.setOnClickListener( new ShowFoodDetailsClickListener( this, context ) );
			}
		}

		final View favorite = view.findViewById( ViewIds.favorButton );
		if ( favorite != null )
		{
			// The toggle appears only when there is a food and the arguments ask for it, because
			// the flag defaults to false.
			final boolean show = food != null && args != null && args.getBoolean( ARG_SHOW_FAVORITE_TOGGLE, false );
			favorite.setVisibility( show ? View.VISIBLE : View.GONE );
			if ( show )
			{
				favorite.setOnLongClickListener( new FavoriteHintLongClickListener( this, context ) );
				// The listener is detached before setChecked so that showing the stored state does
				// not call setFavorite, and it is attached again afterwards.
				if ( favorite instanceof CheckBox )
				{
					( (CheckBox) favorite ).setOnCheckedChangeListener( null );
					( (CheckBox) favorite ).setChecked( food.isBrandFood );
					// Selected mirrors checked so both kinds of toggle look the same.
					favorite.setSelected( food.isBrandFood );
					( (CheckBox) favorite ).setOnCheckedChangeListener( new FavoriteCheckedChangeListener( this, favorite, food ) );
				}
				else
				{
					favorite.setSelected( food.isBrandFood );
					favorite.setOnClickListener( new FavoriteToggleClickListener2( this, favorite, food ) );
				}
			}
		}

		final View list = view.findViewById( android.R.id.list );
		// The nutrient list is filled only for a FoodItem holder in an ExpandableListView;
		// otherwise it is left untouched.
		if ( list instanceof ExpandableListView && this.foodHolder instanceof FoodItem )
		{
			final ExpandableListView listView = (ExpandableListView) list;
			final Resources res = context.getResources();
			final NutrientListAdapter adapter = ChartFactory2.createGlucoseChart( context, (FoodItem) this.foodHolder, 0 );
			// The portion is passed on only when the holder is itself the food data object;
			// otherwise the adapter keeps its own amount.
			if ( food != null && this.foodHolder == food )
			{
				adapter.updateAmount( this.amount, null );
			}
			listView.setAdapter( adapter );
			listView.setOnGroupClickListener( new ExpandableGroupClickListener( this, adapter, res, context ) );
			listView.setOnChildClickListener( new ExpandableChildClickListener( this, adapter, res, context ) );
		}
	}

	/**
	 * Marks the food as favorite or not; the free flavor's limit of favorite
	 * foods is checked (and its dialog shown) when marking
	 */
	public void setFavorite( FoodData food, boolean favorite )
	{
		final Context context = getActivity();
		if ( context == null || food == null )
		{
			return;
		}
		// A false result means nothing was stored, so the toggle is set to !favorite, the state
		// from before the user's tap.
		if ( !FoodFavoriteUpdater.setFavorite( context, food.rowId, favorite, getHelper( context ) ) )
		{
			// not changed (e.g. the limit is reached): show the stored state again
			final View view = getView();
			final View toggle = view == null ? null : view.findViewById( ViewIds.favorButton );
			if ( toggle instanceof CheckBox )
			{
				( (CheckBox) toggle ).setOnCheckedChangeListener( null );
				( (CheckBox) toggle ).setChecked( !favorite );
				( (CheckBox) toggle ).setOnCheckedChangeListener( new FavoriteCheckedChangeListener( this, toggle, food ) );
			}
			// This runs for both a CheckBox and a plain view toggle.
			if ( toggle != null )
			{
				toggle.setSelected( !favorite );
			}
		}
	}

	/**
	 * Saves the food (a custom copy) with the given portion sizes and shows it
	 */
	public void applyPortionSizes( FullFoodData food, FullFoodData.PortionSize[] sizes )
	{
		final Context context = getActivity();
		if ( context == null || food == null )
		{
			return;
		}
		// The copy is saved through createHelper first; only when saving succeeds does it replace
		// the shown food, and on failure the old food stays on screen.
		if ( food.saveRecord( context, sizes, createHelper( context ) ) )
		{
			this.foodHolder = food;
			showFood();
		}
	}

	/** The portion picker returns the picked portion */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Any OK result with an "amount" extra is taken as a portion, whatever the request code; a
		// missing "unit" keeps the current unit, and all other results go to the superclass.
		if ( resultCode == Activity.RESULT_OK && data != null && data.hasExtra( "amount" ) )
		{
			this.amount = data.getDoubleExtra( "amount", this.amount );
			this.unit = data.getIntExtra( "unit", this.unit );
			showFood();
		}
		else
		{
			super.onActivityResult( requestCode, resultCode, data );
		}
	}

	/** When picking a food for a meal (menu mode 1), the food can be taken */
	@Override
	public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
	{
		super.onCreateOptionsMenu( menu, inflater );
		// The findItem check stops a second item from being added when the menu is created again.
		if ( getMenuMode() == 1 && menu.findItem( ViewIds.action_select_food ) == null )
		{
			menu.add( Menu.NONE, ViewIds.action_select_food, Menu.NONE, ResourceIds.action_add_food )
				.setShowAsAction( MenuItem.SHOW_AS_ACTION_IF_ROOM );
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		if ( item.getItemId() == ViewIds.action_select_food )
		{
			final FragmentActivity activity = getActivity();
			final FoodData food = this.foodHolder == null ? null : this.foodHolder.getFoodData();
			// Only a FullFoodData can be returned, not a meal. The item is consumed even when
			// nothing is returned, and editing_id is passed back from the starting intent, or -1
			// if it is absent.
			if ( activity != null && food instanceof FullFoodData )
			{
				final Intent result = new Intent()
					.putExtra( "food", (FullFoodData) food )
					.putExtra( "amount", this.amount )
					.putExtra( "editing_id", activity.getIntent().getIntExtra( "editing_id", -1 ) );
				activity.setResult( Activity.RESULT_OK, result );
				activity.finish();
			}
			return true;
		}
		return super.onOptionsItemSelected( item );
	}
}
