/*
 * Models the four parts of a day plus an ALL_DAY value, giving each specific part a 0–3 index, a
 * theme icon attribute, a title string and cyclic neighbours. Parceling is handed to
 * EnumParcelableCreator. ALL_DAY is rejected by the index and stepping methods and yields -1 from
 * the resource lookups.
 */
package com.bralatia.diabetescoach.diabetes;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.bralatia.diabetescoach.free.R;

import unnamed.EnumParcelableCreator;

public enum DayPart implements Parcelable {

	ALL_DAY,
	MORNING,
	NOON,
	EVENING,
	NIGHT;

	/**
	 * Android finds this field by name to rebuild values written by writeToParcel.
	 */
	public static final EnumParcelableCreator<DayPart> CREATOR = new EnumParcelableCreator<DayPart>(DayPart.class);

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {

		EnumParcelableCreator.writeEnum(dest, this, flags);
	}

	/**
	 * Maps MORNING..NIGHT to 0..3, and fromIndex inverts it, so fromIndex(indexOf(p)) returns p
	 * for every specific part; ALL_DAY has no index and throws.
	 */
	public static int indexOf(@NonNull DayPart part) {

		switch (part) {

			case MORNING:
				return 0;
			case NOON:
				return 1;
			case EVENING:
				return 2;
			case NIGHT:
				return 3;
			default:
				throw new IllegalArgumentException("Use a specific day part enumerable, not ALL_DAY for getIndexFromDayPart()");
		}
	}

	/**
	 * Any value outside 0..3, such as -1 or 4, falls back to ALL_DAY rather than failing.
	 */
	public static DayPart fromIndex(int dayPart) {

		switch (dayPart) {

			case 0:
				return MORNING;
			case 1:
				return NOON;
			case 2:
				return EVENING;
			case 3:
				return NIGHT;
			default:
				return ALL_DAY;
		}
	}

	@AttrRes
	public int getIconAttr() {

		switch (this) {

			case MORNING:
				return R.attr.iconMorning;
			case NOON:
				return R.attr.iconNoon;
			case EVENING:
				return R.attr.iconEvening;
			case NIGHT:
				return R.attr.iconNight;
		}
		// Reached only for ALL_DAY; -1 is not a valid resource id, so callers must check before
		// resolving it.
		return -1;
	}

	@StringRes
	public int getTitleRes() {

		switch (this) {

			case MORNING:
				return R.string.in_the_morning;
			case NOON:
				return R.string.at_midday;
			case EVENING:
				return R.string.in_the_evening;
			case NIGHT:
				return R.string.at_night;
		}
		return -1;
	}

	/**
	 * Wraps around, so MORNING's previous is NIGHT and the four parts form a cycle that next()
	 * walks the other way.
	 */
	public DayPart previous() {

		switch (this) {

			case MORNING:
				return NIGHT;
			case NOON:
				return MORNING;
			case EVENING:
				return NOON;
			case NIGHT:
				return EVENING;
			default:
				throw new IllegalArgumentException("Use a specific day part enumerable, not ALL_DAY for getPrevious()");
		}
	}

	public DayPart next() {

		switch (this) {

			case MORNING:
				return NOON;
			case NOON:
				return EVENING;
			case EVENING:
				return NIGHT;
			case NIGHT:
				return MORNING;
			default:
				throw new IllegalArgumentException("Use a specific day part enumerable, not ALL_DAY for getNext()");
		}
	}

	/**
	 * Throws for ALL_DAY, like indexOf.
	 */
	public int getIndex() {

		return indexOf(this);
	}

}
