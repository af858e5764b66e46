package com.bralatia.base.adapters;

import android.database.Cursor;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralatia.base.food.FoodData;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

import unnamed.NutritionValues;
import unnamed.UnitFormatter;

public class FoodCursorAdapter$FoodViewData extends FoodData {

	public final boolean showDetails;
	public final boolean colorizeDetails;
	public final boolean showSummary;
	public final String[] colors;
	public final String[] unitLabels;
	public final TextView titleView;
	public final LinearLayout detailsLayout;
	public final DefaultRenderer chartRenderer;
	public final UnitFormatter unitFormatter;

	FoodCursorAdapter$FoodViewData(Cursor c, boolean showDetails, boolean colorizeDetails, boolean showSummary, String[] colors, String[] unitLabels, TextView titleView, LinearLayout detailsLayout, DefaultRenderer chartRenderer, UnitFormatter unitFormatter) {
		super(c, false, false, true);
		this.showDetails = showDetails;
		this.colorizeDetails = colorizeDetails;
		this.showSummary = showSummary;
		this.colors = colors;
		this.unitLabels = unitLabels;
		this.titleView = titleView;
		this.detailsLayout = detailsLayout;
		this.chartRenderer = chartRenderer;
		this.unitFormatter = unitFormatter;
	}

	public CategorySeries nutrientSeries() {
		CategorySeries nutrientSeries = new CategorySeries("");
		NutritionValues values = getNutritionValues();

		// missing (negative) values are drawn as zero
		nutrientSeries.add("C", values.carbohydrates < 0 ? 0 : values.carbohydrates);
		nutrientSeries.add("F", values.fat < 0 ? 0 : values.fat);
		nutrientSeries.add("P", values.protein < 0 ? 0 : values.protein);
		nutrientSeries.add("D", values.fiber < 0 ? 0 : values.fiber);
		nutrientSeries.add("W", values.water < 0 ? 0 : values.water);
		nutrientSeries.add("A", values.alcohol < 0 ? 0 : values.alcohol);

		return nutrientSeries;
	}

}
