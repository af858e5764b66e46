/*
 * Wraps one food row from a content provider and exposes its nutrients, both as stored values and
 * scaled to an amount, along with portion, origin and display-string lookups that run further
 * content-resolver queries. The Cursor constructor reads the id and three flags at once. The name,
 * aliases, categories, extended data and nutrients are either read at once as well, or left null
 * and read on first access from the kept cursor. In that lazy case the cursor must stay open and
 * on this row until loadFromCursor or clearCursor drops it. Every amount-based "For" getter
 * multiplies a stored value by scaleByAmount, which delegates to ExtendedData. Equality, hashing
 * and parceling depend on whether the row id lies in the synced range and on which fields are
 * loaded.
 */
package com.bralatia.base.food;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.BaseUtils;
import unnamed.CategoryCreator;
import unnamed.DiaryUriProvider;
import unnamed.ExtendedData;
import unnamed.ExtrasContract;
import unnamed.FoodContract;
import unnamed.FoodDataCreator;
import unnamed.FoodDataOrigin;
import unnamed.FoodItem;
import unnamed.FoodQuery;
import unnamed.NumberParser;
import unnamed.NutrientsBuilder;
import unnamed.NutritionValues;
import unnamed.Portion;
import unnamed.UnitFormatter;
import unnamed.UnitPreferences;
import unnamed.UnitSystem;

public class FoodData implements Parcelable, FoodItem {
    public static final Creator<FoodData> CREATOR = new FoodDataCreator();
    /**
     * Split on ";" from cursor column 2; null when that column is null, when not yet loaded, and
     * after the copy constructor.
     */
    protected String aliases[];
    /**
     * -1 for foods without a stored row; ids of 1000000 or more make isSynced true, which switches
     * equals and hashCode to full-content comparison.
     */
    public long rowId;
    public Category categories[];
    public final boolean isComposite;
    /**
     * Null means not yet read; getExtendedData fills it from the cursor on first use.
     */
    protected ExtendedData extendedData;
    public final boolean isBrandFood;
    public final boolean isFavorite;
    protected String name;
    /**
     * Null means not yet read; getNutrientData fills it from the cursor on first use.
     */
    protected NutritionValues nutrientData;
    /**
     * Kept only for lazy reads and must stay on this food's row; loadFromCursor and clearCursor
     * set it to null, after which unread fields fall back to EMPTY or null with a warning log.
     */
    private Cursor cursor;

    protected FoodData() {
        this("Test-Food");
    }

    /**
     * Both data fields start as the EMPTY instances rather than null, so the getters return them
     * at once and never reach the missing-cursor warning path.
     */
    protected FoodData(String s) {
        rowId = -1L;
        categories = null;
        name = s;
        aliases = null;
        isFavorite = false;
        isBrandFood = false;
        isComposite = false;
        extendedData = ExtendedData.EMPTY;
        nutrientData = NutritionValues.EMPTY;
    }

    /**
     * The array arguments are stored as references rather than copied, so later changes the caller
     * makes to them show through in this object.
     */
    protected FoodData(long l, boolean
            flag, boolean flag1, boolean flag2,
            String s, String as[],
            NutritionValues nutritionvalues,
            ExtendedData extendeddata,
            Category acategory[]) {
        rowId = l;
        isFavorite = flag;
        isBrandFood = flag1;
        isComposite = flag2;
        name = s;
        aliases = as;
        nutrientData = nutritionvalues;
        extendedData = extendeddata;
        categories = acategory;
    }

    /**
     * Builds an unsaved copy: rowId goes back to -1 and the favorite flag to false. Nutrient and
     * extended data are duplicated through their copy constructors. The category array is copied,
     * but the Category objects inside it are shared; their fields are final. Aliases keep their
     * default null, and with no cursor getAliases then returns null.
     */
    protected FoodData(FoodData fooddata) {
        Category acategory[];
        int i;
        rowId = -1L;
        isFavorite = false;
        isBrandFood = fooddata.isBrandFood;
        isComposite = fooddata.isComposite;
        name = fooddata.name;
        if (fooddata.nutrientData == null) {
            nutrientData = null;
        } else {
            nutrientData = new NutritionValues(fooddata.nutrientData);
        }
        if (fooddata.extendedData == null) {
            extendedData = null;
        } else {
            extendedData = new ExtendedData(fooddata.extendedData);
        }
        if (fooddata.categories == null) {
            acategory = null;
        } else {
            i = fooddata.categories.length;
            acategory = new Category[i];
            System.arraycopy(fooddata.categories, 0, acategory, 0, i);
        }
        categories = acategory;
    }

