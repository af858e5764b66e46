/*
 * Holds the full nutrient profile of one food: the base values from FoodData, 26 more float
 * nutrients, an origin id and an id within that origin. Instances come from a content-provider
 * cursor (loadRange, loadAll, loadById), a parcel, the builder or a copy, and saveRecord writes
 * them back through toContentValues together with category link rows and portion sizes. Portion
 * sizes are cached in portionSizes and are only fetched when loadPortionSizes is called.
 * CustomPortion pairs a food with an amount and scales every nutrient by a precomputed factor.
 * PortionSize loads, stores and parcels the portion rows of a food.
 */
package com.bralatia.base.food;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.bralatia.base.adapters.NutrientType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AbstractFoodItem;
import unnamed.CustomPortionCreator;
import unnamed.DiaryUriProvider;
import unnamed.ExtendedData;
import unnamed.ExtrasContract;
import unnamed.FoodContract;
import unnamed.FoodDataOrigin;
import unnamed.FoodItem;
import unnamed.FoodQuery;
import unnamed.FullFoodDataBuilder;
import unnamed.FullFoodDataCreator;
import unnamed.NutritionValues;
import unnamed.PortionSizeCreator;
import unnamed.ResourceIds;

/**
 * Class for representing a complete set of nutrition data for one food.
 */
public class FullFoodData extends FoodData {
    // portion sizes, loaded on demand
    protected PortionSize[] portionSizes = null;

    // data origin and nutrient values
    public final long dataOriginId;
    /**
     * Id of this food within its data origin, or -1 when there is none. The copy constructor sets
     * it to the source food's rowId, and the cursor constructor reads it from the last extra
     * column.
     */
    public final long foodIdInOrigin;
    /**
     * The nutrient fields from here on are the food's base values. Each xFor method multiplies one
     * of them by scaleByAmount(mWeight), and CustomPortion multiplies them by its precomputed
     * total. The cursor, parcel and content-value code each use their own fixed order, which
     * differs from this declaration order.
     */
    protected final float carbohydratesTotal;
    protected final float starch;
    protected final float fatMonoUnsaturated;
    protected final float fatPolyUnsaturated;
    protected final float calcium;
    protected final float magnesium;
    protected final float potassium;
    protected final float chloride;
    protected final float phosphorus;
    protected final float iron;
    protected final float zinc;
    protected final float iodide;
    protected final float betaCarotene;
    protected final float betaCaroteneEquivalents;
    protected final float vitaminA;
    protected final float vitaminA1;
    protected final float vitaminB1;
    protected final float vitaminB2;
    protected final float vitaminB5;
    protected final float vitaminB6;
    protected final float vitaminB12;
    protected final float vitaminC;
    protected final float vitaminD;
    protected final float vitaminE;
    protected final float niacin;
    protected final float folate;

    /**
     * Shared instance made by the no-argument constructor: null title, -1 ids and every extra
     * nutrient at zero. saveRecord, copyAsCustom and loadPortionSizes change rowId, name or
     * portionSizes on whatever instance they run on, and that includes this one.
     */
    public static final FullFoodData EMPTY = new FullFoodData();

    /**
     * Builds a fresh instance through FullFoodDataBuilder on every call, so each caller gets its
     * own object instead of sharing EMPTY.
     */
    public static FullFoodData createDefault(){
        return new FullFoodDataBuilder().build();
    }

    /**
     * The cast picks the String overload. A bare null would be ambiguous between the String,
     * Cursor, Parcel and copy constructors.
     */
    public FullFoodData() {
        this((String) null);
    }

    public FullFoodData(String title) {
        super(title);
        // -1 marks a missing origin and a missing origin id. hasDataOrigin and isEmpty test for
        // exactly this value.
        dataOriginId = -1L;
        foodIdInOrigin = -1L;
        carbohydratesTotal = 0f;
        starch = 0f;
        fatMonoUnsaturated = 0f;
        fatPolyUnsaturated = 0f;
        calcium = 0f;
        magnesium = 0f;
        potassium = 0f;
        chloride = 0f;
        phosphorus = 0f;
        iron = 0f;
        zinc = 0f;
        iodide = 0f;
        betaCarotene = 0f;
        betaCaroteneEquivalents = 0f;
        vitaminA = 0f;
        vitaminA1 = 0f;
        vitaminB1 = 0f;
        vitaminB2 = 0f;
        niacin = 0f;
        vitaminB5 = 0f;
        vitaminB6 = 0f;
        folate = 0f;
        vitaminB12 = 0f;
        vitaminC = 0f;
        vitaminD = 0f;
        vitaminE = 0f;
    }

    /**
     * Returns a portion of this food with the passed amount.
     */
    @Override
    public FoodItem withAmount(double amount) {
        // Delegates to getCustomPortion, so the amount passes through getScaledAmount before
        // CustomPortion stores it.
        return getCustomPortion(amount);
    }

    /**
     * Picks one of four selections by which bounds are positive: both, lower only, upper only, or
     * none. A zero or negative timestamp turns that bound off. SQLite's strftime('%s', ...) gives
     * seconds since the epoch, so multiplying by 1000 compares last_modified against millisecond
     * timestamps. Every branch keeps only rows whose _id is at least 1000000. Example: from=0 and
     * to=5000 take the upper-only branch with a single argument.
     */
    public static Cursor queryByDate(Context context, DiaryUriProvider u, long fromTimestamp, long toTimestamp) {
        return (fromTimestamp > 0) ?
                (toTimestamp > 0) ?
                    context.getContentResolver().query(u.getSettingsUri(), FoodQuery.searchColumnsDetailedEn,
                            "strftime('%s',food_with_custom.last_modified)*1000>=? AND strftime('%s',food_with_custom.last_modified)*1000<=? AND food_with_custom._id>=1000000", new String[]{Long.toString(fromTimestamp), Long.toString(toTimestamp)}, FoodQuery.defaultSortOrder)
                    : context.getContentResolver().query(u.getSettingsUri(), FoodQuery.searchColumnsDetailedEn, "strftime('%s',food_with_custom.last_modified)*1000>=? AND food_with_custom._id>=1000000", new String[]{Long.toString(fromTimestamp)}, FoodQuery.defaultSortOrder)
                    : (toTimestamp > 0) ?
                    context.getContentResolver().query(u.getSettingsUri(), FoodQuery.searchColumnsDetailedEn, "strftime('%s',food_with_custom.last_modified)*1000<=? AND food_with_custom._id>=1000000", new String[]{Long.toString(toTimestamp)}, FoodQuery.defaultSortOrder)
                        : context.getContentResolver().query(u.getSettingsUri(), FoodQuery.searchColumnsDetailedEn, "food_with_custom._id>=1000000", null, FoodQuery.defaultSortOrder);
    }

    /**
     * Passing -1 for both bounds makes queryByDate add no date condition, only the _id threshold.
     */
    public static List<FullFoodData> loadAll(Context context, DiaryUriProvider u) {
        return loadRange(context, u, -1, -1);
    }

    public static List<FullFoodData> loadRange(Context context, DiaryUriProvider u, long fromTimestamp, long toTimestamp) {
        final Cursor cursor = queryByDate(context, u, fromTimestamp, toTimestamp);
        // A null cursor gives null rather than an empty list, so callers must handle both.
        if (cursor == null) return null;
        // The list is presized to the row count. Each row goes through the public cursor
        // constructor, which leaves the cursor open so the loop can keep advancing.
        final List<FullFoodData> items = new ArrayList<FullFoodData>(cursor.getCount());
        while (cursor.moveToNext()) {
            items.add(new FullFoodData(cursor));
        }
        cursor.close();
        return items;
    }

