/*
 * Parcelable creator that rebuilds WeightPreference.SavedState objects from a parcel; the untyped
 * createFromParcel and newArray that the raw Creator interface requires just delegate to the typed
 * methods.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.preferences.WeightPreference;

public final class WeightSavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return createState(source);
    }
    @Override
    public Object[] newArray(int size) {
        return createStateArray(size);
    }
    public WeightPreference.SavedState createState(Parcel source) {
        return new WeightPreference.SavedState(source);
    }
    public WeightPreference.SavedState[] createStateArray(int size) {
        // The returned array holds only nulls.
        return new WeightPreference.SavedState[size];
    }
}