    /**
     * @param flag  move the cursor to its first row before reading
     * @param flag1 close the cursor once the data has been read
     * @param flag2 keep the cursor for lazy loading instead of loading everything now
     */
    public FoodData(Cursor cursor1, boolean flag, boolean flag1, boolean flag2) {
        // When flag is false, the caller must already have the cursor on the wanted row, because
        // every read below uses the current position.
        if (flag && !cursor1.moveToFirst()) {
            throw new IllegalArgumentException("Empty cursor");
        }
        rowId = cursor1.getLong(0);
        boolean flag3;
        if (cursor1.getInt(0xc) == 1) {
            flag3 = true;
        } else {
            flag3 = false;
        }
        isFavorite = flag3;
        if (cursor1.getInt(0xd) == 1) {
            flag3 = true;
        } else {
            flag3 = false;
        }
        isBrandFood = flag3;
        if (cursor1.getInt(0xe) == 1) {
            flag3 = true;
        } else {
            flag3 = false;
        }
        isComposite = flag3;
        // The reference is stored before loadFromCursor runs, because that method and the lazy
        // getters read only through this field.
        cursor = cursor1;
        // In lazy mode, categories, extendedData and nutrientData also keep their default null, so
        // each is read on its first access.
        if (flag2) {
            name = null;
            aliases = null;
        } else {
            loadFromCursor();
        }
        // The log marks closing in lazy mode, because the fields left null can then no longer be
        // read from the cursor.
        if (flag1) {
            if (flag2) {
                Log.e("FoodData", "Closing the cursor, cannot load anything lazily");
            }
            cursor1.close();
        }
    }

    /**
     * Reads every lazy field in one pass and then detaches the cursor, so the cursor may be closed
     * or moved afterwards. The helper calls must come before cursor is nulled, since each one
     * reads only while it is set. Once the cursor is null this method does nothing.
     */
    public void loadFromCursor() {
        if (cursor != null) {
            name = cursor.getString(1);
            String s = cursor.getString(2);
            if (s == null) {
                aliases = null;
            } else {
                aliases = BaseUtils.splitString(s, ";");
            }
            loadCategories();
            getExtendedData();
            getNutrientData();
            cursor = null;
        }
    }

    /**
     * Weighted sum of its two inputs; for example f = 10 and f1 = 200 give 1.1 + 0.7887 = 1.8887.
     */
    public static float estimateScore(float f, float f1) {
        return f * 0.11F + f1 * 0.0039435F;
    }

    /**
     * Detaches the cursor without reading anything; later getters for unread fields then return
     * EMPTY or null and log a warning.
     */
    public void clearCursor() {
        cursor = null;
    }

    public Category[] getCategories() {
        return loadCategories();
    }

    public void preloadNutrientData() {
        getNutrientData();
    }

    /**
     * Returns "Unknown" only when categories are null; an empty array yields an empty string.
     * Capacity is reserved at 32 characters per category. For example, categories "Fruit > Apples"
     * and "Snacks" join to "Fruit > Apples, Snacks".
     */
    public String getCategoryNames() {
        Category acategory1[] = loadCategories();
        if (acategory1 == null) {
            return "Unknown";
        }
        StringBuilder stringbuilder = new StringBuilder(acategory1.length << 5);
        int i = acategory1.length;
        int j = 0;
        while (j < i) {
            Category category1 = acategory1[j];
            if (stringbuilder.length() > 0) {
                stringbuilder.append(", ");
            }
            stringbuilder.append(category1.getFullName());
            j++;
        }
        return stringbuilder.toString();
    }

    @Override
    public int getGlycemicIndex() {
        return getNutrientData().glycemicIndex;
    }

    /**
     * Caches the result from the cursor. Without a cursor it returns EMPTY but leaves the field
     * null, which isEmpty and writeToParcel then see as absent. A null column 7 or 8 becomes -1.
     */
    protected ExtendedData getExtendedData() {
        ExtendedData extendeddata = extendedData;
        if (extendeddata == null) {
            if (cursor == null) {
                Log.w("FoodData", "loadExtendedData() No cursor attached");
                extendeddata = ExtendedData.EMPTY;
            } else {
                extendedData = extendeddata = new ExtendedData(
                        cursor.getInt(0xf) == 1,
                        cursor.getFloat(0x10),
                        cursor.isNull(7) ? -1 : cursor.getInt(7),
                        cursor.isNull(8) ? -1 : cursor.getInt(8));
            }
        }
        return extendeddata;
    }

    /**
     * Same caching rule as getExtendedData: the field stays null when there is no cursor. A null
     * glycemic index or glycemic load column becomes -1 instead of 0.
     */
    public NutritionValues getNutrientData() {
        NutritionValues nutritionvalues = nutrientData;
        if (nutritionvalues == null) {
            if (cursor == null) {
                Log.w("FoodData", "loadNutrientData() No cursor attached");
                nutritionvalues = NutritionValues.EMPTY;
            } else {
                nutrientData = nutritionvalues = new NutrientsBuilder()
                        .setEnergy(cursor.getInt(0x11))
                        .setCarbohydrates(cursor.getFloat(0xb))
                        .setSugar(cursor.getFloat(0x12))
                        .setFat(cursor.getFloat(0x13))
                        .setProtein(cursor.getFloat(0x14))
                        .setFiber(cursor.getFloat(0x15))
                        .setWater(cursor.getFloat(0x17))
                        .setAlcohol(cursor.getFloat(0x16))
                        .setCholesterol(cursor.getFloat(0x18))
                        .setSaturatedFat(cursor.getFloat(0x19))
                        .setSodium(cursor.getFloat(0x1a))
                        .setGlycemicIndex(cursor.isNull(9) ? -1 : cursor.getInt(9))
                        .setGlycemicLoad(cursor.isNull(10) ? -1 : cursor.getInt(10))
                        .build();
            }
        }
        return nutritionvalues;
    }