    public static FullFoodData loadById(Context context, long rowId, DiaryUriProvider u) {
        final Cursor cursor;
        try {
            // Asks for the single row by appending rowId to the settings URI, using the projection
            // from FoodQuery.getSearchColumns. Any exception thrown by the query is swallowed and
            // reported as null, the same result as a null cursor.
            cursor = context.getContentResolver().query(ContentUris.withAppendedId(u.getSettingsUri(), rowId),
                    FoodQuery.getSearchColumns(context, u.getAuthority()), null, null, null);
            if (cursor == null) {
                return null;
            }
        } catch (Exception eee){
            return null;
        }
        // An empty result closes the cursor here. Otherwise the constructor below takes ownership
        // of the cursor and closes it, because itemInList is true.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        return new FullFoodData(cursor, true, true);
    }


    /**
     * Copies each float argument into its field and takes foodIdInOrigin from the last argument.
     * dataOriginId is always fixed at 1000, whatever the other inputs are.
     */
    public FullFoodData(long rowId, boolean isFavorite, boolean isBrandFood, boolean isEmbedded, String mDescription, String[] aliases, NutritionValues nutritionValues,
                        ExtendedData extended, Category[] categories, PortionSize[] portionSizes, float fatMonoUnsaturated, float fatPolyUnsaturated, float starch, float potassium, float chloride, float calcium, float magnesium, float phosphorus, float iron, float zinc, float iodide, float betaCarotene, float betaCaroteneEquivalents, float vitaminA, float vitaminA1, float vitaminB1, float vitaminB2, float vitaminB5, float vitaminB6, float vitaminB12, float vitaminC, float vitaminD, float vitaminE, float niacin, float folate, float carbohydratesTotal, long foodIdInOrigin) {
        super(rowId, isFavorite, isBrandFood, isEmbedded, mDescription, aliases, nutritionValues, extended, categories);

        this.fatMonoUnsaturated = fatMonoUnsaturated;
        this.fatPolyUnsaturated = fatPolyUnsaturated;
        this.starch = starch;
        this.potassium = potassium;
        this.chloride = chloride;
        this.calcium = calcium;
        this.magnesium = magnesium;
        this.phosphorus = phosphorus;
        this.iron = iron;
        this.zinc = zinc;
        this.iodide = iodide;
        this.betaCarotene = betaCarotene;
        this.betaCaroteneEquivalents = betaCaroteneEquivalents;
        this.vitaminA = vitaminA;
        this.vitaminA1 = vitaminA1;
        this.vitaminB1 = vitaminB1;
        this.vitaminB2 = vitaminB2;
        this.vitaminB5 = vitaminB5;
        this.vitaminB6 = vitaminB6;
        this.vitaminB12 = vitaminB12;
        this.vitaminC = vitaminC;
        this.vitaminD = vitaminD;
        this.vitaminE = vitaminE;
        this.niacin = niacin;
        this.folate = folate;
        this.carbohydratesTotal = carbohydratesTotal;
        this.dataOriginId = 1000L;
        this.foodIdInOrigin = foodIdInOrigin;
    }

    /**
     * Copies every nutrient from the source, but sets dataOriginId to 1000 and foodIdInOrigin to
     * the source's rowId, so the copy records which row it came from. portionSizes is not copied
     * and starts as null. copyAsCustom is built on this.
     */
    protected FullFoodData(FullFoodData copy){
        super(copy);

        this.fatMonoUnsaturated = copy.fatMonoUnsaturated;
        this.fatPolyUnsaturated = copy.fatPolyUnsaturated;
        this.starch = copy.starch;
        this.potassium = copy.potassium;
        this.chloride = copy.chloride;
        this.calcium = copy.calcium;
        this.magnesium = copy.magnesium;
        this.phosphorus = copy.phosphorus;
        this.iron = copy.iron;
        this.zinc = copy.zinc;
        this.iodide = copy.iodide;
        this.betaCarotene = copy.betaCarotene;
        this.betaCaroteneEquivalents = copy.betaCaroteneEquivalents;
        this.vitaminA = copy.vitaminA;
        this.vitaminA1 = copy.vitaminA1;
        this.vitaminB1 = copy.vitaminB1;
        this.vitaminB2 = copy.vitaminB2;
        this.vitaminB5 = copy.vitaminB5;
        this.vitaminB6 = copy.vitaminB6;
        this.vitaminB12 = copy.vitaminB12;
        this.vitaminC = copy.vitaminC;
        this.vitaminD = copy.vitaminD;
        this.vitaminE = copy.vitaminE;
        this.niacin = copy.niacin;
        this.folate = copy.folate;
        this.carbohydratesTotal = copy.carbohydratesTotal;
        this.dataOriginId = 1000L;
        this.foodIdInOrigin = copy.rowId;
    }

    /**
     * Reads the current row and leaves the cursor open, which loadRange needs in order to keep
     * iterating.
     */
    public FullFoodData(Cursor cursor) {
        this(cursor, false, false);
    }

    /**
     * The superclass reads the leading columns. The extra values start at column 27 and run in the
     * fixed order below through column 54, and this order must match the projection the query
     * used. Example: column 27 is fatMonoUnsaturated, 53 is dataOriginId and 54 is foodIdInOrigin.
     * When itemInList is true the cursor is closed at the end, so the caller must not touch it
     * afterwards.
     */
    private FullFoodData(Cursor cursor, boolean firstColOfQuery, boolean itemInList) {
        super(cursor, firstColOfQuery, false, false);
        int i = 27;
        fatMonoUnsaturated = cursor.getFloat(i + 0);
        fatPolyUnsaturated = cursor.getFloat(i + 1);
        starch = cursor.getFloat(i + 2);
        potassium = cursor.getFloat(i + 3);
        chloride = cursor.getFloat(i + 4);
        calcium = cursor.getFloat(i + 5);
        magnesium = cursor.getFloat(i + 6);
        phosphorus = cursor.getFloat(i + 7);
        iron = cursor.getFloat(i + 8);
        zinc = cursor.getFloat(i + 9);
        iodide = cursor.getFloat(i + 10);
        betaCarotene = cursor.getFloat(i + 11);
        betaCaroteneEquivalents = cursor.getFloat(i + 12);
        vitaminA = cursor.getFloat(i + 13);
        vitaminA1 = cursor.getFloat(i + 14);
        vitaminB1 = cursor.getFloat(i + 15);
        vitaminB2 = cursor.getFloat(i + 16);
        vitaminB5 = cursor.getFloat(i + 17);
        vitaminB6 = cursor.getFloat(i + 18);
        vitaminB12 = cursor.getFloat(i + 19);
        vitaminC = cursor.getFloat(i + 20);
        vitaminD = cursor.getFloat(i + 21);
        vitaminE = cursor.getFloat(i + 22);
        niacin = cursor.getFloat(i + 23);
        folate = cursor.getFloat(i + 24);
        carbohydratesTotal = cursor.getFloat(i + 25);
        dataOriginId = cursor.getLong(i + 26);
        foodIdInOrigin = cursor.getLong(i + 27);
        if(itemInList) cursor.close();
    }

    /**
     * Loads the portion sizes that are associated with this food from the database, once.
     */
    public PortionSize[] loadPortionSizes(Context context, DiaryUriProvider u) {
        // Only the first successful call queries; later calls return the cached array even if the
        // stored rows have changed since. A null result from PortionSize.loadPortionSizes leaves
        // the cache null, so the next call queries again.
        if (portionSizes == null) portionSizes = PortionSize.loadPortionSizes(context, rowId, u);
        return portionSizes;
    }

    /**
     * Returns a copy of the passed food as a custom food.
     */
    public static FullFoodData copyAsCustom(Context context, FullFoodData srcFood, DiaryUriProvider u) {
        // The copy constructor points foodIdInOrigin at the source row. The name then gets the
        // localized custom tag as a prefix.
        FullFoodData copy = new FullFoodData(srcFood);
        String customTag = context.getString(ResourceIds.custom);
        // Without a URI provider there is no lookup, so the plain prefixed name is used and may
        // already exist.
        if (u == null) {
            copy.name = customTag + " " + copy.name;
        } else {
            String newName = customTag + " " + copy.name;
            long existingFoodId = FoodContract.findFoodIdByName(context, newName, u);
            // Loops while the candidate name belongs to a different food. A negative id from
            // findFoodIdByName ends the search, and a match on the source's own row is accepted.
            // Example: for the name Soup and the tag X it tries X Soup, then X 1 Soup, X 2 Soup
            // and so on until a name is free.
            for (int i = 1; existingFoodId >= 0 && existingFoodId != srcFood.rowId; i++) {
                newName = customTag + " " + Integer.toString(i) + " " + copy.name;
                existingFoodId = FoodContract.findFoodIdByName(context, newName, u);
            }
            copy.name = newName;
        }
        return copy;
    }

