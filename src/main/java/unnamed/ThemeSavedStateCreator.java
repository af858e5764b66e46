/*
 * Rebuilds ThemePreference.SavedState objects from a Parcel and makes typed arrays of them, the
 * two steps the Parcelable mechanism needs to restore that state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.preferences.ThemePreference;

public class ThemeSavedStateCreator implements Parcelable.Creator<ThemePreference.SavedState> {

	public ThemeSavedStateCreator() {
	}

	@Override
	public ThemePreference.SavedState createFromParcel(Parcel source) {
		return new ThemePreference.SavedState(source);
	}

	@Override
	public ThemePreference.SavedState[] newArray(int size) {
		return new ThemePreference.SavedState[size];
	}
}