    /**
     * Builds categories from four parallel columns, each split on the same separator string: ids,
     * names, parent ids and sub names. When the parent-id and sub-name columns are both present,
     * the count is the smallest of the four lengths; for lengths 3, 3, 2, 2 only two categories
     * are built. Otherwise only ids and names are used, with parentId -1 and subName null. A
     * missing id or name column gives an empty array, which is cached.
     */
    protected Category[] loadCategories() {
        Category acategory[] = categories;
        if (acategory == null) {
            if (cursor == null) {
                Log.w("FoodData", "loadCategories() No cursor attached");
                acategory = null;
            } else {
                String s = cursor.getString(3);
                String s1 = cursor.getString(4);
                String s2 = cursor.getString(5);
                String s3 = cursor.getString(6);
                String as1[];
                if (s == null) {
                    as1 = null;
                } else {
                    as1 = BaseUtils.splitString(s, "\247");
                }
                String as2[];
                if (s1 == null) {
                    as2 = null;
                } else {
                    as2 = BaseUtils.splitString(s1, "\247");
                }
                String as3[];
                if (s2 == null) {
                    as3 = null;
                } else {
                    as3 = BaseUtils.splitString(s2, "\247");
                }
                String as4[];
                if (s3 == null) {
                    as4 = null;
                } else {
                    as4 = BaseUtils.splitString(s3, "\247");
                }
                if (as3 != null && as4 != null) {
                    int count = 0;
                    if (as1 != null && as2 != null) {
                        count = Math.min(as1.length, Math.min(as2.length, Math.min(as3.length, as4.length)));
                    }
                    acategory = new Category[count];
                    int i = 0;
                    while (i < count) {
                        String s4 = as3[i];
                        // An empty parent-id entry drops both the parent id (-1) and the sub name
                        // (null), so getFullName shows only the name.
                        boolean flag = TextUtils.isEmpty(s4);
                        acategory[i] = new Category(
                                NumberParser.parseLong(as1[i], 0L),
                                as2[i],
                                flag ? -1L : NumberParser.parseLong(s4, -1L),
                                flag ? null : as4[i]);
                        i++;
                    }
                    categories = acategory;
                } else {
                    int count = 0;
                    if (as1 != null && as2 != null) {
                        count = Math.min(as1.length, as2.length);
                    }
                    acategory = new Category[count];
                    for (int j = 0; j < count; j++) {
                        acategory[j] = new Category(
                                NumberParser.parseLong(as1[j], 0L),
                                as2[j],
                                -1L,
                                null);
                    }
                    categories = acategory;
                }
            }
        }
        return acategory;
    }

    /**
     * Looks up the origin id for rowId through the settings URI. It returns column 0 of the first
     * row, or -1 when the query gives no cursor or no rows, and closes the cursor on every path
     * that opened one.
     */
    public long loadOriginId(Context context, DiaryUriProvider providers) {
        Cursor cursor1 = context.getContentResolver().query(
                ContentUris.withAppendedId(providers.getSettingsUri(), rowId),
                FoodContract.originProjection, null, null, null);
        if (cursor1 == null) {
            return -1L;
        }
        if (!cursor1.moveToFirst()) {
            cursor1.close();
            return -1L;
        } else {
            long l = cursor1.getLong(0);
            cursor1.close();
            return l;
        }
    }

    /**
     * Asks only for portions of type i, orders default portions first and then by lightest weight,
     * and puts LIMIT 1 in the sort string to keep one row. The Portion is built with its default
     * flag set to true whatever the row says, using amount d. Returns null with an error log when
     * nothing matches.
     */
    public Portion loadPortionByType(Context context, int i, double d, DiaryUriProvider providers, UnitPreferences unitpreferences) {
        Cursor cursor1 = context.getContentResolver().query(
                ContentUris.withAppendedId(providers.getFoodUri(), rowId),
                ExtrasContract.portionProjection,
                "portion_type=?",
                new String[]{Integer.toString(i)},
                "is_default_portion DESC, weight ASC LIMIT 1");
        if (cursor1 == null) {
            return null;
        }
        if (cursor1.getCount() == 0 || !cursor1.moveToFirst()) {
            cursor1.close();
            Log.e("FoodData", (new StringBuilder()).append("getPortionFromDatabase( ").append(i).append(") Portion type not found").toString());
            return null;
        }
        Portion portion = new Portion(context, true, cursor1.getInt(1), cursor1.getInt(2), d, this, unitpreferences);
        cursor1.close();
        return portion;
    }

