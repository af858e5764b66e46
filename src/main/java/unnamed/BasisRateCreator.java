/*
 * Parcelable.Creator that rebuilds BasisRate objects through the BasisRate(Parcel) constructor and
 * makes BasisRate arrays with null slots. The untyped interface methods delegate to the typed
 * ones.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.BasisRate;

public final class BasisRateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(@NonNull Parcel parcel) {
        return createBasisRate(parcel);
    }

    @Override
    @NonNull
    public Object[] newArray(int i) {
        return newBasisRateArray(i);
    }

    public BasisRate createBasisRate(@NonNull Parcel parcel) {
        return new BasisRate(parcel);
    }

    @NonNull
    public BasisRate[] newBasisRateArray(int i) {
        return new BasisRate[i];
    }
}
