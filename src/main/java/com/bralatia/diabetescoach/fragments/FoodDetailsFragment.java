package com.bralatia.diabetescoach.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.bralatia.base.food.Meal;

import unnamed.ChartFactory2;
import unnamed.NutrientListAdapter;
import unnamed.PortionDefaults;

/**
 * The nutrients of a food, or (in the diary entry editor) of the meal
 * put together from the foods of the entry.
 */
public class FoodDetailsFragment extends PortionDefaults
{
	private Meal meal;

	/**
	 * Show the nutrients of a meal
	 * @param meal the meal, may be null to show nothing
	 * @return true if the nutrients are shown now, false if the view is not
	 * ready yet (they are shown once it is)
	 */
	public boolean setMeal( Meal meal )
	{
		this.meal = meal;
		return showMeal();
	}

	public Meal getMeal()
	{
		return this.meal;
	}

	@Override
	public void onViewCreated( View view, android.os.Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		if ( this.meal != null )
		{
			showMeal();
		}
	}

	private boolean showMeal()
	{
		final View view = getView();
		final Context context = getActivity();
		if ( view == null || context == null )
		{
			return false;
		}
		final View list = view.findViewById( android.R.id.list );
		if ( !( list instanceof ExpandableListView ) )
		{
			return false;
		}
		final ExpandableListView listView = (ExpandableListView) list;
		if ( this.meal == null )
		{
			listView.setAdapter( (NutrientListAdapter) null );
		}
		else if ( listView.getExpandableListAdapter() instanceof NutrientListAdapter )
		{
			( (NutrientListAdapter) listView.getExpandableListAdapter() ).updateData2( this.meal, null );
		}
		else
		{
			listView.setAdapter( ChartFactory2.createGlucoseChart( context, this.meal, 0 ) );
		}
		return true;
	}
}