    /**
     * Returns null when the query yields no cursor; otherwise returns a list, empty if there are
     * no rows. A fresh cursor sits before its first row, so calling moveToNext first visits every
     * row in order. Column 3 equal to 1 marks the default portion, and each portion gets amount
     * 1.0.
     */
    public List<Portion> loadPortions(Context context, DiaryUriProvider providers, UnitPreferences unitpreferences) {
        Cursor cursor1 = context.getContentResolver().query(
                ContentUris.withAppendedId(providers.getFoodUri(), rowId),
                ExtrasContract.portionProjection,
                null,
                null,
                "is_default_portion DESC, weight ASC"
        );
        if (cursor1 == null) {
            return null;
        }
        ArrayList<Portion> arraylist = new ArrayList<>(cursor1.getCount());
        do {
            if (!cursor1.moveToNext()) {
                break;
            }
            boolean flag;
            if (cursor1.getInt(3) == 1) {
                flag = true;
            } else {
                flag = false;
            }
            arraylist.add(new Portion(context, flag, cursor1.getInt(1), cursor1.getInt(2), 1.0D, this, unitpreferences));
        } while (true);
        cursor1.close();
        return arraylist;
    }

    /**
     * Reads only the alias column and, unlike loadFromCursor, keeps the cursor attached for the
     * other lazy fields.
     */
    public String[] getAliases() {
        String as[] = aliases;
        if (as == null) {
            if (cursor != null) {
                String s = cursor.getString(2);
                if (s == null) {
                    as = null;
                } else {
                    as = BaseUtils.splitString(s, ";");
                }
                aliases = as;
            } else {
                as = null;
            }
        }
        return as;
    }

    public int getPieceCount() {
        return getExtendedData().pieceCount;
    }

    /**
     * When the extended data is inactive the amount passes through unchanged, so 100 stays 100.
     */
    public double getScaledAmount(double d) {
        ExtendedData extendeddata = getExtendedData();
        if (extendeddata.isActive()) {
            return extendeddata.scale(d);
        } else {
            return d;
        }
    }

    public double getScaledAmountAlt(double d) {
        ExtendedData extendeddata = getExtendedData();
        if (extendeddata.isActive()) {
            return extendeddata.scaleAlt(d);
        } else {
            return d;
        }
    }

    public int getSizeClass() {
        return getExtendedData().sizeClass;
    }

    public boolean isMeasuredByVolume() {
        return getExtendedData().measuredByVolume;
    }

    /**
     * A negative id returns null without querying. Any exception thrown by the query, and a null
     * or empty cursor, also yield null. The constructor call moves to the first row, reads every
     * field eagerly and closes the cursor.
     */
    public static FoodData loadFoodById(Context context, long l, DiaryUriProvider providers) {
        if (l < 0L) {
            return null;
        }
        Cursor cursor1;
        try {
            cursor1 = context.getContentResolver().query(
                    ContentUris.withAppendedId(providers.getSettingsUri(), l),
                    FoodQuery.getSearchColumns(context, providers.getAuthority()),
                    null,
                    null,
                    null);
            if (cursor1 == null) {
                return null;
            }
        } catch (Exception exception) {
            return null;
        }
        if (cursor1.getCount() == 0) {
            cursor1.close();
            return null;
        } else {
            return new FoodData(cursor1, true, true, false);
        }
    }

    /**
     * Has no selection, unlike loadDefaultPortion, so it can return a non-default portion; the
     * default flag then comes from column 3.
     */
    public static Portion loadFirstPortion(Context context, FoodData fooddata, DiaryUriProvider providers, UnitPreferences unitpreferences) {
        Cursor cursor1 = context.getContentResolver().query(
                ContentUris.withAppendedId(providers.getFoodUri(), fooddata.rowId),
                ExtrasContract.portionProjection,
                null,
                null,
                "is_default_portion DESC, weight ASC LIMIT 1");
        if (cursor1 == null) {
            return null;
        }
        if (!cursor1.moveToFirst()) {
            cursor1.close();
            return null;
        } else {
            boolean flag;
            if (cursor1.getInt(3) == 1) {
                flag = true;
            } else {
                flag = false;
            }
            Portion portion = new Portion(context, flag, cursor1.getInt(1), cursor1.getInt(2), 1.0D, fooddata, unitpreferences);
            cursor1.close();
            return portion;
        }
    }

    /**
     * The selection keeps only default portions, and LIMIT 1 picks the lightest if there are
     * several.
     */
    public static Portion loadDefaultPortion(Context context, FoodData fooddata, DiaryUriProvider providers, UnitPreferences unitpreferences) {
        Cursor cursor1 = context.getContentResolver().query(
                ContentUris.withAppendedId(providers.getFoodUri(), fooddata.rowId),
                ExtrasContract.portionProjection,
                "is_default_portion=1",
                null,
                "is_default_portion DESC, weight ASC LIMIT 1");
        if (cursor1 == null) {
            return null;
        }
        if (cursor1.getCount() == 0 || !cursor1.moveToFirst()) {
            cursor1.close();
            return null;
        } else {
            Portion portion = new Portion(context, true, cursor1.getInt(1), cursor1.getInt(2), 1.0D, fooddata, unitpreferences);
            cursor1.close();
            return portion;
        }
    }

    /**
     * Divides d by the default portion's amount to get a portion count; for example, d = 150 and a
     * portion amount of 50 pass 3.0 to formatPortion. Without a default portion it returns the
     * bare name.
     */
    public static String formatPortionAmount(Context context, FoodData fooddata, double d, DiaryUriProvider providers, UnitPreferences unitpreferences) {
        Portion portion2 = loadDefaultPortion(context, fooddata, providers, unitpreferences);
        if (portion2 == null) {
            return fooddata.getName();
        } else {
            return (new StringBuilder()).append(ExtrasContract.formatPortion(context.getResources(), portion2.getType(), d / portion2.getAmount())).append(" ").append(fooddata.getName()).toString();
        }
    }

