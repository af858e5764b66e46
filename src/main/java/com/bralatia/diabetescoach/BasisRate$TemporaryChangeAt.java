package com.bralatia.diabetescoach;

import android.database.Cursor;
import android.os.Parcel;
import android.support.annotation.NonNull;

import unnamed.TemporaryChangeAtCreator;

public class BasisRate$TemporaryChangeAt extends BasisRate$TemporaryChange {
	public static final Creator<BasisRate$TemporaryChangeAt> CREATOR = new TemporaryChangeAtCreator();
	public final long startTime;

	public boolean isActiveAt (long thresholdTime) {
		long validUntil = startTime + durationMinutes * 60000L;
		return thresholdTime >= startTime && thresholdTime < validUntil;
	}

	public long getStartTime () {
		return startTime;
	}

	public long getEndTime () {
		return startTime + durationMinutes * 60000L;
	}

	public BasisRate$TemporaryChangeAt (@NonNull Cursor cursor) {
		super(cursor);
		startTime = cursor.getLong(1);
	}

	public BasisRate$TemporaryChangeAt (@NonNull Parcel in) {
		super(in);
		startTime = in.readLong();
	}

	@Override
	public void writeToParcel (@NonNull Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(startTime);
	}
}
