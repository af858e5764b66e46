/*
 * Rebuilds FoodData objects from a parcel through its parcel constructor; newArray supplies the
 * typed array that Parcel fills when it reads FoodData arrays.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.base.food.FoodData;

/**
 * Creates food data objects from parcels.
 */
public final class FoodDataCreator implements Parcelable.Creator<FoodData> {

    @Override
    public FoodData createFromParcel(@NonNull Parcel source) {
        return new FoodData(source);
    }

    @Override
    @NonNull
    public FoodData[] newArray(int size) {
        return new FoodData[size];
    }
}