    /**
     * Tries the default portion, then the first portion. If neither exists it formats the raw
     * amount in a unit from the secondary unit settings: the fluid-dram unit for composite foods
     * and the strict small-weight unit for the rest.
     */
    public static String formatAmountWithUnit(Context context, FoodData fooddata, double d, DiaryUriProvider providers, UnitPreferences unitpreferences) {
        Portion portion = loadDefaultPortion(context, fooddata, providers, unitpreferences);
        if (portion == null) {
            portion = loadFirstPortion(context, fooddata, providers, unitpreferences);
            if (portion == null) {
                UnitSystem unitsystem = unitpreferences.getSecondarySettings();
                UnitFormatter unitformatter = new UnitFormatter(context, unitpreferences);
                if (fooddata.isComposite) {
                    return (new StringBuilder()).append(unitformatter.formatDouble(d, unitsystem.getFluidDramUnit())).append(" ").append(fooddata.getName()).toString();
                } else {
                    return (new StringBuilder()).append(unitformatter.formatDouble(d, unitsystem.getSmallWeightUnitStrict())).append(" ").append(fooddata.getName()).toString();
                }
            }
        }
        return (new StringBuilder()).append(ExtrasContract.formatPortion(context.getResources(), portion.getType(), d / portion.getAmount())).append(" ").append(fooddata.getName()).toString();
    }

