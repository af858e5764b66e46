/*
 * Supplies Android's Parcelable machinery for FavoriteMeal: it rebuilds a meal by passing the
 * Parcel to FavoriteMeal's Parcel constructor and allocates typed arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.FavoriteMeal;

/**
 * {@link android.os.Parcelable.Creator} für {@link FavoriteMeal}
 */
public final class FavoriteMealCreator implements Parcelable.Creator<FavoriteMeal> {
	@Override
	public FavoriteMeal createFromParcel(@NonNull Parcel parcel) {
		return new FavoriteMeal(parcel);
	}

	@NonNull
	@Override
	public FavoriteMeal[] newArray(int arraySize) {
		return new FavoriteMeal[arraySize];
	}
}
