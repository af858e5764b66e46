package com.bralatia.diabetescoach.fragments;

import android.content.Context;

import com.bralatia.diabetescoach.Settings;

import unnamed.DiaryUriProvider;
import unnamed.DiaryUris;
import unnamed.FoodCategoriesFragment2;

/**
 * The food categories of the food database chosen in the settings.
 */
public class FoodCategoriesFragment extends FoodCategoriesFragment2
{
	/** The categories are reloaded by their loader, no observer needed */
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
}
