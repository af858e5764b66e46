/*
 * Parcelable.Creator for BasisRate.TemporaryChangeAt. createFromParcel delegates to
 * createTemporaryChangeAt, which calls the Parcel-reading constructor, and newArray delegates to
 * createTemporaryChangeAtArray for an empty typed array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.BasisRate;

public final
class TemporaryChangeAtCreator implements Parcelable.Creator<BasisRate.TemporaryChangeAt> {
    @Override
    public BasisRate.TemporaryChangeAt createFromParcel(@NonNull Parcel source) {
        return createTemporaryChangeAt(source);
    }

    @Override
    @NonNull
    public BasisRate.TemporaryChangeAt[] newArray(int size) {
        return createTemporaryChangeAtArray(size);
    }

    public BasisRate.TemporaryChangeAt createTemporaryChangeAt(@NonNull Parcel source) {
        // The Parcel must be positioned where a TemporaryChangeAt was written; the read order is
        // set by its constructor.
        return new BasisRate.TemporaryChangeAt(source);
    }

    @NonNull
    public BasisRate.TemporaryChangeAt[] createTemporaryChangeAtArray(int size) {
        // Each slot of the returned array starts as null.
        return new BasisRate.TemporaryChangeAt[size];
    }
}
