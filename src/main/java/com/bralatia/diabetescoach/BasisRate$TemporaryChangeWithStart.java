package com.bralatia.diabetescoach;

import android.os.Parcel;
import android.support.annotation.NonNull;

import unnamed.TemporaryChangeWithStartCreator;

public class BasisRate$TemporaryChangeWithStart extends BasisRate$TemporaryChange {
	public static final Creator<BasisRate$TemporaryChangeWithStart> CREATOR = new TemporaryChangeWithStartCreator();
	@NonNull public final float[] values;

	public BasisRate$TemporaryChangeWithStart (@NonNull Parcel in) {
		super(in);
		values = in.createFloatArray();
	}

	@Override
	public void writeToParcel (@NonNull Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeFloatArray(values);
	}
}
