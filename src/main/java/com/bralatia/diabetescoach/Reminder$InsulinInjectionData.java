package com.bralatia.diabetescoach;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import unnamed.InsulinInjectionDataCreator;

/**
 * Insulin injection data holding a bolus and a basis amount.
 */
public class Reminder$InsulinInjectionData implements Parcelable {

    /**
     * Required Parcelable.Creator instance.
     */
    public static final Creator<Reminder$InsulinInjectionData> CREATOR = new InsulinInjectionDataCreator();

    final float bolusUnits, basisUnits;

    public Reminder$InsulinInjectionData(float bolusUnits, float basisUnits) {
        this.bolusUnits = bolusUnits;
        this.basisUnits = basisUnits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reminder$InsulinInjectionData data = (Reminder$InsulinInjectionData) o;

        return Float.compare(data.bolusUnits, bolusUnits) == 0 && Float.compare(data.basisUnits, basisUnits) == 0;
    }

    @Override
    public int hashCode() {
        int result = (bolusUnits != +0.0f ? Float.floatToIntBits(bolusUnits) : 0);
        result = 31 * result + (basisUnits != +0.0f ? Float.floatToIntBits(basisUnits) : 0);
        return result;
    }

    /**
     * Return the bolus insulin amount
     * @return Bolus insulin units.
     */
    public float getBolusUnits() {
        return bolusUnits;
    }

    /**
     * Return the basis insulin amount
     * @return Basis insulin units.
     */
    public float getBasisUnits() {
        return basisUnits;
    }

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
     * Read the insulin injection data from a Parcel.
     * @param in The Parcel from which the object should be read.
     */
    public Reminder$InsulinInjectionData(Parcel in) {
        bolusUnits = in.readFloat();
        basisUnits = in.readFloat();
    }

    /**
     * Flatten this object in to a Parcel.
     * @param dest The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeFloat(bolusUnits);
        dest.writeFloat(basisUnits);
    }
}
