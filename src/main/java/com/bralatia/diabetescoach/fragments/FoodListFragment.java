package com.bralatia.diabetescoach.fragments;

import android.content.Context;

import com.bralatia.diabetescoach.Settings;

import unnamed.DiaryUriProvider;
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
}
