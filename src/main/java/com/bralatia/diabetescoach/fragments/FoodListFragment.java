package com.bralatia.diabetescoach.fragments;

import android.content.Context;

import com.bralatia.base.food.FoodData;
import com.bralatia.diabetescoach.Settings;

import unnamed.DiaryUriProvider;
import unnamed.FoodFavoriteUpdater;
import unnamed.FoodsFragment;

/**
 * The foods of the chosen category, read from the food database chosen in
 * the settings.
 */
public class FoodListFragment extends FoodsFragment
{
	/** The content URIs of the food database chosen in the settings */
	@Override
	public DiaryUriProvider createContentProvider( Context context )
	{
		return Settings.getInstance2( context ).getFoodDatabase();
	}

	/**
	 * The favorite button of a food in the list was clicked; the free
	 * flavor's limit of favorite foods is checked when marking
	 */
	@Override
	public void onFavoriteStateToggled( FoodData food, boolean newState )
	{
		final Context context = getActivity();
		if ( context != null && food != null )
		{
			FoodFavoriteUpdater.setFavorite( context, food.rowId, newState, createContentProvider( context ) );
		}
	}
}
