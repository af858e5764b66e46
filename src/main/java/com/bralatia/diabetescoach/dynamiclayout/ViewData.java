/*
 * Base for parcelable, cloneable view state: writeToParcel writes the subclass type code and then
 * the needsUpdate flag, subclasses append their own fields after calling it, and applyTo2 applies
 * the state to a view.
 */
package com.bralatia.diabetescoach.dynamiclayout;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.View;

import unnamed.ViewDataCreator;

public abstract class ViewData implements Parcelable, Cloneable
{
    public static final Creator<ViewData> CREATOR = new ViewDataCreator();

    protected boolean needsUpdate = true;

    ViewData()
    {

    }

    ViewData(@NonNull Parcel in)
    {
        super();
        // Any nonzero int reads as true, matching the 1 or 0 that writeToParcel writes.
        needsUpdate = in.readInt() != 0;
    }

    public abstract int getType();

    @Override public int describeContents()
    {
        return 0;
    }

    @Override public void writeToParcel(@NonNull Parcel dest, int flags)
    {
        dest.writeInt(getType());
        dest.writeInt(needsUpdate ? 1 : 0);
    }

    abstract void applyTo2(@NonNull View v, int which, @NonNull SparseArray<View> views, @NonNull ContentData data);
}
