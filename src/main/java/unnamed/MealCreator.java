/*
 * Implements Parcelable.Creator for Meal: the untyped framework callbacks delegate to typed
 * helpers that build a Meal from a Parcel or allocate a Meal array of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.food.Meal;

/** Helper for generating Meal objects from Parcels. */
public final class MealCreator implements Parcelable.Creator {
    @Override public Object createFromParcel(Parcel source) {
        return createMeal(source);
    }

    @Override public Object[] newArray(int size) {
        return newMealArray(size);
    }

    public Meal createMeal(Parcel source) { return new Meal(source); }
    public Meal[] newMealArray(int size) { return new Meal[size]; }
}
