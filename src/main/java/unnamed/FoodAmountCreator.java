/*
 * Rebuilds FoodAmount objects from a parcel through its parcel constructor; newArray gives the
 * typed array Parcel needs to read FoodAmount arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.base.food.FoodAmount;

/**
 * Creates food amount objects from parcels.
 */
public final class FoodAmountCreator implements Parcelable.Creator<FoodAmount> {

    @Override
    public FoodAmount createFromParcel(@NonNull Parcel source) {
        return new FoodAmount(source);
    }

    @Override
    @NonNull
    public FoodAmount[] newArray(int size) {
        return new FoodAmount[size];
    }
}
