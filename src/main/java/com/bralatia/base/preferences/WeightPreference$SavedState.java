package com.bralatia.base.preferences;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import unnamed.WeightSavedStateCreator;

public class WeightPreference$SavedState extends Preference.BaseSavedState {

	// <editor-fold defaultstate="collapsed" desc="Writing">
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.selectedValue);
	}

	public static final Parcelable.Creator<WeightPreference$SavedState> CREATOR = new WeightSavedStateCreator();
	// </editor-fold>

	public WeightPreference$SavedState(Parcel source) {
		super(source);
		this.selectedValue = source.readString();
	}

	// <editor-fold defaultstate="collapsed" desc="Other">
	public WeightPreference$SavedState(Parcelable superState) {
		super(superState);
	}

	String selectedValue;
	// </editor-fold>
}
