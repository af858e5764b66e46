/*
 * Enumerates two counting units as localized, parcelable labels. Each label comes from a string
 * resource looked up through a Context. Plural forms play no part, since both constants report
 * themselves as non-pluralizable. Parceling hands both writing and reading to
 * EnumParcelableCreator, and each constant maps one-to-one onto a CartridgesUnit constant.
 */
package com.bralatia.base.units;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.EnumSet;

import unnamed.EnumParcelableCreator;
import unnamed.LocalizedUnit;
import unnamed.PluralForm;
import unnamed.ResourceIds;

/**
 * Unit for counting pieces.
 */
public enum PiecesUnit implements Parcelable, LocalizedUnit<PiecesUnit, PiecesUnit> {
    PIECES,
    PACKAGES
    ;

    /**
     * Gives each constant the same id that getUnitLabelRes gives it; the default branch throws
     * only for a constant that has no case here.
     */
    private @StringRes int getUnitStringRes() {
        switch (this) {
        case PIECES:      return ResourceIds.unit_pieces;
        case PACKAGES:    return ResourceIds.unit_packages;
        default:
            throw new IllegalStateException("Unexpected PiecesUnit " + this);
        }
    }

    private @StringRes int getUnitLabelRes() {
        switch (this) {
        case PIECES:      return ResourceIds.unit_pieces;
        case PACKAGES:    return ResourceIds.unit_packages;
        default:
            throw new IllegalStateException("Unexpected PiecesUnit " + this);
        }
    }

    @Override
    public String getLabelForForms(Context context, @Nullable EnumSet<PluralForm> pluralForm) {
        // The pluralForm argument is never read, so every set of forms, null included, yields the
        // same string.
        return context.getString(getUnitStringRes());
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(getUnitLabelRes());
    }

    @Override
    public boolean isPluralizable() {
        return false;
    }

    @Override
    public boolean isAbbreviated() {
        return (this == PIECES);
    }

    @Override
    public boolean isSpaced() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        EnumParcelableCreator.writeEnum(dest, this, flags);
    }

    /**
     * Pairs with writeToParcel, which writes through the same helper class, so both sides agree on
     * the parcel encoding.
     */
    public static final Creator<PiecesUnit> CREATOR = new EnumParcelableCreator<>(PiecesUnit.class);

    public CartridgesUnit toCartridgesUnit() {
        switch (this) {
        case PIECES:
            return CartridgesUnit.CARTRIDGES;
        case PACKAGES:
            return CartridgesUnit.PACKAGES;
        default:
            throw new IllegalStateException("Unexpected pieces unit " + this);
        }
    }
}