    /**
     * Saves this food in the database.
     */
    public boolean save(Context context, DiaryUriProvider u) {
        // Saves with the cached portionSizes array. If loadPortionSizes was never called, that
        // array is null, and savePortionSizes then deletes this food's portion rows without
        // inserting any.
        return saveRecord(context, portionSizes, u);
    }

    /**
     * Saves this food with the passed portion sizes in the database.
     */
    public boolean saveRecord(Context context, PortionSize[] srcMeasures, DiaryUriProvider u) {
        final ContentResolver cv = context.getContentResolver();
        // A negative rowId means the food has never been stored, so it is inserted. Otherwise the
        // existing row under the bolus URI is updated in place.
        final boolean isInsert = rowId < 0L;
        final ContentValues cvBolus = toContentValues();
        if (isInsert) {
            final Uri newFoodUri = cv.insert(u.getBolusUri(), cvBolus);
            // The new id is parsed from the returned URI. A null URI leaves rowId at -1, which
            // skips every dependent write below.
            rowId = newFoodUri == null ? -1L : ContentUris.parseId(newFoodUri);
        } else {
            cv.update(ContentUris.withAppendedId(u.getBolusUri(), rowId), cvBolus, null, null);
        }
        // Category links are replaced as a whole: all rows for this food_id are deleted first and
        // the current ones inserted, so removed categories do not linger. Portion sizes follow the
        // same pattern inside savePortionSizes.
        if (rowId >= 0L) {
            final Uri correctionUri = u.getCorrectionUri();
            cv.delete(correctionUri, "food_id=?", new String[]{Long.toString(rowId)});
            if (categories != null) {
                // One ContentValues is reused: food_id is set once, and the two category columns
                // are overwritten before each insert.
                final ContentValues cvCorrect = new ContentValues(3);
                cvCorrect.put("food_id", rowId);
                for (FoodData.Category category : categories) {
                    cvCorrect.put("category_id", category.id);
                    cvCorrect.put("child_category_id", category.parentId);
                    cv.insert(correctionUri, cvCorrect);
                }
            }
            // Runs only when a valid rowId exists, so every portion row written here carries the
            // id of a stored food.
            PortionSize.savePortionSizes(context, rowId, srcMeasures, u);
        }
        // Reports whether this call took the insert path, not whether the writes succeeded. An
        // insert whose URI came back null still returns true.
        return isInsert;
    }

    /**
     * Deletes this food from the database
     */
    public boolean delete2(Context context, DiaryUriProvider u) {
        // Deletes only when isSynced is true; otherwise the short-circuit skips the provider call.
        // Returns true only when the provider reports at least one row removed.
        return isSynced() && context.getContentResolver().delete(ContentUris.withAppendedId(
                u.getBolusUri(), rowId), null, null) > 0;
    }

    /**
     * Puts glue between items but never before the first one. A null array gives null and an empty
     * array gives an empty string. Example: [a, b] with ", " gives "a, b". The builder is presized
     * at 32 characters per element.
     */
    public static String join(String[] s, String glue){
        if(s == null) return null;
        final int k = s.length;
        final StringBuilder out = new StringBuilder(32 * k);
        for (String ss: s) {
            if(out.length() > 0) out.append(glue);
            out.append(ss);
        }
        return out.toString();
    }

    public String getSynonymsText(){
        // Display form of the aliases, separated by a comma and a space.
        return join(aliases, ", ");
    }

    protected String getSynonymsEncoded(){
        // Storage form written to the synonyms column by toContentValues, separated by semicolons.
        return join(aliases, ";");
    }

    public ContentValues toContentValues() {
        ContentValues out = null;
        // Returns null unless both nutrientData and extendedData are set, because many columns are
        // read from them. saveRecord passes the result straight to the resolver.
        if(nutrientData != null && extendedData != null) {
            // 44 is only an initial capacity hint. The keys must match the provider's column names
            // exactly: chloride is stored under chlorid, phosphorus under phosphor, is_fluid takes
            // isComposite, and specific_gravity takes extendedData.measureScore.
            out = new ContentValues(44);
            out.put("name", name);
            out.put("synonyms", getSynonymsEncoded());
            out.put("is_fluid", isComposite);
            out.put("is_brand", isBrandFood);
            out.put("is_favorite", isFavorite);
            out.put("food_id_in_origin", foodIdInOrigin);
            out.put("data_origin_id", dataOriginId);
            out.put("energy", nutrientData.energy);
            out.put("carbohydrates", nutrientData.carbohydrates);
            out.put("sugar", nutrientData.sugar);
            out.put("fat", nutrientData.fat);
            out.put("fat_saturated", nutrientData.saturatedFat);
            out.put("protein", nutrientData.protein);
            out.put("fiber", nutrientData.fiber);
            out.put("cholesterol", nutrientData.cholesterol);
            out.put("sodium", nutrientData.sodium);
            out.put("alcohol", nutrientData.alcohol);
            out.put("water", nutrientData.water);
            out.put("glycemic_index", nutrientData.glycemicIndex);
            out.put("glycemic_load", nutrientData.glycemicLoad);
            out.put("specific_gravity", extendedData.measureScore);
            out.put("carbohydrates_total", carbohydratesTotal);
            out.put("starch", starch);
            out.put("fat_mono_unsaturated", fatMonoUnsaturated);
            out.put("fat_poly_unsaturated", fatPolyUnsaturated);
            out.put("beta_carotene", betaCarotene);
            out.put("beta_carotene_equivalents", betaCaroteneEquivalents);
            out.put("calcium", calcium);
            out.put("magnesium", magnesium);
            out.put("potassium", potassium);
            out.put("chlorid", chloride);
            out.put("phosphor", phosphorus);
            out.put("iron", iron);
            out.put("zinc", zinc);
            out.put("iodide", iodide);
            out.put("vitamin_a", vitaminA);
            out.put("vitamin_a1", vitaminA1);
            out.put("vitamin_b1", vitaminB1);
            out.put("vitamin_b2", vitaminB2);
            out.put("niacin", niacin);
            out.put("vitamin_b5", vitaminB5);
            out.put("vitamin_b6", vitaminB6);
            out.put("folate", folate);
            out.put("vitamin_b12", vitaminB12);
            out.put("vitamin_c", vitaminC);
            out.put("vitamin_d", vitaminD);
            out.put("vitamin_e", vitaminE);
        }
        return out;
    }

    public CustomPortion getCustomPortion(double mWeight) {
        // The weight goes through getScaledAmount first, so the portion stores the converted
        // amount and computes its total from that.
        return new CustomPortion(this, getScaledAmount(mWeight));
    }

    /** Custom foods (the user's own) have ids from 1000000 on */
    public boolean isCustom() {
        return isSynced();
    }

    /**
     * -1 is the value set by the default constructors. Zero or any other value counts as having an
     * origin.
     */
    public boolean hasDataOrigin() {
        return dataOriginId != -1L;
    }

