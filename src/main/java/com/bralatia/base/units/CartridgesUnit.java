/*
 * Lets the two cartridge counting units travel in a Parcel. CREATOR and writeToParcel both
 * delegate to EnumParcelableCreator, so the same helper reads and writes the value.
 */
package com.bralatia.base.units;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.EnumParcelableCreator;

/**
 * Enumerates units for counting cartridges.
 */
public enum CartridgesUnit implements Parcelable {
    CARTRIDGES,
    PACKAGES,
    ;

    /**
     * Android looks up this field by the name CREATOR to rebuild the enum when reading a Parcel.
     */
    public static final Creator<CartridgesUnit> CREATOR = new EnumParcelableCreator<>(CartridgesUnit.class);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        EnumParcelableCreator.writeEnum(dest, this, flags);
    }
}
