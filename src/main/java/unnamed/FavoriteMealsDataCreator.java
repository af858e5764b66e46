/*
 * Parcelable creator for FavoriteMealsData. It rebuilds each instance from a Parcel through that
 * class's Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.dynamiclayout.FavoriteMealsData;

public final class FavoriteMealsDataCreator implements Parcelable.Creator {
    public FavoriteMealsDataCreator() {
    }

    /**
     * The untyped Creator methods hand off to these typed methods.
     */
    public Object createFromParcel(@NonNull Parcel source) {
        return this.createFavoriteMealsData(source);
    }

    @NonNull
    public Object[] newArray(int size) {
        return this.newFavoriteMealsDataArray(size);
    }

    public FavoriteMealsData createFavoriteMealsData(@NonNull Parcel source) {
        return new FavoriteMealsData(source);
    }

    @NonNull
    public FavoriteMealsData[] newFavoriteMealsDataArray(int size) {
        // A new array whose entries are all null.
        return new FavoriteMealsData[size];
    }
}
