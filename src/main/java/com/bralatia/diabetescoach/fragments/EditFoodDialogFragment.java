package com.bralatia.diabetescoach.fragments;

import android.content.Context;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase;
import com.bralatia.diabetescoach.Settings;

import unnamed.DiaryUriProvider;

/**
 * The food editor of Diabetes Coach (named by R.string.implementation_edit_food_dialog_fragment):
 * it edits the foods of the food database chosen in the settings.
 */
public class EditFoodDialogFragment extends EditFoodDialogFragmentBase
{
	/** The content URIs of the food database chosen in the settings */
	@Override
	public DiaryUriProvider createProvider( Context c )
	{
		return Settings.getInstance2( c ).getFoodDatabase();
	}
}