    /**
     * True as soon as any non-null category is special under Category.isSpecial; null or empty
     * categories give false.
     */
    public boolean hasNoCategoryFlag() {
        Category acategory[] = loadCategories();
        if (acategory != null) {
            int i = acategory.length;
            for (int j = 0; j < i; j++) {
                Category category1 = acategory[j];
                if (category1 != null && category1.isSpecial()) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Foods in a special category score 0; others score their fat and energy at amount d through
     * estimateScore.
     */
    public float estimateAmount(double d) {
        if (hasNoCategoryFlag()) {
            return 0.0F;
        }
        return estimateScore(getFatFor(d), getEnergyFor(d));
    }

    /**
     * Reads the fields directly rather than through the lazy getters, so a lazily built food whose
     * data has not been read yet counts as empty.
     */
    @Override
    public boolean isEmpty() {
        return (extendedData == null || extendedData.isEmpty()) && (nutrientData == null || nutrientData.isEmpty());
    }

    @Override
    public boolean isFluid() {
        return isComposite;
    }

    public boolean isFavoriteFlag() {
        return isFavorite;
    }

    public boolean isBrandFoodFlag() {
        return isBrandFood;
    }

    public boolean hasCarbohydrates() {
        return getNutrientData().carbohydrates >= 1.0D;
    }

    public boolean hasAlcohol() {
        return getNutrientData().alcohol > 0.0F;
    }

    @Override
    public String getName() {
        // Reads the name lazily but leaves the cursor attached.
        if (name == null && cursor != null) {
            name = cursor.getString(1);

        }
        return name;
    }

    @Override
    public int getGlycemicLoad() {
        return getNutrientData().glycemicLoad;
    }

    /**
     * Immutable category entry with an optional sub entry; when there is no sub entry, parentId is
     * -1 and subName is null.
     */
    public static class Category implements Parcelable {

        public static final Creator<Category> CREATOR = new CategoryCreator();
        public final long id;
        public final String name;
        public final long parentId;
        public final String subName;

        public String getFullName() {
            if (subName == null) {
                return name;
            } else {
                return (new StringBuilder()).append(name).append(" > ").append(subName).toString();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * The write order must match the read order of Category(Parcel).
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(id);
            parcel.writeString(name);
            parcel.writeLong(parentId);
            parcel.writeString(subName);
        }

        /**
         * Because && binds tighter than ||, this is true when id is 2, when id and parentId are
         * both 1, or when parentId is 2.
         */
        public boolean isSpecial() {
            return id == 2L || id == 1L && parentId == 1L || parentId == 2L;
        }

        public Category(long l, String s, long l1, String s1) {
            id = l;
            name = s;
            parentId = l1;
            subName = s1;
        }

        public Category(Parcel parcel) {
            id = parcel.readLong();
            name = parcel.readString();
            parentId = parcel.readLong();
            subName = parcel.readString();
        }
    }

    @Override
    public double convertAmount(double d) {
        return scaleByAmount(d);
    }


    /**
     * Returns this same instance, since the food stores no amount of its own.
     */
    @Override
    public FoodItem withAmount(double d) {
        return this;
    }


    /**
     * Multiplies by 0.001, so a stored 250 gives 0.25.
     */
    @Override
    public float getCholesterolGrams() {
        return getNutrientData().cholesterol * 0.001F;
    }



    /**
     * Returns null rather than an empty set when there is no origin id or fromUri yields null;
     * otherwise it returns a one-element set built from the log URI.
     */
    @Override
    public Set<FoodDataOrigin> getDataOrigins(Context context, DiaryUriProvider providers) {
        Set<FoodDataOrigin> set = null;
        long l = loadOriginId(context, providers);
        if (l >= 0L) {
            FoodDataOrigin fooddataorigin = FoodDataOrigin.fromUri(context, ContentUris.withAppendedId(providers.getLogUri(), l));
            if (fooddataorigin != null) {
                HashSet<FoodDataOrigin> hashset = new HashSet<>(1);
                hashset.add(fooddataorigin);
                set = hashset;
            }
        }
        return set;
    }

    public float getCholesterol() {
        return getNutrientData().cholesterol;
    }

    @Override
    public float getFat() {
        return getNutrientData().fat;
    }

    @Override
    public float getSaturatedFat() {
        return getNutrientData().saturatedFat;
    }

    public float getSaturatedFatFor(double d) {
        return (float) (getNutrientData().saturatedFat * scaleByAmount(d));
    }

    @Override
    public float getSodiumGrams() {
        return getNutrientData().sodium * 0.001F;
    }

    public float getSodium() {
        return getNutrientData().sodium;
    }

    public float getSodiumGramsFor(double d) {
        // The factor is the float 0.001F widened to double. A stored 400 at scale 0.5 gives about
        // 0.2.
        return (float) (getNutrientData().sodium * scaleByAmount(d) * 0.0010000000474974513D);
    }

    public float getSodiumFor(double d) {
        return (float) (getNutrientData().sodium * scaleByAmount(d));
    }

    @Override
    public int getEnergy() {
        return getNutrientData().energy;
    }

    /**
     * Rounds to the nearest integer: energy 200 at scale 1.5 gives 300.
     */
    public int getEnergyFor(double d) {
        return (int) Math.round(getNutrientData().energy * scaleByAmount(d));
    }

    @Override
    public int getEnergyFromCarbohydrates() {
        NutritionValues nutritionvalues = getNutrientData();
        if (nutritionvalues.carbohydrates <= 0.0D) {
            return 0;
        } else {
            // The factor is 17.1F widened to double. Ten units of carbohydrates give 171, and any
            // non-positive value gives 0.
            return (int) Math.round(nutritionvalues.carbohydrates * 17.100000381469727D);
        }
    }

    public int getEnergyFromCarbohydratesFor(double d) {
        NutritionValues nutritionvalues = getNutrientData();
        if (nutritionvalues.carbohydrates <= 0.0D) {
            return 0;
        } else {
            return (int) Math.round(nutritionvalues.carbohydrates * 17.100000381469727D * scaleByAmount(d));
        }
    }

    @Override
    public int getEnergyFromFat() {
        NutritionValues nutritionvalues = getNutrientData();
        if (nutritionvalues.fat <= 0.0F) {
            return 0;
        } else {
            // Fat 10 gives 389; non-positive fat gives 0 rather than a negative energy.
            return Math.round(nutritionvalues.fat * 38.9F);
        }
    }

    public int getEnergyFromFatFor(double d) {
        NutritionValues nutritionvalues = getNutrientData();
        if (nutritionvalues.fat <= 0.0F) {
            return 0;
        } else {
            return (int) Math.round(nutritionvalues.fat * 38.9F * scaleByAmount(d));
        }
    }

    @Override
    public int getEnergyFromProtein() {
        NutritionValues nutritionvalues = getNutrientData();
        if (nutritionvalues.protein <= 0.0F) {
            return 0;
        } else {
            return Math.round(nutritionvalues.protein * 17.1F);
        }
    }

    public int getEnergyFromProteinFor(double d) {
        NutritionValues nutritionvalues = getNutrientData();
        if (nutritionvalues.protein <= 0.0F) {
            return 0;
        } else {
            return (int) Math.round(nutritionvalues.protein * 17.1F * scaleByAmount(d));
        }
    }

    @Override
    public int getEnergyFromAlcohol() {
        NutritionValues nutritionvalues = getNutrientData();
        if (nutritionvalues.alcohol <= 0.0F) {
            return 0;
        } else {
            // Alcohol 2 gives 58.6, which rounds to 59.
            return Math.round(nutritionvalues.alcohol * 29.3F);
        }
    }

    public int getEnergyFromAlcoholFor(double d) {
        NutritionValues nutritionvalues = getNutrientData();
        if (nutritionvalues.alcohol <= 0.0F) {
            return 0;
        } else {
            return (int) Math.round(nutritionvalues.alcohol * 29.3F * scaleByAmount(d));
        }
    }

    @Override
    public double getCarbohydrates() {
        return getNutrientData().carbohydrates;
    }

    public double getCarbohydratesFor(double d) {
        return getNutrientData().carbohydrates * scaleByAmount(d);
    }

    public double getGramsForCarbohydrates(double d) {
        // The inverse of the per-100 figure: asking for 30 with carbohydrates of 60 gives 50. Zero
        // carbohydrates gives an infinite or NaN result, because this is double division.
        return (100D * d) / getNutrientData().carbohydrates;
    }



    public float getCholesterolGramsFor(double d) {
        return (float) (getNutrientData().cholesterol * scaleByAmount(d) * 0.0010000000474974513D);
    }

    public float getCholesterolFor(double d) {
        return (float) (getNutrientData().cholesterol * scaleByAmount(d));
    }

    public float getFatFor(double d) {
        return (float) (getNutrientData().fat * scaleByAmount(d));
    }

    @Override
    public float getProtein() {
        return getNutrientData().protein;
    }

    public float getProteinFor(double d) {
        return (float) (getNutrientData().protein * scaleByAmount(d));
    }

    @Override
    public float getWater() {
        return getNutrientData().water;
    }

    public float getWaterFor(double d) {
        return (float) (getNutrientData().water * scaleByAmount(d));
    }

    @Override
    public float getVitaminCContent() {
        return getNutrientData().fiber;
    }

    @Override
    public float getFiber() {
        return getNutrientData().fiber;
    }

    public float getFiberFor(double d) {
        return (float) (getNutrientData().fiber * scaleByAmount(d));
    }

    @Override
    public float getVitaminDContent() {
        return getNutrientData().alcohol;
    }

    public float getAlcohol() {
        // Only composite foods whose extended data reports fluid are adjusted, by measureScore and
        // then divided by 0.814; alcohol 5 with a measureScore of 1 gives about 6.14.
        if (isComposite && getExtendedData().isFluid()) {
            return (getNutrientData().alcohol * getExtendedData().measureScore) / 0.814F;
        } else {
            return getNutrientData().alcohol;
        }
    }

    public float getAlcoholFor(double d) {
        if (isComposite && getExtendedData().isFluid()) {
            return (float) (getNutrientData().alcohol * scaleByAmount(d) * getExtendedData().measureScore / 0.8140000104904175D);
        } else {
            return (float) (getNutrientData().alcohol * scaleByAmount(d));
        }
    }



    @Override
    public float getServingWeight() {
        return getNutrientData().sugar;
    }

    public float getServingWeightAlt() {
        return 0.0F;
    }

    public float getSugarFor(double d) {
        return (float) (getNutrientData().sugar * scaleByAmount(d));
    }

    @Override
    public float getPotassiumGrams() {
        return 0.0F;
    }

    @Override
    public float getChlorideGrams() {
        return 0.0F;
    }

    @Override
    public float getCalciumGrams() {
        return 0.0F;
    }

    @Override
    public float getMagnesiumGrams() {
        return 0.0F;
    }

    @Override
    public float getPhosphorusGrams() {
        return 0.0F;
    }

    @Override
    public float getIronGrams() {
        return 0.0F;
    }

    @Override
    public float getZincGrams() {
        return 0.0F;
    }

    @Override
    public float getIodineGrams() {
        return 0.0F;
    }

    @Override
    public float getBetaCaroteneGrams() {
        return 0.0F;
    }



    @Override
    public float getBetaCaroteneEquivalentsGrams() {
        return 0.0F;
    }

    @Override
    public float getNiacinGrams() {
        return 0.0F;
    }

    @Override
    public float getFolateGrams() {
        return 0.0F;
    }

    @Override
    public float getVitaminAGrams() {
        return 0.0F;
    }

    @Override
    public float getVitaminA1Grams() {
        return 0.0F;
    }

    @Override
    public float getVitaminB1Grams() {
        return 0.0F;
    }

    @Override
    public float getVitaminB2Grams() {
        return 0.0F;
    }

    @Override
    public float getVitaminB5Grams() {
        return 0.0F;
    }

    @Override
    public float getVitaminB6Grams() {
        return 0.0F;
    }

    @Override
    public float getVitaminB12Grams() {
        return 0.0F;
    }

    @Override
    public float getVitaminCGrams() {
        return 0.0F;
    }

    @Override
    public float getVitaminDGrams() {
        return 0.0F;
    }

    @Override
    public float getVitaminEGrams() {
        return 0.0F;
    }

    @Override
    public float getTotalMacroMinerals() {
        return 0.0F;
    }

    @Override
    public float getTotalTraceMinerals() {
        return 0.0F;
    }

    /**
     * Returns -1 when there are no categories; otherwise it returns the id of the first parsed
     * entry.
     */
    public long getPrimaryCategoryId() {
        Category acategory[] = loadCategories();
        if (acategory == null || acategory.length == 0) {
            return -1L;
        } else {
            return acategory[0].id;
        }
    }

    @Override
    public float getProteinPerGram() {
        return 0.0F;
    }

    @Override
    public float getCarbohydratesPerGram() {
        return 0.0F;
    }

    public float getMeasureScore() {
        return getExtendedData().measureScore;
    }

    @Override
    public float getEnergyDensity() {
        // Divides energy by the amount at 100; with inactive extended data that amount is 100, so
        // energy 250 gives 2.5.
        return (float) (getNutrientData().energy / getAmountAt100g());
    }

    @Override
    public float getCarbohydratesTotal() {
        return 0.0F;
    }

    @Override
    public long getFoodId() {
        return rowId;
    }

    @Override
    public boolean isSynced() {
        // Ids of 1000000 and above count as synced; this changes how equals and hashCode behave.
        return rowId >= 1000000L;
    }

    @Override
    public FullFoodData getFullFoodData() {
        return null;
    }

    @Override
    public FoodData getFoodData() {
        return this;
    }

    @Override
    public List<FoodAmount> getFoodAmounts() {
        // A single-element list wrapping this food.
        ArrayList<FoodAmount> arraylist = new ArrayList<>(1);
        arraylist.add(new FoodAmount(this));
        return arraylist;
    }

    @Override
    public boolean isAmountBased() {
        return true;
    }

    @Override
    public float getTotalVitamins() {
        return 0.0F;
    }

    @Override
    public double getAmount() {
        return getScaledAmount(100D);
    }

    public double getAmountAt100g() {
        return getScaledAmountAlt(100D);
    }

    @Override
    public float getFatMonoUnsaturated() {
        return 0.0F;
    }

    @Override
    public float getFatPolyUnsaturated() {
        return 0.0F;
    }

    @Override
    public float getStarch() {
        return 0.0F;
    }

    @Override
    public float getDensity() {
        return 0.0F;
    }

    @Override
    public float getAlcoholPerGram() {
        return 0.0F;
    }

    @Override
    public float getPotassium() {
        return 0.0F;
    }

    public boolean hasId() {
        return rowId >= 0L;
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append("FoodData { ").append(name).append(" }").toString();
    }

    @Override
    public boolean equals(Object obj) {
        // When either side is synced, every field is compared. Extended and nutrient data go
        // through the lazy getters, while categories, name and aliases are compared as stored, so
        // unread fields compare as null. When neither side is synced, only rowId counts, so two
        // unsaved foods with rowId -1 are equal.
        boolean flag = true;
        if (this == obj) {
            return flag;
        }
        if (!(obj instanceof FoodData)) {
            flag = false;
            return flag;
        }
        FoodData fooddata = (FoodData) obj;
        if (isSynced() || fooddata.isSynced()) {
            if (rowId != fooddata.rowId || isBrandFood != fooddata.isBrandFood || isFavorite != fooddata.isFavorite || isComposite != fooddata.isComposite || !Arrays.equals(categories, fooddata.categories) || !getExtendedData().equals(fooddata.getExtendedData()) || (name != null ? !name.equals(fooddata.name) : fooddata.name != null) || !getNutrientData().equals(fooddata.getNutrientData()) || !Arrays.equals(aliases, fooddata.aliases)) {
                return false;
            }
        } else
            return rowId == fooddata.rowId;
        return true;
    }

    @Override
    public int hashCode() {
        // Unsynced foods hash only the folded rowId, matching the rowId-only branch of equals.
        if (!isSynced()) {
            return (int) (rowId ^ rowId >>> 32);
        }
        int i = 31 * (int) (rowId ^ rowId >>> 32) + (categories == null ? 0 : Arrays.hashCode(categories));
        int j = 31 * (31 * (i * 31 + (name != null ? name.hashCode() : 0)) + (aliases == null ? 0 : Arrays.hashCode(aliases)));
        boolean flag;
        boolean flag1;
        byte byte0;
        byte byte1;
        if (isFavorite) {
            byte0 = 1;
        } else {
            byte0 = 0;
        }
        flag = isBrandFood;
        byte1 = 0;
        if (flag) {
            byte1 = 1;
        }
        flag1 = isComposite;
        byte byte2 = 0;
        if (flag1) {
            byte2 = 1;
        }
        return 31 * (31 * (31 * (31 * (j + byte0) + byte1) + byte2) + getExtendedData().hashCode()) + getNutrientData().hashCode();
    }


    /**
     * Every amount-based "For" getter goes through this single method, so changing it rescales all
     * of them.
     */
    protected double scaleByAmount(double d) {
        return getExtendedData().scaleFor(isComposite, d);
    }

    public Portion getPortionByType(Context context, int i, DiaryUriProvider providers, UnitPreferences unitpreferences) {
        return loadPortionByType(context, i, 1.0D, providers, unitpreferences);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes. A null category array becomes an empty one.
     * When a zero marker is read, extended or nutrient data stays null; since no cursor is carried
     * over, the getters then return EMPTY with a warning.
     */
    public FoodData(Parcel parcel) {
        rowId = parcel.readLong();
        name = parcel.readString();
        aliases = parcel.createStringArray();
        categories = parcel.createTypedArray(
                Category.CREATOR);
        if (categories == null) {
            categories = new Category[0];
        }
        isFavorite = parcel.readInt() != 0;
        isBrandFood = parcel.readInt() != 0;
        isComposite = parcel.readInt() != 0;
        if (parcel.readInt() != 0) {
            extendedData = new ExtendedData(parcel);
        }
        if (parcel.readInt() != 0) {
            nutrientData = new NutritionValues(parcel);
        }
    }

    /**
     * Writes the fields directly, not through the lazy getters, so anything not yet read from the
     * cursor travels as null or with an absent marker. Call loadFromCursor first to send complete
     * data.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(rowId);
        parcel.writeString(name);
        parcel.writeStringArray(aliases);
        parcel.writeTypedArray(categories, i);
        parcel.writeInt(isFavorite ? 1 : 0);
        parcel.writeInt(isBrandFood ? 1 : 0);
        parcel.writeInt(isComposite ? 1 : 0);
        if (extendedData == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            extendedData.writeToParcel(parcel, i);
        }
        if (nutrientData == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            nutrientData.writeToParcel(parcel, i);
        }
    }
}
