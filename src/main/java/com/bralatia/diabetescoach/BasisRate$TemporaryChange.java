package com.bralatia.diabetescoach;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Calendar;

import unnamed.TemporaryChangeCreator;

public class BasisRate$TemporaryChange implements Parcelable {
	public static final Creator<BasisRate$TemporaryChange> CREATOR = new TemporaryChangeCreator();
	public final int type;
	public final int durationMinutes;
	public final float amount;
	public final int hourOfDay;

	public int getAmountThousandths () {
		switch (type) {
			case 0:
			case 1:
				return (int)(amount * 1000);
			default:
				return 0;
		}
	}

	public BasisRate$TemporaryChange (int type, float amount, int durationMinutes, int hourOfDay) {
		this.type = type;
		this.amount = amount;
		this.durationMinutes = durationMinutes;
		this.hourOfDay = hourOfDay;
	}

	public BasisRate$TemporaryChange (@NonNull Cursor cursor) {
		type = cursor.getInt(4);
		durationMinutes = cursor.getInt(3);
		long changeStart = cursor.getLong(1);
		// Hour of day following the start of the change
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(changeStart);
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		amount = cursor.getInt(2) / 1000.0f;
	}

	public float apply (float basis) {
		switch (type) {
			case 0:
				basis *= 1.0f + amount / 100.0f;
				break;
			case 1:
				basis += amount;
				break;
			default:
				break;
		}
		return basis;
	}

	@Override
	public String toString () {
		String str;
		switch (type) {
			case 0:
				str = "TemporaryChange: " + (amount > 0 ? "+" + Integer.toString((int)amount) : Integer.toString((int)amount)) + " %";
				break;
			case 1:
				str = "TemporaryChange: " + (amount > 0 ? "+" + Float.toString(amount) : Float.toString(amount)) + " IE";
				break;
			default:
				str = "TemporaryChange: None";
				break;
		}
		return str;
	}

	public BasisRate$TemporaryChange (@NonNull Parcel in) {
		type = in.readInt();
		amount = in.readFloat();
		durationMinutes = in.readInt();
		hourOfDay = in.readInt();
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (@NonNull Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeFloat(amount);
		dest.writeInt(durationMinutes);
		dest.writeInt(hourOfDay);
	}
}
