package com.bralatia.diabetescoach;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.food.FoodAmount;

import java.util.ArrayList;

import unnamed.CarbohydrateIntakeDataCreator;

/**
 * Carbohydrate intake data, split into three amounts, plus an optional list of {@link FoodAmount} items.
 */
public class Reminder$CarbohydrateIntakeData implements Parcelable {

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Reminder$CarbohydrateIntakeData> CREATOR = new CarbohydrateIntakeDataCreator();

    final int totalCarbohydrates, quickCarbohydrates, mediumCarbohydrates;
    final ArrayList<FoodAmount> slowCarbohydrates;

    /**
     * Sum of the three stored carbohydrate amounts.
     */
    public int getTotalCarbohydrates() {
        return mediumCarbohydrates + totalCarbohydrates + quickCarbohydrates;
    }

    public int getSlowCarbohydrates() {
        return totalCarbohydrates;
    }

    public int getQuickCarbohydrates() {
        return quickCarbohydrates;
    }

    public int getMediumCarbohydrates() {
        return mediumCarbohydrates;
    }

    /**
     * Return ArrayList of FoodAmount objects of the carbohydrate intake.
     *
     * @return ArrayList containing the FoodAmount items, or null if there are none
     */
    @Nullable
    public ArrayList<FoodAmount> getFoodAmounts() { return slowCarbohydrates; }

    /********************************************************************************************
     * Parcelable
     ********************************************************************************************/

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     * @return a bitmask indicating the set of special object types marshalled by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read the carbohydrate intake data from a Parcel.
     * @param in The Parcel from which the object should be read.
     */
    public Reminder$CarbohydrateIntakeData(Parcel in) {
        totalCarbohydrates = in.readInt();
        quickCarbohydrates = in.readInt();
        mediumCarbohydrates = in.readInt();
        int length = in.readInt();
        slowCarbohydrates = length == 0? null : new ArrayList<FoodAmount>(length);
        if (slowCarbohydrates != null)
            for (int i = 0; i < length; ++i)
                slowCarbohydrates.add(in.<FoodAmount>readParcelable(FoodAmount.class.getClassLoader()));
    }

    /**
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeInt(totalCarbohydrates);
        dest.writeInt(quickCarbohydrates);
        dest.writeInt(mediumCarbohydrates);
        dest.writeInt(slowCarbohydrates == null? 0 : slowCarbohydrates.size());
        if (slowCarbohydrates != null)
            for (FoodAmount foodAmount: slowCarbohydrates) {
                dest.writeParcelable(foodAmount, flags);
            }
    }
}
