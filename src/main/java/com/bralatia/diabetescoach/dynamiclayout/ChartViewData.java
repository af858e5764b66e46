/*
 * Holds an AChartEngine chart and a maximum height, and puts the chart into a card's chart
 * container as a new GraphicalView each time it is applied. In a Parcel, the chart is written as a
 * Serializable before the height, and the parcel constructor reads them back in that order.
 */
package com.bralatia.diabetescoach.dynamiclayout;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bralatia.diabetescoach.free.R;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;

import unnamed.BaseUtils;
import unnamed.ChartViewDataCreator;

public class ChartViewData extends ViewData {
	public static final Parcelable.Creator<ChartViewData> CREATOR = new ChartViewDataCreator();

	@Nullable
	private AbstractChart chart;
	private final int maxHeight;

	public ChartViewData(@Nullable AbstractChart chart, int maxHeight) {
		this.chart = chart;
		this.maxHeight = maxHeight;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public int getType() {
		return 2;
	}

	@Nullable
	public AbstractChart getChart() {
		return chart;
	}

	@Override
	void applyTo2(@NonNull View view, int flags, @NonNull SparseArray<View> subViews, @NonNull ContentData content) {
		Context viewContext = view.getContext();
		// No GraphicalView can be built without a context, so the method returns early and
		// needsUpdate keeps its value.
		if (viewContext == null) return;

		final int viewId = view.getId();
		if (viewId == R.id.card_content_chart) {
			ViewGroup chartContainer = (ViewGroup) view;
			// Old graphs are removed first so that repeated applies do not stack them. A null
			// chart leaves the container empty and hidden.
			chartContainer.removeAllViews();
			if (chart == null) {
				BaseUtils.hideView(chartContainer);
			} else {
				GraphicalView graphView = new GraphicalView(view.getContext(), chart);
				graphView.setMaximumHeight(maxHeight);
				chartContainer.addView(graphView);
				BaseUtils.showView(chartContainer);
			}
		} else {
			Log.e("ChartViewData", "applyTo() Invalid view type for ChartViewData: " + view);
		}
		needsUpdate = false;
	}

	public ChartViewData(@NonNull Parcel in) {
		super(in);
		AbstractChart populatedChart;
		try {
			// Any failure while deserializing or casting leaves chart null, which applyTo2 then
			// shows as a hidden container. The height is still read afterward.
			Object rawChart = in.readSerializable();
			populatedChart = (AbstractChart) rawChart;
		} catch (Exception e) {
			populatedChart = null;
		}
		chart = populatedChart;
		maxHeight = in.readInt();
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeSerializable(chart);
		dest.writeInt(maxHeight);
	}
}
