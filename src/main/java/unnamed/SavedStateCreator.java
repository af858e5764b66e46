/*
 * Parcelable creator for ExtendedEditTextPreference.SavedState, rebuilding each state from its
 * parcel through the Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.base.preferences.ExtendedEditTextPreference;

/**
 * Creates saved preference state objects from parcels.
 */
public final class SavedStateCreator implements Parcelable.Creator<ExtendedEditTextPreference.SavedState> {

    @Override
    public ExtendedEditTextPreference.SavedState createFromParcel(@NonNull Parcel source) {
        return new ExtendedEditTextPreference.SavedState(source);
    }

    @Override
    @NonNull
    public ExtendedEditTextPreference.SavedState[] newArray(int size) {
        // Returns an array of the requested size with every slot null, as
        // Parcelable.Creator.newArray expects.
        return new ExtendedEditTextPreference.SavedState[size];
    }
}
