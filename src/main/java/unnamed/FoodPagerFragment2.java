package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.bralatia.base.fragments.ViewPagerFragment;

/**
 * A fragment for displaying foods and food details
 */
public abstract class FoodPagerFragment2 extends ViewPagerFragment
{
	
	public FoodPagerFragment2()
	{
		selectDefaultPage();
		this.setPageTransition( 1 );
	}
	
	/** cache the state of the foods and food details pages*/
	private Bundle foodsArguments, detailsArguments;
	
	/**
	 * This method is called from the constructor and must select the
	 * default page that is to be shown first.
	 */
	public abstract void selectDefaultPage();
	
	public boolean shouldRestoreInstanceState(){ return false; }
	
	/**
	 * Restore the state of the foods and food details pages
	 * @see com.bralatia.base.fragments.ViewPagerFragment#restoreFragments(android.os.Bundle)
	 */
	public boolean restoreFragments( Bundle bundle )
	{
		boolean ret = false;
		Log.i( "FoodPagerFragment", "readFromBundle() " + bundle );
		if ( bundle == null )
		{
			ret = false;
		}
		else
		{
			if ( bundle.containsKey( "com.example.base/foodListArguments" ) || bundle.containsKey( "com.example.base/foodDetailsArguments" ) )
			{
				super.restoreFragments( bundle );
				this.foodsArguments = bundle.getBundle( "com.example.base/foodListArguments" );
				this.detailsArguments = bundle.getBundle( "com.example.base/foodDetailsArguments" );
				
				Log.i( "FoodPagerFragment", "readFromBundle() Foods: " + this.foodsArguments );
				Log.i( "FoodPagerFragment", "readFromBundle() Food Details: " + this.detailsArguments );
				ret = true;
			}
			else
			{
				ret = super.restoreFragments( bundle );
			}
		}
		return ret;
	}
	
	/**
	 * Store the state of the foods and food details pages
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		outState.putBundle( "com.example.base/foodListArguments", this.foodsArguments );
		outState.putBundle( "com.example.base/foodDetailsArguments", this.detailsArguments );
		Log.i( "FoodPagerFragment", "onSaveInstanceState() " + outState );
	}

	/**
	 * Get an instance from the defined food pager implementation and check its type.
	 * @param ctx the context, providing the application resources
	 * @return a new instance of {@link FoodPagerFragment2} or implementing class
	 * @throws IllegalStateException thrown when the configured class is not
	 * derived from this class
	 */
	public static FoodPagerFragment2 getInstance( Context ctx )
	{
		Object impl = BaseUtils.newInstanceFromResource( ctx, ResourceIds.implementation_food_pager_fragment );
		if ( impl instanceof FoodPagerFragment2 )
		{
			return (FoodPagerFragment2)impl;
		}
		else
		{
			throw new IllegalStateException(
					"Class "
					+ ctx.getString( ResourceIds.implementation_food_pager_fragment )
					+ " is not derived from com.bralatia.base.fragments.FoodPagerFragment!"
					);
		}
	}

	/** @see com.bralatia.base.fragments.ViewPagerFragment#onFragmentSwitched(android.support.v4.app.Fragment, android.support.v4.app.Fragment) */
	public void onFragmentSwitched( Fragment current, Fragment previous )
	{
		if ( current instanceof FoodsFragment )
		{
			current.setArguments( this.foodsArguments );
		}
		else if ( current instanceof PortionDefaults )
		{
			current.setArguments( this.detailsArguments );
		}
		super.onFragmentSwitched( current, previous );
	}

	/**
	 * Changes the category ids for the {@link FoodsFragment}
	 * @param parentCategoryId the parent category
	 * @param categoryId the category
	 */
	public void selectFood( long parentCategoryId, long categoryId )
	{
		this.foodsArguments = FoodsFragment.putCategoryArgs(
				this.foodsArguments,
				parentCategoryId,
				categoryId
		);
		final int fragment = getFragmentIndex( FoodsFragment.class );
		notifyPageChanged( fragment );
		
		if ( this.currentPosition != fragment )
		{
			final View view = getView();
			if ( view != null )
			{
				// retries until the page can be switched
				view.postDelayed( new ListPositionRetryRunnable( this, fragment, view ), 33 );
			}
		}
	}
	
	/**
	 * Changes the food for the {@link PortionDefaults}
	 * @param foodId the id of the food
	 */
	public void selectFoodDetails( long foodId )
	{
		showFoodDetails( foodId, getMenuMode(), true );
	}
	
	/**
	 * Get the desired menu mode to display
	 * @return the menu mode from the arguments, 2 if none is given
	 */
	public int getMenuMode()
	{
		int ret = 0;
		if ( getArguments() != null )
		{
			ret = getArguments().getInt( "com.example.base/menu_mode", 2 );
		}
		else
		{
			ret = 2;
		}
		return ret;
	}

	/**
	 * Get the food list arguments
	 * @return the non null food list arguments
	 */
	public Bundle getFoodsState()
	{
		if ( this.foodsArguments == null )
		{
			this.foodsArguments = new Bundle( 3 );
		}
		return this.foodsArguments;
	}
	
	/**
	 * Force the first page to be shown
	 */
	public void showFirstPage()
	{
		setCurrentPosition( 0 );
	}
	
	/**
	 * Store the food list state
	 * @param fragment the {@link FoodsFragment} where we pick the arguments from
	 */
	public void storeFoodsState( FoodsFragment fragment )
	{
		if ( this.foodsArguments == null )
		{
			this.foodsArguments = new Bundle();
		}
		fragment.onSaveInstanceState( this.foodsArguments );
		Log.i( "FoodPagerFragment", "storeInstanceState( FoodsFragment ) " + this.foodsArguments );
	}
	
	/**
	 * Store the food details state
	 * @param fragment the {@link PortionDefaults} where we pick the arguments from
	 */
	public void storeDetailsState( PortionDefaults fragment )
	{
		if ( this.detailsArguments == null )
		{
			this.detailsArguments = new Bundle();
		}
		fragment.onSaveInstanceState( this.detailsArguments );
		Log.i( "FoodPagerFragment", "storeInstanceState( FoodDetailsFragment ) " + this.detailsArguments );
	}
	
	/** @see com.bralatia.base.fragments.ViewPagerFragment#matchesFragment(int, java.lang.Class, java.lang.Class) */
	public abstract boolean matchesFragment( int index, Class<?> primary, Class<?> secondary );
	
	/**
	 * Show food details for a specific food
	 * @param foodId the food id to show
	 * @param menuMode the menu mode for the details page
	 * @param showFavoriteToggle flag stored in the details arguments
	 */
	public void showFoodDetails( long foodId, int menuMode, boolean showFavoriteToggle )
	{
		this.detailsArguments = PortionDefaults.createArguments( foodId, menuMode, showFavoriteToggle );
		final int fragment = getFragmentIndex( PortionDefaults.class );
		notifyPageChanged( fragment );
		
		if ( this.currentPosition != fragment )
		{
			final View view = getView();
			if ( view != null )
			{
				// retries until the page can be switched
				view.postDelayed( new DetailsPositionRetryRunnable( this, fragment, view ), 33 );
			}
			else if ( fragment >= 0 )
			{
				// not shown yet (e.g. SelectFoodActivity with a food id): the pager starts on the details page
				this.startFragmentClass = getFragments2()[ fragment ].fragmentClass;
			}
		}
	}
}
