package com.bralatia.base.preferences;

import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

import unnamed.ThemeSavedStateCreator;

public class ThemePreference$SavedState extends Preference.BaseSavedState {
	String selectedTheme;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(selectedTheme);
	}

	public static final Parcelable.Creator<ThemePreference$SavedState> CREATOR = new ThemeSavedStateCreator();

	public ThemePreference$SavedState(Parcelable superState) {
		super(superState);
	}

	public ThemePreference$SavedState(Parcel source) {
		super(source);
		selectedTheme = source.readString();
	}
}
