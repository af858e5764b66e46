/*
 * Rebuilds RatingData objects by passing the parcel to the RatingData parcel constructor, and
 * exposes typed helpers behind the untyped createFromParcel and newArray callbacks.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.dynamiclayout.RatingData;

/**
 * Generates instances from a {@link Parcel}.
 */
public final class RatingDataCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(@NonNull Parcel source) {
        return readRatingData(source);
    }

    public RatingData readRatingData(@NonNull Parcel source) {
        return new RatingData(source);
    }

    @Override
    @NonNull
    public Object[] newArray(int size) {
        return newRatingArray(size);
    }

    @NonNull
    public RatingData[] newRatingArray(int size) {
        // Slots start as null, and the array is typed so that it holds only RatingData.
        return new RatingData[size];
    }
}
