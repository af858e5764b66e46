/*
 * Parcelable.Creator for BasisRate.TemporaryChangeWithStart. The two framework callbacks delegate
 * to public helpers: one rebuilds an object through its Parcel constructor, and the other
 * allocates an empty typed array of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.BasisRate;

public final
class TemporaryChangeWithStartCreator implements Parcelable.Creator<BasisRate.TemporaryChangeWithStart> {
    @Override
    public BasisRate.TemporaryChangeWithStart createFromParcel(@NonNull Parcel source) {
        return createTemporaryChangeWithStart(source);
    }

    @Override
    @NonNull
    public BasisRate.TemporaryChangeWithStart[] newArray(int size) {
        return createTemporaryChangeWithStartArray(size);
    }

    public BasisRate.TemporaryChangeWithStart createTemporaryChangeWithStart(@NonNull Parcel source) {
        // The Parcel must be positioned where a TemporaryChangeWithStart was written; the order in
        // which its values are read is set by that constructor.
        return new BasisRate.TemporaryChangeWithStart(source);
    }

    @NonNull
    public BasisRate.TemporaryChangeWithStart[] createTemporaryChangeWithStartArray(int size) {
        // Each slot of the returned array starts as null.
        return new BasisRate.TemporaryChangeWithStart[size];
    }
}