    @Override
    public boolean isEmpty() {
        // True only when the superclass reports empty and every extra field still holds the
        // defaults the title constructor sets. A single non-zero nutrient or any set id makes the
        // food non-empty.
        return super.isEmpty() && dataOriginId == -1L && foodIdInOrigin == -1L && carbohydratesTotal == 0f && starch == 0f && fatMonoUnsaturated == 0f && fatPolyUnsaturated == 0f && calcium == 0f && magnesium == 0f && potassium == 0f && chloride == 0f && phosphorus == 0f && iron == 0f && zinc == 0f && iodide == 0f && betaCarotene == 0f && betaCaroteneEquivalents == 0f && vitaminA == 0f && vitaminA1 == 0f && vitaminB1 == 0f && vitaminB2 == 0f && niacin == 0f && vitaminB5 == 0f && vitaminB6 == 0f && folate == 0f && vitaminB12 == 0f && vitaminC == 0f && vitaminD == 0f && vitaminE == 0f;
    }

    @Override
    public Set<FoodDataOrigin> getDataOrigins(Context context, DiaryUriProvider u) {
        // Looks up the origin by appending dataOriginId to the log URI. A null result from fromUri
        // gives a null set rather than an empty one; otherwise the set holds exactly one origin.
        final FoodDataOrigin origin = FoodDataOrigin.fromUri(context, ContentUris.withAppendedId(u.getLogUri(), dataOriginId));
        final Set<FoodDataOrigin> out;
        if(origin == null){
            out = null;
        } else {
            out = new HashSet<FoodDataOrigin>(1);
            out.add(origin);
        }
        return out;
    }

    @Override
    public float getCarbohydratesTotal() {
        return carbohydratesTotal;
    }

    public float getCarbohydratesTotalFor(double mWeight) {
        // Every xFor method works in double and casts back to float: base value times
        // scaleByAmount(mWeight). Example: a base of 12 and a factor of 1.5 give 18.
        return (float) ((double) carbohydratesTotal * scaleByAmount(mWeight));
    }

    @Override
    public float getFatMonoUnsaturated() {
        return fatMonoUnsaturated;
    }

    public float getFatMonoUnsaturatedFor(double mWeight) {
        return (float)((double) fatMonoUnsaturated * scaleByAmount(mWeight));
    }

    @Override
    public float getFatPolyUnsaturated() {
        return fatPolyUnsaturated;
    }

    public float getFatPolyUnsaturatedFor(double mWeight) {
        return (float) ((double) fatPolyUnsaturated * scaleByAmount(mWeight));
    }

    @Override
    public float getStarch() {
        return starch;
    }

    public float getStarchFor(double mWeight) {
        return (float) ((double) starch * scaleByAmount(mWeight));
    }

    /**
     * Each xGrams method multiplies the stored value by 0.001 or by 0.000001, depending on the
     * nutrient, and the plain getter returns the stored value unchanged. Potassium uses 0.001, so
     * a stored 350 becomes 0.35.
     */
    @Override
    public float getPotassiumGrams() {
        return potassium * 0.001F;
    }

    public float getPotassium() {
        return potassium;
    }

    public float getPotassiumFor(double mWeight) {
        return (float) ((double) potassium * scaleByAmount(mWeight));
    }

	@Override
	public float getChlorideGrams() {
		return chloride * 0.001F;
	}

	public float getChloride() {
		return chloride;
	}

    public float getChlorideFor(double mWeight) {
        return (float)((double) chloride * scaleByAmount(mWeight));
    }

    @Override
    public float getCalciumGrams() {
        return calcium * 0.001F;
    }

    public float getCalcium() {
        return calcium;
    }

    public float getCalciumFor(double mWeight) {
        return (float)((double) calcium * scaleByAmount(mWeight));
    }

    @Override
    public float getMagnesiumGrams() {
        return magnesium * 0.001F;
    }

    public float getMagnesium() {
        return magnesium;
    }

    public float getMagnesiumFor(double mWeight) {
        return (float) ((double) magnesium * scaleByAmount(mWeight));
    }

    @Override
    public float getPhosphorusGrams() {
        return phosphorus * 0.001F;
    }

    public float getPhosphorus() {
        return phosphorus;
    }

    public float getPhosphorusFor(double mWeight) {
        return (float)((double) phosphorus * scaleByAmount(mWeight));
    }

    @Override
    public float getIronGrams() {
        return iron * 0.001F;
    }

    public float getIron() {
        return iron;
    }

    public float getIronFor(double mWeight) {
        return (float)((double) iron * scaleByAmount(mWeight));
    }

    @Override
    public float getZincGrams() {
        return zinc * 0.001F;
    }

    public float getZinc() {
        return zinc;
    }

    public float getZincFor(double mWeight) {
        return (float)((double) zinc * scaleByAmount(mWeight));
    }

    /**
     * Iodide uses the smaller factor 0.000001, so a stored 150 becomes 0.00015.
     */
    @Override
    public float getIodineGrams() {
        return iodide * 0.000001F;
    }

    public float getIodide() {
        return iodide;
    }

    public float getIodideFor(double mWeight) {
        return (float)((double) iodide * scaleByAmount(mWeight));
    }

    /**
     * Beta carotene, its equivalents, folate, vitamins A, A1, B12 and D all use the 0.000001
     * factor. The other gram getters use 0.001.
     */
    @Override
    public float getBetaCaroteneGrams() {
        return betaCarotene * 0.000001F;
    }

    public float getBetaCarotene() {
        return betaCarotene;
    }

    public float getBetaCaroteneFor(double mWeight) {
        return (float)((double) betaCarotene * scaleByAmount(mWeight));
    }

    @Override
    public float getBetaCaroteneEquivalentsGrams() {
        return betaCaroteneEquivalents * 0.000001F;
    }

    public float getBetaCaroteneEquivalents() {
        return betaCaroteneEquivalents;
    }

    public float getBetaCaroteneEquivalentsFor(double mWeight) {
        return (float)((double) betaCaroteneEquivalents * scaleByAmount(mWeight));
    }

    @Override
    public float getNiacinGrams() {
        return niacin * 0.001F;
    }

    public float getNiacin() {
        return niacin;
    }

    public float getNiacinFor(double mWeight) {
        return (float)((double) niacin * scaleByAmount(mWeight));
    }

    @Override
    public float getFolateGrams() {
        return folate * 0.000001F;
    }

    public float getFolate() {
        return folate;
    }

