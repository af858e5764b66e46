/*
 * Parcelable.Creator for BasisRate.TemporaryChange. The untyped createFromParcel and newArray
 * delegate to typed helpers, which call the TemporaryChange(Parcel) constructor or allocate an
 * array of the requested length with every slot null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.BasisRate.TemporaryChange;

public final class TemporaryChangeCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(@NonNull Parcel parcel) {
        return createTemporaryChange(parcel);
    }

    @Override
    @NonNull
    public Object[] newArray(int i) {
        return newTemporaryChangeArray(i);
    }

    public TemporaryChange createTemporaryChange(@NonNull Parcel parcel) {
        return new TemporaryChange(parcel);
    }

    @NonNull
    public TemporaryChange[] newTemporaryChangeArray(int i) {
        return new TemporaryChange[i];
    }
}
