/*
 * Rebuilds BasisRateData objects from a Parcel and allocates typed arrays of them, as
 * Parcelable.Creator requires. Each interface method hands its work to a public helper that does
 * it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.dynamiclayout.BasisRateData;

public final class BasisRateDataCreator implements Parcelable.Creator<BasisRateData> {

    @Override
    public BasisRateData createFromParcel(@NonNull Parcel source) {
        return createBasisRateData(source);
    }

    public BasisRateData createBasisRateData(@NonNull Parcel source) {
        return new BasisRateData(source);
    }

    @Override
    @NonNull
    public BasisRateData[] newArray(int size) {
        return createBasisRateDataArray(size);
    }

    @NonNull
    public BasisRateData[] createBasisRateDataArray(int size) {
        // Every element starts as null.
        return new BasisRateData[size];
    }
}
