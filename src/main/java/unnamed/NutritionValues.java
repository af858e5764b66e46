/*
 * Holds one food's thirteen nutrient values in final fields and moves them through an Android
 * Parcel. writeToParcel and the Parcel constructor form a pair that must keep the same field order
 * and types. The EMPTY instance comes from NutrientsBuilder's defaults. equals compares every
 * field exactly, and hashCode covers the same fields.
 */
package unnamed;

import android.os.Parcel;

/**
 * Immutable set of nutritional values of a food.
 */
public class NutritionValues {

    public final int energy;

    /**
     * Stored as a double, but the full constructor takes a float, so values passed there only gain
     * the width, not precision.
     */
    public final double carbohydrates;

    public final float sugar;

    public final float fat;

    public final float protein;

    public final float fiber;

    public final float water;

    public final float alcohol;

    public final float cholesterol;

    public final float saturatedFat;

    public final float sodium;

    /**
     * isEmpty treats this and glycemicLoad as empty when zero or negative, so a -1 here does not
     * block emptiness.
     */
    public final int glycemicIndex;

    public final int glycemicLoad;

    /**
     * Shared instance created with the builder's default values.
     */
    public static final NutritionValues EMPTY = new NutrientsBuilder().build();

    /**
     * Fills every field with -1, not zero, so an instance built here reports isEmpty as false,
     * because energy is -1.
     */
    private NutritionValues() {
        energy = -1;
        glycemicIndex = -1;
        glycemicLoad = -1;
        carbohydrates = -1.0F;
        sugar = -1.0F;
        fat = -1.0F;
        protein = -1.0F;
        fiber = -1.0F;
        water = -1.0F;
        alcohol = -1.0F;
        cholesterol = -1.0F;
        saturatedFat = -1.0F;
        sodium = -1.0F;
    }

    /**
     * Copies the given values.
     * @param other the values to copy
     */
    public NutritionValues(NutritionValues other) {
        // Copies primitives one by one, so the copy shares no state with other; a null argument
        // throws NullPointerException at the first read.
        energy = other.energy;
        carbohydrates = other.carbohydrates;
        sugar = other.sugar;
        fat = other.fat;
        protein = other.protein;
        fiber = other.fiber;
        water = other.water;
        alcohol = other.alcohol;
        cholesterol = other.cholesterol;
        saturatedFat = other.saturatedFat;
        sodium = other.sodium;
        glycemicIndex = other.glycemicIndex;
        glycemicLoad = other.glycemicLoad;
    }

    /**
     * The float carbohydrates is widened into the double field, e.g. 0.1f is stored as
     * 0.10000000149011612, not 0.1.
     */
    public NutritionValues(int energy, float carbohydrates, float sugar, float fat,
                           float protein, float fiber, float water, float alcohol,
                           float cholesterol, float saturatedFat, float sodium, int glycemicIndex, int glycemicLoad) {
        this.energy = energy;
        this.carbohydrates = carbohydrates;
        this.sugar = sugar;
        this.fat = fat;
        this.protein = protein;
        this.fiber = fiber;
        this.water = water;
        this.alcohol = alcohol;
        this.cholesterol = cholesterol;
        this.saturatedFat = saturatedFat;
        this.sodium = sodium;
        this.glycemicIndex = glycemicIndex;
        this.glycemicLoad = glycemicLoad;
    }

    /**
     * Parcel data carries no field names, so changing the type or position of any write here needs
     * the same change in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(energy);
        dest.writeDouble(carbohydrates);
        dest.writeFloat(sugar);
        dest.writeFloat(fat);
        dest.writeFloat(protein);
        dest.writeFloat(fiber);
        dest.writeFloat(water);
        dest.writeFloat(alcohol);
        dest.writeFloat(cholesterol);
        dest.writeFloat(saturatedFat);
        dest.writeFloat(sodium);
        dest.writeInt(glycemicIndex);
        dest.writeInt(glycemicLoad);
    }

    /**
     * Reads in the exact order writeToParcel wrote; one mismatched read shifts every later value.
     */
    public NutritionValues(Parcel in) {
        energy = in.readInt();
        carbohydrates = in.readDouble();
        sugar = in.readFloat();
        fat = in.readFloat();
        protein = in.readFloat();
        fiber = in.readFloat();
        water = in.readFloat();
        alcohol = in.readFloat();
        cholesterol = in.readFloat();
        saturatedFat = in.readFloat();
        sodium = in.readFloat();
        glycemicIndex = in.readInt();
        glycemicLoad = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A null argument fails this check, and subclasses pass it.
        if (!(o instanceof NutritionValues)) return false;

        NutritionValues values = (NutritionValues) o;

        // Float.compare and Double.compare make NaN equal to NaN and keep 0.0f apart from -0.0f,
        // unlike ==.
        if (Float.compare(values.alcohol, alcohol) != 0) return false;
        if (Double.compare(values.carbohydrates, carbohydrates) != 0) return false;
        if (Float.compare(values.cholesterol, cholesterol) != 0) return false;
        if (energy != values.energy) return false;
        if (Float.compare(values.fat, fat) != 0) return false;
        if (Float.compare(values.saturatedFat, saturatedFat) != 0) return false;
        if (Float.compare(values.fiber, fiber) != 0) return false;
        if (glycemicIndex != values.glycemicIndex) return false;
        if (glycemicLoad != values.glycemicLoad) return false;
        if (Float.compare(values.protein, protein) != 0) return false;
        if (Float.compare(values.sodium, sodium) != 0) return false;
        if (Float.compare(values.sugar, sugar) != 0) return false;
        if (Float.compare(values.water, water) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = energy;
        // Folds the 64-bit pattern into an int by xoring its high and low halves.
        temp = Double.doubleToLongBits(carbohydrates);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Because == treats -0.0f as equal to +0.0f, both hash to 0 here, although equals tells
        // them apart. Unequal objects may share a hash, so this is consistent.
        result = 31 * result + (sugar != +0.0f ? Float.floatToIntBits(sugar) : 0);
        result = 31 * result + (fat != +0.0f ? Float.floatToIntBits(fat) : 0);
        result = 31 * result + (protein != +0.0f ? Float.floatToIntBits(protein) : 0);
        result = 31 * result + (fiber != +0.0f ? Float.floatToIntBits(fiber) : 0);
        result = 31 * result + (water != +0.0f ? Float.floatToIntBits(water) : 0);
        result = 31 * result + (alcohol != +0.0f ? Float.floatToIntBits(alcohol) : 0);
        result = 31 * result + (cholesterol != +0.0f ? Float.floatToIntBits(cholesterol) : 0);
        result = 31 * result + (saturatedFat != +0.0f ? Float.floatToIntBits(saturatedFat) : 0);
        result = 31 * result + (sodium != +0.0f ? Float.floatToIntBits(sodium) : 0);
        result = 31 * result + glycemicIndex;
        result = 31 * result + glycemicLoad;
        return result;
    }

    /**
     * Tests if all values are zero (glycemic index and load zero or below).
     */
    public boolean isEmpty() {
        // Comparisons are exact: a sodium of 0.001 makes the item non-empty, while -0.0f counts as
        // zero. A glycemic index of -1 still counts as empty.
        return energy == 0 && carbohydrates == 0.0 && sugar == 0.0F &&
            fat == 0.0F && protein == 0.0F && fiber == 0.0F &&
            water == 0.0F && alcohol == 0.0F && cholesterol == 0.0F &&
            saturatedFat == 0.0F && sodium == 0.0F && glycemicIndex <= 0 && glycemicLoad <= 0;
    }

}
