/*
 * Carries basal rate entries and their temporary changes so they can be drawn in a card's
 * basis-rate view and passed through a Parcel. The parcel constructor reads the two typed arrays
 * after the superclass state, in the same order that writeToParcel writes them.
 */
package com.bralatia.diabetescoach.dynamiclayout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.widgets.BasisRateView;

import unnamed.BasisRateDataCreator;

public class BasisRateData extends ViewData {
	public static final Parcelable.Creator<BasisRateData> CREATOR = new BasisRateDataCreator();

	@Nullable
	protected BasisRate[] rates;
	@Nullable
	protected BasisRate.TemporaryChangeAt[] temporaryChanges;

	public BasisRateData(@Nullable BasisRate[] rates, @Nullable BasisRate.TemporaryChangeAt[] temporaryChanges) {
		this.rates = rates;
		this.temporaryChanges = temporaryChanges;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		BasisRateData clonedData = (BasisRateData) super.clone();
		// Shallow copies are fine
		clonedData.rates = rates;
		clonedData.temporaryChanges = temporaryChanges;
		return clonedData;
	}

	@Override
	public int getType() {
		// Type code 4 marks this subclass, while ChartViewData returns 2.
		return 4;
	}

	@Override
	void applyTo2(@NonNull View view, int flags, @NonNull SparseArray<View> subViews, @NonNull ContentData content) {
		final int id = view.getId();

		// Only the basis-rate card view is filled. Any other view id is logged as an error, but
		// needsUpdate is still cleared below.
		if (id == R.id.card_content_basis_rate) {
			BasisRateView basisRateView = (BasisRateView) view;
			basisRateView.setBasisRates(rates);
			basisRateView.setTemporaryChanges(temporaryChanges);
			// The view is hidden when rates is null or empty, so temporary changes on their own
			// are never shown.
			basisRateView.setVisibility(rates != null && rates.length != 0 ? View.VISIBLE : View.GONE);
		} else {
			Log.e("BasisRateData", "applyTo() Invalid view type for BasisRateData: " + view);
		}
		needsUpdate = false;
	}

	public BasisRateData(@NonNull Parcel in) {
		super(in);
		// createTypedArray gives null back where a null array was written, which matches the
		// nullable fields.
		rates = in.createTypedArray(BasisRate.CREATOR);
		temporaryChanges = in.createTypedArray(BasisRate.TemporaryChangeAt.CREATOR);
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedArray(rates, flags);
		dest.writeTypedArray(temporaryChanges, flags);
	}
}
