package com.bralatia.diabetescoach.fragments;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.diabetescoach.activities.MainActivity;

import unnamed.CountProvider;
import unnamed.FoodPagerFragment2;
import unnamed.FoodsFragment;
import unnamed.PortionDefaults;
import unnamed.ResourceIds;

/**
 * The food pages of Diabetes Coach: the categories, the foods of the chosen
 * category and the details of the chosen food.
 */
public class FoodPagerFragment extends FoodPagerFragment2 implements CountProvider
{
	public FoodPagerFragment()
	{
		super();
	}

	/** Tells MainActivity that the Foods page (drawer item 5) is shown */
	@Override
	public void onResume()
	{
		super.onResume();
		MainActivity.showFragmentIn( getActivity(), this );
	}

	@Override
	public int getCount() { return 5; }

	/** The categories page comes first */
	@Override
	public void selectDefaultPage()
	{
		setFragments(
				new ViewPagerFragment.FragmentData( FoodCategoriesFragment.class, ResourceIds.navigation_food_categories ),
				new ViewPagerFragment.FragmentData( FoodListFragment.class, ResourceIds.navigation_food_list ),
				new ViewPagerFragment.FragmentData( FoodDetailsFragment.class, ResourceIds.navigation_food_details )
		);
		this.startFragmentClass = FoodCategoriesFragment.class;
	}

	/**
	 * The base classes the food pages are asked for stand for the pages
	 * of this pager.
	 */
	@Override
	public boolean matchesFragment( int orientation, Class<?> received, Class<?> required )
	{
		if ( required == null || received == null )
		{
			return false;
		}
		if ( required.isAssignableFrom( received ) )
		{
			return true;
		}
		if ( required == PortionDefaults.class )
		{
			return FoodDetailsFragment.class.isAssignableFrom( received );
		}
		return false;
	}
}
