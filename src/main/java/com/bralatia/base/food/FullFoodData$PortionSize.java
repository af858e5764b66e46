package com.bralatia.base.food;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DiaryUriProvider;
import unnamed.ExtrasContract;
import unnamed.PortionSizeCreator;

public class FullFoodData$PortionSize implements Parcelable {
    
    public long id = 0;
    public final int portionType;
    public final int weight;
    public final boolean isDefault;
    
    /**
     * Loads the portion sizes of the given food, or returns null if the
     * query failed or the food id is negative.
     */
    public static FullFoodData$PortionSize[] loadPortionSizes(Context context, long foodId, DiaryUriProvider uris) {
        Cursor c = context.getContentResolver().query(uris.getFoodUri(),
                ExtrasContract.PORTION_SIZE_PROJECTION, "food_id=?",
                new String[] { Long.toString(foodId) }, "is_default_portion DESC, weight ASC");
        if (c != null && foodId >= 0) {
            FullFoodData$PortionSize[] portions = new FullFoodData$PortionSize[c.getCount()];
            while (c.moveToNext()) {
                int pos = c.getPosition();
                portions[pos] = new FullFoodData$PortionSize(c);
            }
            c.close();
            return portions;
        }
        return null;
    }
    
    public static void savePortionSizes(Context context, long foodId, FullFoodData$PortionSize[] portions, DiaryUriProvider uris) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(uris.getBasalUri(), "food_id=?",
                new String[] { Long.toString(foodId) });
        if (portions != null) {
            ContentValues values = new ContentValues(4);
            values.put("food_id", foodId);
            for (FullFoodData$PortionSize portion : portions) {
                portion.id = foodId;
                values.put("portion_type", portion.portionType);
                values.put("weight", portion.weight);
                values.put("is_default_portion", portion.isDefault);
                resolver.insert(uris.getBasalUri(), values);
            }
        }
    }
    
    /**
     * Creates a new portion size from the given Cursor's current record.
     */
    public FullFoodData$PortionSize(Cursor c) {
        id = c.getLong(0);
        portionType = c.getInt(1);
        weight = c.getInt(2);
        isDefault = c.getInt(3) > 0;
    }

    /**
     * Creates a new portion size with the given id, portion type, weight and
     * a flag indicating whether or not this portion size is the default.
     */
    public FullFoodData$PortionSize(long id, int portionType, int weight, boolean isDefault) {
        this.id = id;
        this.portionType = portionType;
        this.weight = weight;
        this.isDefault = isDefault;
    }
    
    public boolean hasWeight() {
        return (weight > 0);
    }

    public static final Parcelable.Creator<FullFoodData$PortionSize> CREATOR
            = new PortionSizeCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeInt(portionType);
        out.writeInt(weight);
        out.writeInt(isDefault ? 1 : 0);
    }

    public FullFoodData$PortionSize(Parcel in) {
        id = in.readLong();
        portionType = in.readInt();
        weight = in.readInt();
        isDefault = (in.readInt() != 0);
    }
}