    public float getFolateFor(double mWeight) {
        return (float)((double) folate * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminAGrams() {
        return vitaminA * 0.000001F;
    }

    public float getVitaminA() {
        return vitaminA;
    }

    public float getVitaminAFor(double mWeight) {
        return (float)((double) vitaminA * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminA1Grams() {
        return vitaminA1 * 0.000001F;
    }

    public float getVitaminA1() {
        return vitaminA1;
    }

    public float getVitaminA1For(double mWeight) {
        return (float)((double) vitaminA1 * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminB1Grams() {
        return vitaminB1 * 0.001F;
    }

    public float getVitaminB1() {
        return vitaminB1;
    }

    public float getVitaminB1For(double mWeight) {
        return (float)((double) vitaminB1 * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminB2Grams() {
        return vitaminB2 * 0.001F;
    }

    public float getVitaminB2() {
        return vitaminB2;
    }

    public float getVitaminB2For(double mWeight) {
        return (float)((double) vitaminB2 * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminB5Grams() {
        return vitaminB5 * 0.001F;
    }

    public float getVitaminB5() {
        return vitaminB5;
    }

    public float getVitaminB5For(double mWeight) {
        return (float)((double) vitaminB5 * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminB6Grams() {
        return vitaminB6 * 0.001F;
    }

    public float getVitaminB6() {
        return vitaminB6;
    }

    public float getVitaminB6For(double mWeight) {
        return (float)((double) vitaminB6 * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminB12Grams() {
        return vitaminB12 * 0.000001F;
    }

    public float getVitaminB12() {
        return vitaminB12;
    }

    public float getVitaminB12For(double mWeight) {
        return (float)((double) vitaminB12 * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminCGrams() {
        return vitaminC * 0.001F;
    }

    public float getVitaminC() {
        return vitaminC;
    }

    public float getVitaminCFor(double mWeight) {
        return (float)((double) vitaminC * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminDGrams() {
        return vitaminD * 0.000001F;
    }

    public float getVitaminD() {
        return vitaminD;
    }

    public float getVitaminDFor(double mWeight) {
        return (float)((double) vitaminD * scaleByAmount(mWeight));
    }

    @Override
    public float getVitaminEGrams() {
        return vitaminE * 0.001F;
    }

    public float getVitaminE() {
        return vitaminE;
    }

    public float getVitaminEFor(double mWeight) {
        return (float)((double) vitaminE * scaleByAmount(mWeight));
    }

    @Override
    public float getTotalMacroMinerals() {
        // Sums six mineral gram values, including sodium from the superclass. Each term has
        // already applied its own factor, so the terms can be added directly.
        return getSodiumGrams() + getPotassiumGrams() + getChlorideGrams() + getCalciumGrams() + getMagnesiumGrams() + getPhosphorusGrams();
    }

    @Override
    public float getTotalTraceMinerals() {
        // Same pattern for the three trace minerals. Iodine uses the smaller factor, so it adds
        // little next to iron and zinc for comparable stored numbers.
        return getIronGrams() + getZincGrams() + getIodineGrams();
    }

    @Override
    public float getTotalVitamins() {
        // Adds the twelve vitamin gram values, each with its own factor applied. Beta carotene and
        // its equivalents are left out here; getTotalNutrients adds them separately.
        return getVitaminAGrams() + getVitaminA1Grams() + getVitaminB1Grams() + getVitaminB2Grams() + getNiacinGrams() + getVitaminB5Grams() + getVitaminB6Grams() + getFolateGrams() + getVitaminB12Grams() + getVitaminCGrams() + getVitaminDGrams() + getVitaminEGrams();
    }

    public float getNutrient(NutrientType nutrientType) {
        // Uses a reference amount of 100 for getNutrientFor.
        return getNutrientFor(nutrientType, 100d);
    }

    public float getNutrientFor(NutrientType nutrientType, double mWeight) {
        // -1 is the starting value, and every case except IS_FLUID and IS_BRAND overwrites it.
        // Those two leave it at -1 when the flag holds and set 0 when it does not. Enum values
        // without a case fall to default and give 0.
        float result = -1.0F;
        switch (nutrientType) {
            case TOTAL_WEIGHT:
                // Always 100, whatever mWeight is.
                result = 100.0F;
                break;
            case ENERGY:
                result = getEnergyFor(mWeight);
                break;
            case ENERGY_FROM_CARBOHYDRATES:
                result = getEnergyFromCarbohydratesFor(mWeight);
                break;
            case ENERGY_FROM_FAT:
                result = getEnergyFromFatFor(mWeight);
                break;
            case ENERGY_FROM_PROTEIN:
                result = getEnergyFromProteinFor(mWeight);
                break;
            case ENERGY_FROM_ALCOHOL:
                result = getEnergyFromAlcoholFor(mWeight);
                break;
            case ENERGY_DENSITY:
                // Energy density, glycemic index, glycemic load and specific gravity ignore
                // mWeight and return the unscaled value.
                result = getEnergyDensity();
                break;
            case WW_POINTS:
                result = estimateAmount(mWeight);
                break;
            case CARBOHYDRATES:
                result = (float) getCarbohydratesFor(mWeight);
                break;
            case SUGAR:
                result = getSugarFor(mWeight);
                break;
            case STARCH:
                result = getStarchFor(mWeight);
                break;
            case OTHER_CARBOHYDRATES:
                // Derived rather than stored: scaled total carbohydrates minus scaled sugar minus
                // scaled starch. Example: with a factor of 1, a total of 20, sugar 5 and starch 12
                // give 3. Nothing clamps a negative result.
                result = getCarbohydratesTotalFor(mWeight) - getSugarFor(mWeight) - getStarchFor(mWeight);
                break;
            case FAT:
                result = getFatFor(mWeight);
                break;
            case SATURATED_FATTY_ACIDS:
                result = getSaturatedFatFor(mWeight);
                break;
            case MONO_UNSATURATED_FATTY_ACIDS:
                result = getFatMonoUnsaturatedFor(mWeight);
                break;
            case POLY_UNSATURATED_FATTY_ACIDS:
                result = getFatPolyUnsaturatedFor(mWeight);
                break;
            case PROTEIN:
                result = getProteinFor(mWeight);
                break;
            case FIBER:
                result = getFiberFor(mWeight);
                break;
            case WATER:
                result = getWaterFor(mWeight);
                break;
            case ALCOHOL:
                result = getAlcoholFor(mWeight);
                break;
            case GLYCEMIC_INDEX:
                result = getGlycemicIndex();
                break;
            case GLYCEMIC_LOAD:
                result = getGlycemicLoad();
                break;
            case CHOLESTEROL:
                result = getCholesterolFor(mWeight);
                break;
            case SODIUM:
                result = getSodiumFor(mWeight);
                break;
            case POTASSIUM:
                result = getPotassiumFor(mWeight);
                break;
            case CHLORIDE:
                result = getChlorideFor(mWeight);
                break;
            case CALCIUM:
                result = getCalciumFor(mWeight);
                break;
            case MAGNESIUM:
                result = getMagnesiumFor(mWeight);
                break;
            case PHOSPHORUS:
                result = getPhosphorusFor(mWeight);
                break;
            case IRON:
                result = getIronFor(mWeight);
                break;
            case ZINC:
                result = getZincFor(mWeight);
                break;
            case IODINE:
                result = getIodideFor(mWeight);
                break;
            case BETA_CAROTENE:
                result = getBetaCaroteneFor(mWeight);
                break;
            case BETA_CAROTENE_EQUIVALENTS:
                result = getBetaCaroteneEquivalentsFor(mWeight);
                break;
            case VITAMIN_A:
                result = getVitaminAFor(mWeight);
                break;
            case VITAMIN_A1:
                result = getVitaminA1For(mWeight);
                break;
            case VITAMIN_B1:
                result = getVitaminB1For(mWeight);
                break;
            case VITAMIN_B2:
                result = getVitaminB2For(mWeight);
                break;
            case VITAMIN_B3:
                result = getNiacinFor(mWeight);
                break;
            case VITAMIN_B5:
                result = getVitaminB5For(mWeight);
                break;
            case VITAMIN_B6:
                result = getVitaminB6For(mWeight);
                break;
            case VITAMIN_B9:
                result = getFolateFor(mWeight);
                break;
            case VITAMIN_B12:
                result = getVitaminB12For(mWeight);
                break;
            case VITAMIN_C:
                result = getVitaminCFor(mWeight);
                break;
            case VITAMIN_D:
                result = getVitaminDFor(mWeight);
                break;
            case VITAMIN_E:
                result = getVitaminEFor(mWeight);
                break;
            case SPECIFIC_GRAVITY:
                result = getMeasureScore();
                break;
            case IS_FLUID:
                if (!isFluid()) {
                    result = 0.0F;
                }
                break;
            case IS_BRAND:
                if (!isBrandFoodFlag()) {
                    result = 0.0F;
                }
                break;
            default:
                result = 0.0F;
        }

        return result;
    }

    @Override
    public FullFoodData getFullFoodData() {
        // A full food is its own full data, so it returns itself and makes no copy.
        return this;
    }

    @Override
    public List<FoodAmount> getFoodAmounts() {
        // Holds one entry built with the single-argument FoodAmount constructor, whereas
        // CustomPortion also passes its amount.
        final ArrayList<FoodAmount> aLocals = new ArrayList<FoodAmount>(1);
        aLocals.add(new FoodAmount(this));
        return aLocals;
    }

    public float getTotalNutrients() {
        // Adds the unscaled base getters, the three group totals and the two beta carotene gram
        // values. Nothing here is scaled by an amount.
        return (float) getCarbohydrates() + getFat() + getProtein() + getVitaminCContent() + getWater() + getVitaminDContent() + getCholesterolGrams() + getTotalMacroMinerals() + getTotalTraceMinerals() + getTotalVitamins() + getBetaCaroteneGrams() + getBetaCaroteneEquivalentsGrams();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FullFoodData)) return false;
        if (!super.equals(o)) return false;
        FullFoodData that = (FullFoodData) o;
        // When either side is synced, equality needs matching origin ids and every extra nutrient
        // equal under Float.compare. Float.compare treats NaN as equal to itself and 0.0 as
        // different from -0.0. When neither side is synced, only rowId is compared. Both paths run
        // only after super.equals has passed.
        if (isSynced() || that.isSynced()) {
            return (this.dataOriginId == that.dataOriginId) && (this.foodIdInOrigin == that.foodIdInOrigin) && (Float.compare(that.starch, starch) == 0) && (Float.compare(that.carbohydratesTotal, carbohydratesTotal) == 0) && (Float.compare(that.fatMonoUnsaturated, fatMonoUnsaturated) == 0) && (Float.compare(that.fatPolyUnsaturated, fatPolyUnsaturated) == 0) && (Float.compare(that.betaCarotene, this.betaCarotene) == 0) && (Float.compare(that.betaCaroteneEquivalents, betaCaroteneEquivalents) == 0) && (Float.compare(that.chloride, chloride) == 0) && (Float.compare(that.calcium, calcium) == 0) && (Float.compare(that.magnesium, magnesium) == 0) && (Float.compare(that.potassium, potassium) == 0) && (Float.compare(that.phosphorus, phosphorus) == 0) && (Float.compare(that.iron, iron) == 0) && (Float.compare(that.zinc, zinc) == 0) && (Float.compare(that.iodide, iodide) == 0) && (Float.compare(that.vitaminA, vitaminA) == 0) && (Float.compare(that.vitaminA1, vitaminA1) == 0) && (Float.compare(that.vitaminB1, vitaminB1) == 0) && (Float.compare(that.vitaminB2, vitaminB2) == 0) && (Float.compare(that.niacin, niacin) == 0) && (Float.compare(that.vitaminB5, vitaminB5) == 0) && (Float.compare(that.vitaminB6, vitaminB6) == 0) && (Float.compare(that.folate, folate) == 0) && (Float.compare(that.vitaminB12, vitaminB12) == 0) && (Float.compare(that.vitaminC, vitaminC) == 0) && (Float.compare(that.vitaminD, vitaminD) == 0) && (Float.compare(that.vitaminE, vitaminE) == 0);
        } else {
            return rowId == that.rowId;
        }

    }

    @Override
    public int hashCode() {
        // Folds each extra field into the superclass hash with the multiply-by-31 pattern. Longs
        // combine their high and low halves with XOR after an unsigned shift. Floats hash by bit
        // pattern, except that both zeros map to 0.
        int result = super.hashCode();
        result = 31 * result + (int) (dataOriginId ^ (dataOriginId >>> 32));
        result = 31 * result + (int) (foodIdInOrigin ^ (foodIdInOrigin >>> 32));
        result = 31 * result + (carbohydratesTotal != 0.0F ? Float.floatToIntBits(carbohydratesTotal) : 0);
        result = 31 * result + (starch != 0.0F ? Float.floatToIntBits(starch) : 0);
        result = 31 * result + (fatMonoUnsaturated != 0.0F ? Float.floatToIntBits(fatMonoUnsaturated) : 0);
        result = 31 * result + (fatPolyUnsaturated != 0.0F ? Float.floatToIntBits(fatPolyUnsaturated) : 0);
        result = 31 * result + (calcium != 0.0F ? Float.floatToIntBits(calcium) : 0);
        result = 31 * result + (magnesium != 0.0F ? Float.floatToIntBits(magnesium) : 0);
        result = 31 * result + (potassium != 0.0F ? Float.floatToIntBits(potassium) : 0);
        result = 31 * result + (chloride != 0.0F ? Float.floatToIntBits(chloride) : 0);
        result = 31 * result + (phosphorus != 0.0F ? Float.floatToIntBits(phosphorus) : 0);
        result = 31 * result + (iron != 0.0F ? Float.floatToIntBits(iron) : 0);
        result = 31 * result + (zinc != 0.0F ? Float.floatToIntBits(zinc) : 0);
        result = 31 * result + (iodide != 0.0F ? Float.floatToIntBits(iodide) : 0);
        result = 31 * result + (betaCarotene != 0.0F ? Float.floatToIntBits(betaCarotene) : 0);
        result = 31 * result + (betaCaroteneEquivalents != 0.0F ? Float.floatToIntBits(betaCaroteneEquivalents) : 0);
        result = 31 * result + (vitaminA != 0.0F ? Float.floatToIntBits(vitaminA) : 0);
        result = 31 * result + (vitaminA1 != 0.0F ? Float.floatToIntBits(vitaminA1) : 0);
        result = 31 * result + (vitaminB1 != 0.0F ? Float.floatToIntBits(vitaminB1) : 0);
        result = 31 * result + (vitaminB2 != 0.0F ? Float.floatToIntBits(vitaminB2) : 0);
        result = 31 * result + (niacin != 0.0F ? Float.floatToIntBits(niacin) : 0);
        result = 31 * result + (vitaminB5 != 0.0F ? Float.floatToIntBits(vitaminB5) : 0);
        result = 31 * result + (vitaminB6 != 0.0F ? Float.floatToIntBits(vitaminB6) : 0);
        result = 31 * result + (folate != 0.0F ? Float.floatToIntBits(folate) : 0);
        result = 31 * result + (vitaminB12 != 0.0F ? Float.floatToIntBits(vitaminB12) : 0);
        result = 31 * result + (vitaminC != 0.0F ? Float.floatToIntBits(vitaminC) : 0);
        result = 31 * result + (vitaminD != 0.0F ? Float.floatToIntBits(vitaminD) : 0);
        result = 31 * result + (vitaminE != 0.0F ? Float.floatToIntBits(vitaminE) : 0);
        return result;
    }

    /**
     * Parcel constructor that pairs with writeToParcel; CREATOR and CustomPortion's parcel
     * constructor read through it.
     */
    public FullFoodData(Parcel parcel) {
        super(parcel);

        // Portion sizes are not parceled, so the restored object reloads them on demand.
        this.portionSizes = null;
        // Reads in exactly the order writeToParcel writes, after the superclass has consumed its
        // own part. A change on either side must be mirrored on the other, or every later value
        // shifts.
        this.fatMonoUnsaturated = parcel.readFloat();
        this.fatPolyUnsaturated = parcel.readFloat();
        this.starch = parcel.readFloat();
        this.potassium = parcel.readFloat();
        this.chloride = parcel.readFloat();
        this.calcium = parcel.readFloat();
        this.magnesium = parcel.readFloat();
        this.phosphorus = parcel.readFloat();
        this.iron = parcel.readFloat();
        this.zinc = parcel.readFloat();
        this.iodide = parcel.readFloat();
        this.betaCarotene = parcel.readFloat();
        this.betaCaroteneEquivalents = parcel.readFloat();
        this.vitaminA = parcel.readFloat();
        this.vitaminA1 = parcel.readFloat();
        this.vitaminB1 = parcel.readFloat();
        this.vitaminB2 = parcel.readFloat();
        this.vitaminB5 = parcel.readFloat();
        this.vitaminB6 = parcel.readFloat();
        this.vitaminB12 = parcel.readFloat();
        this.vitaminC = parcel.readFloat();
        this.vitaminD = parcel.readFloat();
        this.vitaminE = parcel.readFloat();
        this.niacin = parcel.readFloat();
        this.folate = parcel.readFloat();
        this.carbohydratesTotal = parcel.readFloat();
        this.dataOriginId = parcel.readLong();
        this.foodIdInOrigin = parcel.readLong();

    }

    /**
     * Parcelable creator that the Android framework looks up by name. CustomPortion also uses it
     * directly to rebuild its embedded food.
     */
    public static final Parcelable.Creator<FullFoodData> CREATOR = new FullFoodDataCreator();

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Superclass fields go first, then the 26 floats and 2 longs in the order the parcel
        // constructor reads them.
        super.writeToParcel(parcel, flags);
        parcel.writeFloat(fatMonoUnsaturated);
        parcel.writeFloat(fatPolyUnsaturated);
        parcel.writeFloat(starch);
        parcel.writeFloat(potassium);
        parcel.writeFloat(chloride);
        parcel.writeFloat(calcium);
        parcel.writeFloat(magnesium);
        parcel.writeFloat(phosphorus);
        parcel.writeFloat(iron);
        parcel.writeFloat(zinc);
        parcel.writeFloat(iodide);
        parcel.writeFloat(betaCarotene);
        parcel.writeFloat(betaCaroteneEquivalents);
        parcel.writeFloat(vitaminA);
        parcel.writeFloat(vitaminA1);
        parcel.writeFloat(vitaminB1);
        parcel.writeFloat(vitaminB2);
        parcel.writeFloat(vitaminB5);
        parcel.writeFloat(vitaminB6);
        parcel.writeFloat(vitaminB12);
        parcel.writeFloat(vitaminC);
        parcel.writeFloat(vitaminD);
        parcel.writeFloat(vitaminE);
        parcel.writeFloat(niacin);
        parcel.writeFloat(folate);
        parcel.writeFloat(carbohydratesTotal);
        parcel.writeLong(dataOriginId);
        parcel.writeLong(foodIdInOrigin);
    }

/**
 * A food paired with an amount. The constructor precomputes total, the food's scaling factor for
 * that amount, and perUnit, which is total divided by the amount. The nutrient getters multiply
 * the food's base values by one of these two numbers.
 */
public static class CustomPortion extends AbstractFoodItem implements Parcelable {

    final FullFoodData food;
    /**
     * Kept as passed to the constructor. total and perUnit are derived from it once and never
     * recalculated, not even after parcelling.
     */
    final double amount; // not scaled
    final double total; // scaled
    final double perUnit; // scaled
    
    
    
    public FullFoodData getFood() {
        return food;
    }

    @Override
    public boolean isSynced() {
        // Sync state and the food id both come from the wrapped food, so a portion counts as
        // synced exactly when its food does.
        return food.isSynced();
    }

    @Override
    public boolean isAmountBased() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // A portion always reports non-empty, even when its food is empty.
        return false;
    }

    @Override
    public long getFoodId() {
        return food.rowId; 
    }




    @Override
    public String getName() {
        return food.getName();
    }
    
    @Override
    public FoodData getFoodData() {
        return food;
    }
    
    @Override
    public FullFoodData getFullFoodData() {
        return food;
    }
    
    @Override
    public List<FoodAmount> getFoodAmounts() {
        ArrayList<FoodAmount> amounts = new ArrayList<FoodAmount>(1);
        amounts.add(new FoodAmount(food, amount));
        return amounts;
    }

    @Override
    public double getAmount() {
        // Maps the stored amount through the food's getScaledAmount. getScaledAmount below maps it
        // through getScaledAmountAlt instead.
        return valueForWeight(amount);
    }

    public double getScaledAmount() {
        return weightForValue(amount);
    }

    public double valueForWeight(double weight) {
        return food.getScaledAmount(weight);
    }

    public double weightForValue(double value) {
        return food.getScaledAmountAlt(value);
    }
    
    @Override
    public int getGlycemicIndex() {
        return food.getGlycemicIndex();
    }
    
    @Override
    public int getGlycemicLoad() {
        return food.getGlycemicLoad();
    }
    @Override
    public boolean isFluid() {
        return food.isComposite;
    }

    /**
     * total comes from food.scaleByAmount(amount), and perUnit is total / amount. Example: if the
     * factor for 150 is 1.5, perUnit is 0.01. An amount of 0 makes perUnit infinite or NaN under
     * double arithmetic, and the per-gram getters carry that value through.
     */
    CustomPortion(FullFoodData food, double amount) {
        this.food = food;
        this.amount = amount;
        this.total = food.scaleByAmount(amount);
        this.perUnit = total / amount;
    }

    @Override
    public FoodItem withAmount (double amount) {
        // Returns this instance when the amount is exactly equal as a double; any other value
        // builds a new portion of the same food.
        return (amount == this.amount) ? this : new CustomPortion(food, amount);
    }

    @Override
    public double convertAmount(double otherAmount) {
        // Ratio of another amount's factor to this portion's total. Example: a total of 1.5 and a
        // factor of 3.0 for the other amount give 2.0. A total of 0 makes the result infinite or
        // NaN.
        return food.scaleByAmount(otherAmount) / total;
    }
    
    @Override
    public double getCarbohydrates() {
        // Uses total, the factor for the whole amount. The per-gram variant below uses perUnit
        // instead.
        return total * food.getNutrientData().carbohydrates;
    }
    
    @Override
    public float getCarbohydratesPerGram() {
        return (float)(perUnit * food.getNutrientData().carbohydrates);
    }
    
    @Override
    public int getEnergy() {
        // Scales, rounds to the nearest whole number, then narrows the long from Math.round to
        // int.
        return (int) Math.round(total * food.getNutrientData().energy);
    }
    
    @Override
    public int getEnergyFromCarbohydrates() {
        double carbohydrates = food.getNutrientData().carbohydrates;
        // A non-positive value returns 0 before any multiplication. Otherwise the value is
        // multiplied by a fixed factor and by total, then rounded. The other energy-from methods
        // follow the same shape with their own factors.
        if (carbohydrates <= 0) return 0;
        return (int) Math.round(carbohydrates * 17.100000381469727 * total);
    }
    
    @Override
    public int getEnergyFromFat() {
        float fat = food.getNutrientData().fat;
        if (fat <= 0) return 0;
        return (int) Math.round(fat * 38.9F * total);
    }
    
    @Override
    public int getEnergyFromProtein() {
        float protein = food.getNutrientData().protein;
        if (protein <= 0) return 0;
        return (int) Math.round(protein * 17.1F * total);
    }
    
    @Override
    public int getEnergyFromAlcohol() {
        float alcohol = food.getNutrientData().alcohol;
        if (alcohol <= 0) return 0;
        return (int) Math.round(alcohol * 29.3F * total);
    }
    
    @Override
    public float getEnergyDensity() {
        // Scaled energy divided by getScaledAmount, so the density follows the portion's amount
        // mapping. A zero scaled amount gives infinity or NaN.
        return (float)(total * food.getNutrientData().energy / getScaledAmount());
    }
    
         /* getters - nutrients */
    
        @Override
        public float getVitaminDContent() {
            return (float)(total * food.getNutrientData().sugar);
        }

        @Override
        public float getProtein() {
            return (float)(total * food.getNutrientData().protein);
        }

        @Override
        public float getProteinPerGram() {
            return (float)(perUnit * food.getNutrientData().protein);
        }

        @Override
        public float getFat() {
            return (float)(total * food.getNutrientData().fat);
        }

        @Override
        public float getServingWeight() {
            return (float)(perUnit * food.getNutrientData().fat);
        }

        @Override
        public float getSaturatedFat() {
            return (float) (total * food.getNutrientData().saturatedFat);
        }

        @Override
        public float getFatMonoUnsaturated() {
            // Extra nutrients are read straight from the food's fields; the values held in
            // NutritionValues are reached through getNutrientData.
            return (float) (total * food.fatMonoUnsaturated);
        }

        @Override
        public float getFatPolyUnsaturated() {
            return (float) (total * food.fatPolyUnsaturated);
        }

        @Override
        public float getStarch() {
            return (float) (total * food.starch);
        }

        @Override
        public float getWater() {
            return (float) (total * food.getNutrientData().water);
        }

        @Override
        public float getDensity() {
            return (float)(perUnit * food.getNutrientData().water);
        }

        @Override
        public float getVitaminCContent() {
            return (float) (total * food.getNutrientData().alcohol);
        }

        @Override
        public float getFiber() {
            return (float) (total * food.getNutrientData().fiber);
        }

        @Override
        public float getMeasureScore() {
            return (float)(perUnit * food.getNutrientData().fiber);
        }

        @Override
        public float getCarbohydratesTotal() {
            return (float) (total * food.carbohydratesTotal);
        }

        @Override
        public float getPotassium() {
            return (float) (total * food.potassium);
        }

        public float getAlcoholContent() {
            return (float) (total * food.getNutrientData().alcohol);
        }

        @Override
        public float getAlcoholPerGram() {
            // For composite foods, the per-unit alcohol value is divided by 0.814; for other foods
            // it is used unchanged.
            return food.isComposite ? (float)((perUnit * food.getNutrientData().alcohol) / 0.814F) : (float)(perUnit * food.getNutrientData().alcohol);
        }

        @Override
        public float getCholesterolGrams() {
            // The gram getters multiply total, the stored value and the same factor the food's own
            // getter uses, either 0.001 or 0.000001.
            return (float)(total * food.getNutrientData().cholesterol * 0.001F);
        }

        @Override
        public float getSodiumGrams() {
            return (float)(total * food.getNutrientData().sodium * 0.001F);
        }

        @Override
        public float getPotassiumGrams() {
            return (float) (total * food.potassium * 0.001F);
        }

        @Override
        public float getChlorideGrams() {
            return (float) (total * food.chloride * 0.001F);
        }

        @Override
        public float getCalciumGrams() {
            return (float) (total * food.calcium * 0.001F);
        }

        @Override
        public float getMagnesiumGrams() {
            return (float) (total * food.magnesium * 0.001F);
        }

        @Override
        public float getPhosphorusGrams() {
            return (float) (total * food.phosphorus * 0.001F);
        }

        @Override
        public float getIronGrams() {
            return (float) (total * food.iron * 0.001F);
        }

        @Override
        public float getZincGrams() {
            return (float) (total * food.zinc * 0.001F);
        }

        @Override
        public float getIodineGrams() {
            return (float) (total * food.iodide * 0.000001F);
        }

        @Override
        public float getBetaCaroteneGrams() {
            return (float) (total * food.betaCarotene * 0.000001F);
        }

        @Override
        public float getBetaCaroteneEquivalentsGrams() {
            return (float) (total * food.betaCaroteneEquivalents * 0.000001F);
        }

        @Override
        public float getNiacinGrams() {
            return (float) (total * food.niacin * 0.001F);
        }

        @Override
        public float getFolateGrams() {
            return (float) (total * food.folate * 0.000001F);
        }

        @Override
        public float getVitaminAGrams() {
            return (float) (total * food.vitaminA * 0.000001F);
        }

        @Override
        public float getVitaminA1Grams() {
            return (float) (total * food.vitaminA1 * 0.000001F);
        }

        @Override
        public float getVitaminB1Grams() {
            return (float) (total * food.vitaminB1 * 0.001F);
        }

        @Override
        public float getVitaminB2Grams() {
            return (float) (total * food.vitaminB2 * 0.001F);
        }

        @Override
        public float getVitaminB5Grams() {
            return (float) (total * food.vitaminB5 * 0.001F);
        }

        @Override
        public float getVitaminB6Grams() {
            return (float) (total * food.vitaminB6 * 0.001F);
        }

        @Override
        public float getVitaminB12Grams() {
            return (float) (total * food.vitaminB12 * 0.000001F);
        }

        @Override
        public float getVitaminCGrams() {
            return (float) (total * food.vitaminC * 0.001F);
        }

        @Override
        public float getVitaminDGrams() {
            return (float) (total * food.vitaminD * 0.000001F);
        }

        @Override
        public float getVitaminEGrams() {
            return (float) (total * food.vitaminE * 0.001F);
        }
           
    @Override
    public Set<FoodDataOrigin> getDataOrigins(Context context, DiaryUriProvider uris) {
        // Origins belong to the food, so the lookup is delegated unchanged.
        return food.getDataOrigins(context, uris);
    }

    /**
     * Creator for Android's Parcelable mechanism; it reads through the Parcel constructor below.
     */
    public static final Parcelable.Creator<CustomPortion> CREATOR = new CustomPortionCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the whole food first, then amount, total and perUnit. The Parcel constructor
        // reads them back in that order.
        food.writeToParcel(out, flags);
        out.writeDouble(amount);
        out.writeDouble(total);
        out.writeDouble(perUnit);
    }

    public CustomPortion(Parcel in) {
        // The food is rebuilt through FullFoodData.CREATOR. The three doubles are then restored as
        // written rather than recomputed from the food.
        this.food = FullFoodData.CREATOR.createFromParcel(in);
        this.amount = in.readDouble();
        this.total = in.readDouble();
        this.perUnit = in.readDouble();
    }
}

/**
 * One portion row of a food: a type code, an integer weight and a default flag. id is not final
 * because savePortionSizes overwrites it.
 */
public static class PortionSize implements Parcelable {
    
    public long id = 0;
    public final int portionType;
    public final int weight;
    public final boolean isDefault;
    
    /**
     * Loads the portion sizes of the given food, or returns null if the
     * query failed or the food id is negative.
     */
    public static PortionSize[] loadPortionSizes(Context context, long foodId, DiaryUriProvider uris) {
        // The provider returns rows with the default portion first, then by ascending weight.
        Cursor c = context.getContentResolver().query(uris.getFoodUri(),
                ExtrasContract.portionProjection, "food_id=?",
                new String[] { Long.toString(foodId) }, "is_default_portion DESC, weight ASC");
        // A null cursor or a negative foodId gives null. Each row is stored at its cursor
        // position, so the array follows the sort order and has exactly getCount() entries.
        if (c != null && foodId >= 0) {
            PortionSize[] portions = new PortionSize[c.getCount()];
            while (c.moveToNext()) {
                int pos = c.getPosition();
                portions[pos] = new PortionSize(c);
            }
            c.close();
            return portions;
        }
        return null;
    }
    
    public static void savePortionSizes(Context context, long foodId, PortionSize[] portions, DiaryUriProvider uris) {
        ContentResolver resolver = context.getContentResolver();
        // Deletes all portion rows of the food before inserting the passed ones, so the stored set
        // is replaced as a whole. A null array leaves no rows at all.
        resolver.delete(uris.getBasalUri(), "food_id=?",
                new String[] { Long.toString(foodId) });
        if (portions != null) {
            // One ContentValues is reused: food_id is set once, and the other three columns are
            // overwritten for each portion. Each passed portion also gets its id set to foodId
            // along the way.
            ContentValues values = new ContentValues(4);
            values.put("food_id", foodId);
            for (PortionSize portion : portions) {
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
    public PortionSize(Cursor c) {
        // Columns 0 to 3 must hold id, portion type, weight and default flag, in that order,
        // matching ExtrasContract.portionProjection. Any positive flag value counts as default.
        id = c.getLong(0);
        portionType = c.getInt(1);
        weight = c.getInt(2);
        isDefault = c.getInt(3) > 0;
    }

    /**
     * Creates a new portion size with the given id, portion type, weight and
     * a flag indicating whether or not this portion size is the default.
     */
    public PortionSize(long id, int portionType, int weight, boolean isDefault) {
        this.id = id;
        this.portionType = portionType;
        this.weight = weight;
        this.isDefault = isDefault;
    }
    
    public boolean hasWeight() {
        // A weight of zero or less counts as no weight.
        return (weight > 0);
    }

    public static final Parcelable.Creator<PortionSize> CREATOR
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
        // The boolean is written as an int, and the parcel constructor reads any non-zero value
        // back as true.
        out.writeInt(isDefault ? 1 : 0);
    }

    public PortionSize(Parcel in) {
        // Reads the four values in the order writeToParcel writes them; changing one side without
        // the other corrupts every later field.
        id = in.readLong();
        portionType = in.readInt();
        weight = in.readInt();
        isDefault = (in.readInt() != 0);
    }
}
}
