/*
 * Builds one combined food item from a group of diary food amounts by summing the energy,
 * macronutrients, minerals and vitamins that each amount's full food data reports for its grams.
 * loadMeals pulls grouped amounts for a time window, loads full data for every distinct food id
 * into one sorted map shared by all groups, and each meal runs its amounts through addAmount to
 * fill its totals; lightweight meals skip the lookup and keep only their amounts. scaleTo derives
 * a new meal whose amounts are rescaled proportionally to a target weight. The amounts, the food
 * map and all totals travel through a Parcel, and the Parcel constructor must read values in
 * exactly the order writeToParcel writes them. The getters report raw totals, per-gram ratios
 * against weight or weightAlt, and totals multiplied by fixed unit factors.
 */
package com.bralatia.base.food;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import it.unimi.dsi.fastutil.longs.LongArraySet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AbstractFoodItem;
import unnamed.DiaryUris;
import unnamed.DiaryUriProvider;
import unnamed.FoodDataOrigin;
import unnamed.FoodItem;
import unnamed.MealCreator;
import unnamed.UnitStrings;

/**
 * Totals are filled only during construction through addAmount, so an instance does not change
 * once built and scaling hands back a different instance.
 */
public class Meal extends AbstractFoodItem implements Parcelable {

    public static final Parcelable.Creator<Meal> CREATOR = new MealCreator();

    /**
     * May be null when built through the protected constructor; isEmpty, getDataOrigins and
     * writeToParcel all treat null as empty.
     */
    private final List<FoodAmount> amounts;
    /**
     * Food id to full data; null for lightweight meals, and the same map instance is handed to
     * every meal from loadMeals and to every meal derived by scaleTo.
     */
    private Long2ReferenceAVLTreeMap<FullFoodData> foods;
    /**
     * Sum of getScaledAmount over matched amounts; the denominator for most per-gram values and
     * the reference that scaleTo compares against.
     */
    private double weight;
    /**
     * Sum of getScaledAmountAlt; the denominator for energy density, water per unit and alcohol
     * per unit.
     */
    private double weightAlt;
    private final String name;
    /**
     * Summed from the amounts themselves rather than from food data; their sum is what
     * getCarbohydrates returns.
     */
    private float servingA;
    private float servingB;
    private float servingC;
    private int energy = 0;
    private float carbohydrates = 0.0F;
    private float sugar = 0.0F;
    private float fat = 0.0F;
    private float protein = 0.0F;
    private float fiber = 0.0F;
    private float water = 0.0F;
    private float alcohol = 0.0F;
    private float carbohydratesTotal;
    private float starch;
    private float saturatedFat;
    private float fatMonoUnsaturated;
    private float fatPolyUnsaturated;
    private float cholesterol;
    private float calcium;
    private float magnesium;
    private float potassium;
    private float sodium;
    private float chloride;
    private float phosphorus;
    private float iron;
    private float zinc;
    private float iodine;
    private float betaCarotene;
    private float betaCaroteneEquivalents;
    private float vitaminA;
    private float vitaminA1;
    private float vitaminB1;
    private float vitaminB2;
    private float niacin;
    private float vitaminB5;
    private float vitaminB6;
    private float folate;
    private float vitaminB12;
    private float vitaminC;
    private float vitaminD;
    private float vitaminE;
    /**
     * Starts true and is cleared by the first non-composite food, so a meal with no matched food
     * still reports true.
     */
    private boolean allComposite = true;
    /**
     * Cleared by any unsynced food, while anySynced is set by any synced food; together they
     * separate all, some and none synced.
     */
    private boolean synced = true;
    private boolean anySynced = false;
    /**
     * True whenever a food map was supplied, even if some amounts had no entry in it.
     */
    private boolean hasFullData;

    /**
     * Delegates to scaleTo, so an unchanged target weight or a meal without food data yields this
     * same instance.
     */
    @Override
    public FoodItem withAmount(double value) {
        return scaleTo(value);
    }

    /**
     * Returns null rather than an empty list when no groups are found; otherwise one meal per
     * group, in the order the groups were loaded.
     */
    public static List<Meal> loadMeals(Context context, int calendarAmount, int calendarField, boolean lightWeight, DiaryUris uris, DiaryUriProvider uriProvider) {
        long now = System.currentTimeMillis();
        // The window runs from now back by calendarAmount whole days, e.g. 7 gives 7 × 86,400,000
        // = 604,800,000 ms.
        List<List<FoodAmount>> groups = FoodAmount.loadGroupedFoods(context, now - DateUtils.DAY_IN_MILLIS * calendarAmount, now, calendarField, uris, uriProvider);
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        List<Meal> meals = new ArrayList<>(groups.size());
        // Lightweight meals carry only their amounts: no food map, no name and every total left at
        // its initial value.
        if (lightWeight) {
            for (List<FoodAmount> group : groups) {
                meals.add(Meal.fromAmounts(group));
            }
        } else {
            // One map for all groups means a food eaten in several meals is fetched once and the
            // same data object is shared.
            Long2ReferenceAVLTreeMap<FullFoodData> foods = Meal.loadFoodMapForMeals(context, groups, uriProvider);
            for (List<FoodAmount> group : groups) {
                meals.add(new Meal(group, foods, Meal.buildTitle(context, group)));
            }
        }
        return meals;
    }

    /**
     * Reads in the exact order writeToParcel writes; any added or reordered field must change both
     * methods together.
     */
    public Meal(Parcel parcel) {
        // The leading count only sizes the list, because readTypedList consumes the list's own
        // length marker that writeTypedList wrote.
        int amountCount = parcel.readInt();
        this.amounts = new ArrayList<>(amountCount);
        parcel.readTypedList(this.amounts, FoodAmount.CREATOR);
        int foodCount = parcel.readInt();
        // A written count of 0 comes back as a null map, so an empty map and no map are
        // indistinguishable after the round trip.
        if (foodCount == 0) {
            this.foods = null;
        } else {
            Long2ReferenceAVLTreeMap<FullFoodData> loaded = new Long2ReferenceAVLTreeMap<>();
            this.foods = loaded;
            for (int i = 0; i < foodCount; i++) {
                // Each entry is a long key followed directly by that food's own parcel data.
                loaded.put(parcel.readLong(), FullFoodData.CREATOR.createFromParcel(parcel));
            }
        }
        this.weight = parcel.readDouble();
        this.weightAlt = parcel.readDouble();
        this.name = parcel.readString();
        this.servingA = parcel.readFloat();
        this.servingB = parcel.readFloat();
        this.servingC = parcel.readFloat();
        this.energy = parcel.readInt();
        this.carbohydrates = parcel.readFloat();
        this.sugar = parcel.readFloat();
        this.fat = parcel.readFloat();
        this.protein = parcel.readFloat();
        this.fiber = parcel.readFloat();
        this.water = parcel.readFloat();
        this.alcohol = parcel.readFloat();
        this.carbohydratesTotal = parcel.readFloat();
        this.starch = parcel.readFloat();
        this.saturatedFat = parcel.readFloat();
        this.fatMonoUnsaturated = parcel.readFloat();
        this.fatPolyUnsaturated = parcel.readFloat();
        this.cholesterol = parcel.readFloat();
        this.calcium = parcel.readFloat();
        this.magnesium = parcel.readFloat();
        this.potassium = parcel.readFloat();
        this.sodium = parcel.readFloat();
        this.chloride = parcel.readFloat();
        this.phosphorus = parcel.readFloat();
        this.iron = parcel.readFloat();
        this.zinc = parcel.readFloat();
        this.iodine = parcel.readFloat();
        this.betaCarotene = parcel.readFloat();
        this.betaCaroteneEquivalents = parcel.readFloat();
        this.vitaminA = parcel.readFloat();
        this.vitaminA1 = parcel.readFloat();
        this.vitaminB1 = parcel.readFloat();
        this.vitaminB2 = parcel.readFloat();
        this.niacin = parcel.readFloat();
        this.vitaminB5 = parcel.readFloat();
        this.vitaminB6 = parcel.readFloat();
        this.folate = parcel.readFloat();
        this.vitaminB12 = parcel.readFloat();
        this.vitaminC = parcel.readFloat();
        this.vitaminD = parcel.readFloat();
        this.vitaminE = parcel.readFloat();
        // Booleans travel as ints, nonzero meaning true.
        this.allComposite = parcel.readInt() != 0;
        this.synced = parcel.readInt() != 0;
        this.anySynced = parcel.readInt() != 0;
        this.hasFullData = parcel.readInt() != 0;
    }

    /**
     * Leaves the map and name null and every total at its initial value, so only the amounts list
     * is meaningful.
     */
    protected Meal(List<FoodAmount> amounts) {
        this.amounts = amounts;
        this.foods = null;
        this.hasFullData = false;
        this.name = null;
        this.hasFullData = false;
    }

    /**
     * A null amounts list becomes an empty one; with a null map the totals are never summed.
     */
    private Meal(List<FoodAmount> amounts, Long2ReferenceAVLTreeMap<FullFoodData> foods, String name) {
        this.amounts = amounts != null ? amounts : new ArrayList<FoodAmount>(5);
        this.foods = foods;
        this.name = name;
        if (foods == null) {
            this.hasFullData = false;
            return;
        }
        // Amounts whose food id has no map entry stay in the list but add nothing to weight or any
        // total.
        for (FoodAmount amount : this.amounts) {
            FullFoodData food = foods.get(amount.getFoodId());
            if (food != null) {
                addAmount(amount, food);
            }
        }
        this.hasFullData = true;
    }

    /**
     * Public entry to the lightweight form used by loadMeals.
     */
    public static Meal fromAmounts(List<FoodAmount> amounts) {
        return new Meal(amounts);
    }

    /**
     * Loads food data just for this group before delegating, so each new meal does its own
     * lookups.
     */
    public Meal(Context context, List<FoodAmount> amounts, DiaryUriProvider uriProvider) {
        this(amounts, Meal.loadFoodMap(context, amounts, uriProvider), Meal.buildTitle(context, amounts));
    }

    /**
     * The count picks the plural form and is also passed as the format argument; a null list
     * counts as 0.
     */
    private static String buildTitle(Context context, List<FoodAmount> amounts) {
        int count = amounts == null ? 0 : amounts.size();
        return context.getResources().getQuantityString(UnitStrings.title_meal_of_x_foods, count, count);
    }

    /**
     * Keeps one entry per distinct food id among the given amounts.
     */
    private static Long2ReferenceAVLTreeMap<FullFoodData> loadFoodMap(Context context, List<FoodAmount> amounts, DiaryUriProvider uriProvider) {
        Long2ReferenceAVLTreeMap<FullFoodData> foods = new Long2ReferenceAVLTreeMap<>();
        if (amounts != null) {
            for (FoodAmount amount : amounts) {
                long foodId = amount.getFoodId();
                // Ids whose data came back null are never stored, so a later amount with the same
                // id tries the lookup again.
                if (!foods.containsKey(foodId)) {
                    FullFoodData foodData = amount.getFullFoodData(context, uriProvider);
                    if (foodData != null) {
                        foods.put(foodId, foodData);
                    }
                }
            }
        }
        return foods;
    }

    /**
     * Same lookup as loadFoodMap but across every group, so ids repeated between groups are loaded
     * once.
     */
    private static Long2ReferenceAVLTreeMap<FullFoodData> loadFoodMapForMeals(Context context, List<List<FoodAmount>> groups, DiaryUriProvider uriProvider) {
        Long2ReferenceAVLTreeMap<FullFoodData> foods = new Long2ReferenceAVLTreeMap<>();
        if (groups != null) {
            for (List<FoodAmount> group : groups) {
                for (FoodAmount amount : group) {
                    long foodId = amount.getFoodId();
                    if (!foods.containsKey(foodId)) {
                        FullFoodData foodData = amount.getFullFoodData(context, uriProvider);
                        if (foodData != null) {
                            foods.put(foodId, foodData);
                        }
                    }
                }
            }
        }
        return foods;
    }

    @Override
    public boolean isEmpty() {
        // Treats a null amounts list the same as an empty one.
        return this.amounts == null || this.amounts.isEmpty();
    }

    /**
     * Each amount keeps its share of the current weight; the new meal is then rebuilt so every
     * total follows the new amounts.
     */
    public Meal scaleTo(double totalWeight) {
        List<FoodAmount> amounts = this.amounts;
        double previousWeight = this.weight;
        // A target within 1.0E-7 of the current weight counts as unchanged and returns this, as do
        // empty meals and meals without food data.
        if (!(Math.abs(previousWeight - totalWeight) > 1.0E-7) || amounts == null || amounts.isEmpty() || this.foods == null) {
            return this;
        }
        List<FoodAmount> scaledAmounts = new ArrayList<>(amounts.size());
        Long2ReferenceAVLTreeMap<FullFoodData> foods = this.foods;
        if (foods != null) {
            for (FoodAmount amount : amounts) {
                FullFoodData foodData = foods.get(amount.getFoodId());
                double scaledAmount = foodData.getScaledAmount(amount.getGrams());
                // E.g. current weight 200 and an amount scaling to 50 give ratio 0.25, so a target
                // of 400 makes that amount 100.
                double ratio = scaledAmount / previousWeight;
                scaledAmounts.add(new FoodAmount(foodData, ratio * totalWeight));
            }
        }
        // Passing the same map and name to the full constructor recomputes weight, totals and
        // flags from the scaled amounts.
        return new Meal(scaledAmounts, foods, this.name);
    }

    @Override
    public double convertAmount(double value) {
        // Expresses a value as a fraction of the total weight, e.g. 50 against 200 gives 0.25; a
        // weight of 0 makes the double division give Infinity or NaN.
        return value / this.weight;
    }

    @Override
    public FoodData getFoodData() {
        // A meal has no single backing food record, so both food data getters return null.
        return null;
    }

    @Override
    public FullFoodData getFullFoodData() {
        return null;
    }

    @Override
    public boolean isSynced() {
        return this.synced;
    }

    /**
     * Called only from the private constructor, once per matched amount, so each total is a plain
     * running sum.
     */
    private void addAmount(FoodAmount amount, FullFoodData food) {
        double amountGrams = amount.getGrams();
        // Two weights are kept because some per-unit getters divide by weight and others by
        // weightAlt.
        this.weight += food.getScaledAmount(amountGrams);
        this.weightAlt += food.getScaledAmountAlt(amountGrams);
        // Both flags are one-way: once cleared or set here, no later amount can reverse them.
        if (!food.isComposite) {
            this.allComposite = false;
        }
        if (food.isSynced()) {
            this.anySynced = true;
        } else {
            this.synced = false;
        }
        // Servings come from the amount, while all nutrient values come from the food data for the
        // amount's grams.
        this.servingA += amount.getServingA();
        this.servingB += amount.getServingB();
        this.servingC += amount.getServingC();
        this.energy += food.getEnergyFor(amountGrams);
        this.carbohydrates += food.getCarbohydratesFor(amountGrams);
        this.sugar += food.getSugarFor(amountGrams);
        this.fat += food.getFatFor(amountGrams);
        this.protein += food.getProteinFor(amountGrams);
        this.fiber += food.getFiberFor(amountGrams);
        this.water += food.getWaterFor(amountGrams);
        this.alcohol += food.getAlcoholFor(amountGrams);
        this.carbohydratesTotal += food.getCarbohydratesTotalFor(amountGrams);
        this.starch += food.getStarchFor(amountGrams);
        this.saturatedFat += food.getSaturatedFatFor(amountGrams);
        this.fatMonoUnsaturated += food.getFatMonoUnsaturatedFor(amountGrams);
        this.fatPolyUnsaturated += food.getFatPolyUnsaturatedFor(amountGrams);
        this.cholesterol += food.getCholesterolFor(amountGrams);
        this.calcium += food.getCalciumFor(amountGrams);
        this.magnesium += food.getMagnesiumFor(amountGrams);
        this.potassium += food.getPotassiumFor(amountGrams);
        this.sodium += food.getSodiumFor(amountGrams);
        this.chloride += food.getChlorideFor(amountGrams);
        this.phosphorus += food.getPhosphorusFor(amountGrams);
        this.iron += food.getIronFor(amountGrams);
        this.zinc += food.getZincFor(amountGrams);
        this.iodine += food.getIodideFor(amountGrams);
        this.betaCarotene += food.getBetaCaroteneFor(amountGrams);
        this.betaCaroteneEquivalents += food.getBetaCaroteneEquivalentsFor(amountGrams);
        this.vitaminA += food.getVitaminAFor(amountGrams);
        this.vitaminA1 += food.getVitaminA1For(amountGrams);
        this.vitaminB1 += food.getVitaminB1For(amountGrams);
        this.vitaminB2 += food.getVitaminB2For(amountGrams);
        this.niacin += food.getNiacinFor(amountGrams);
        this.vitaminB5 += food.getVitaminB5For(amountGrams);
        this.vitaminB6 += food.getVitaminB6For(amountGrams);
        this.folate += food.getFolateFor(amountGrams);
        this.vitaminB12 += food.getVitaminB12For(amountGrams);
        this.vitaminC += food.getVitaminCFor(amountGrams);
        this.vitaminD += food.getVitaminDFor(amountGrams);
        this.vitaminE += food.getVitaminEFor(amountGrams);
    }

    @Override
    public List<FoodAmount> getFoodAmounts() {
        // Returns the list held by this meal, not a copy.
        return this.amounts;
    }

    @Override
    public boolean isAmountBased() {
        return false;
    }

    @Override
    public long getFoodId() {
        // -1 marks that a meal has no single food id.
        return -1L;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public double getAmount() {
        // The meal's amount is its summed weight, the same value scaleTo compares against.
        return this.weight;
    }

    @Override
    public boolean isFluid() {
        // Reports the allComposite flag.
        return this.allComposite;
    }

    @Override
    public int getGlycemicIndex() {
        // Both glycemic getters return -1 for a meal.
        return -1;
    }

    @Override
    public int getGlycemicLoad() {
        return -1;
    }

    public float getServingA() { return this.servingA; }
    public float getServingB() { return this.servingB; }
    public float getServingC() { return this.servingC; }

    @Override
    public double getCarbohydrates() {
        // Returns the sum of the three serving totals, e.g. 5 + 10 + 0.5 = 15.5.
        return this.servingA + this.servingB + this.servingC;
    }

    @Override
    public float getCarbohydratesPerGram() {
        // With a weight of 0 this double division gives Infinity, or NaN when the serving sum is
        // also 0.
        return (float) ((this.servingA + this.servingB + this.servingC) / this.weight);
    }

    public float getFatRatio() {
        // Guarded: a weight of 0 returns 0; otherwise e.g. fat 20 over weight 200 gives 0.1.
        return (float) (this.weight != 0.0 ? this.fat / this.weight : 0.0);
    }

    @Override
    public int getEnergy() {
        return this.energy;
    }

    @Override
    public int getEnergyFromCarbohydrates() {
        // Based on the serving sum, e.g. 10 × 17.1 = 171; a zero or negative sum returns 0.
        if (this.getCarbohydrates() <= 0.0) {
            return 0;
        }
        return (int) Math.round(this.getCarbohydrates() * 17.1F);
    }

    @Override
    public int getEnergyFromFat() {
        if (this.fat <= 0.0F) {
            return 0;
        }
        // E.g. fat 10 × 38.9 = 389 after rounding.
        return Math.round(this.fat * 38.9F);
    }

    @Override
    public int getEnergyFromProtein() {
        if (this.protein <= 0.0F) {
            return 0;
        }
        return Math.round(this.protein * 17.1F);
    }

    @Override
    public int getEnergyFromAlcohol() {
        // Takes the value from getVitaminCContent, which is alcohol × 0.814; e.g. alcohol 20 gives
        // 16.28 × 29.3 ≈ 477.
        float alcohol = this.getVitaminCContent();
        if (alcohol <= 0.0F) {
            return 0;
        }
        return Math.round(alcohol * 29.3F);
    }

    @Override
    public float getEnergyDensity() {
        // Integer energy divided by weightAlt in double arithmetic, and 0 when weightAlt is 0.
        return (float) (this.weightAlt != 0.0 ? this.energy / this.weightAlt : 0.0);
    }

    @Override
    public float getVitaminDContent() {
        // Returns the summed sugar total.
        return this.sugar;
    }

    public float getSugarPerGram() {
        return (float) (this.weight != 0.0 ? this.sugar / this.weight : 0.0);
    }

    @Override
    public float getProtein() {
        return this.protein;
    }

    @Override
    public float getProteinPerGram() {
        return (float) (this.weight != 0.0 ? this.protein / this.weight : 0.0);
    }

    @Override
    public float getCholesterolGrams() {
        // Totals here are scaled by 0.001, e.g. cholesterol 300 becomes 0.3.
        return this.cholesterol * 0.001F;
    }

    @Override
    public float getFat() {
        return this.fat;
    }

    @Override
    public float getServingWeight() {
        // Sum of the three fat fractions divided by weight, e.g. 10 + 5 + 5 over 200 gives 0.1; 0
        // when weight is 0.
        return (float) (this.weight != 0.0 ? (this.saturatedFat + this.fatMonoUnsaturated + this.fatPolyUnsaturated) / this.weight : 0.0);
    }

    @Override
    public float getSaturatedFat() {
        return this.saturatedFat;
    }

    @Override
    public float getFatMonoUnsaturated() {
        return this.fatMonoUnsaturated;
    }

    @Override
    public float getFatPolyUnsaturated() {
        return this.fatPolyUnsaturated;
    }

    @Override
    public float getStarch() {
        return this.starch;
    }

    @Override
    public float getCarbohydratesTotal() {
        return this.carbohydratesTotal;
    }

    @Override
    public float getPotassium() {
        return this.potassium;
    }

    public float getStarchPerGram() {
        return (float) (this.weight != 0.0 ? this.starch / this.weight : 0.0);
    }

    @Override
    public float getFiber() {
        return this.fiber;
    }

    @Override
    public float getDensity() {
        // Fiber total divided by weight, 0 when weight is 0.
        return (float) (this.weight != 0.0 ? this.fiber / this.weight : 0.0);
    }

    @Override
    public float getWater() {
        return this.water;
    }

    @Override
    public float getMeasureScore() {
        // Water total divided by weightAlt rather than weight, 0 when weightAlt is 0.
        return (float) (this.weightAlt != 0.0 ? this.water / this.weightAlt : 0.0);
    }

    @Override
    public float getVitaminCContent() {
        // Returns the alcohol total multiplied by 0.814, e.g. 10 gives 8.14.
        return this.alcohol * 0.814F;
    }

    @Override
    public float getAlcoholPerGram() {
        return (float) (this.weightAlt != 0.0 ? this.alcohol / this.weightAlt : 0.0);
    }

    @Override
    public float getSodiumGrams() {
        // E.g. sodium 2300 × 0.001 = 2.3.
        return this.sodium * 0.001F;
    }

    @Override
    public float getPotassiumGrams() {
        return this.potassium * 0.001F;
    }

    @Override
    public float getChlorideGrams() {
        return this.chloride * 0.001F;
    }

    @Override
    public float getCalciumGrams() {
        return this.calcium * 0.001F;
    }

    @Override
    public float getMagnesiumGrams() {
        return this.magnesium * 0.001F;
    }

    @Override
    public float getPhosphorusGrams() {
        return this.phosphorus * 0.001F;
    }

    @Override
    public float getIronGrams() {
        return this.iron * 0.001F;
    }

    @Override
    public float getZincGrams() {
        return this.zinc * 0.001F;
    }

    @Override
    public float getIodineGrams() {
        // This and several later getters scale by 1.0E-6 instead, e.g. iodine 150 becomes 0.00015.
        return this.iodine * 1.0E-6F;
    }

    @Override
    public float getBetaCaroteneGrams() {
        return this.betaCarotene * 1.0E-6F;
    }

    @Override
    public float getBetaCaroteneEquivalentsGrams() {
        return this.betaCaroteneEquivalents * 1.0E-6F;
    }

    @Override
    public float getNiacinGrams() {
        return this.niacin * 0.001F;
    }

    @Override
    public float getFolateGrams() {
        return this.folate * 1.0E-6F;
    }

    @Override
    public float getVitaminAGrams() {
        return this.vitaminA * 1.0E-6F;
    }

    @Override
    public float getVitaminA1Grams() {
        return this.vitaminA1 * 1.0E-6F;
    }

    @Override
    public float getVitaminB1Grams() {
        return this.vitaminB1 * 0.001F;
    }

    @Override
    public float getVitaminB2Grams() {
        return this.vitaminB2 * 0.001F;
    }

    @Override
    public float getVitaminB5Grams() {
        return this.vitaminB5 * 0.001F;
    }

    @Override
    public float getVitaminB6Grams() {
        return this.vitaminB6 * 0.001F;
    }

    @Override
    public float getVitaminB12Grams() {
        return this.vitaminB12 * 1.0E-6F;
    }

    @Override
    public float getVitaminCGrams() {
        return this.vitaminC * 0.001F;
    }

    @Override
    public float getVitaminDGrams() {
        return this.vitaminD * 1.0E-6F;
    }

    @Override
    public float getVitaminEGrams() {
        return this.vitaminE * 0.001F;
    }

    @Override
    public Set<FoodDataOrigin> getDataOrigins(Context context, DiaryUriProvider uriProvider) {
        List<FoodAmount> amounts = this.amounts;
        if (amounts == null || amounts.isEmpty()) {
            return null;
        }
        Set<FoodDataOrigin> sources = new HashSet<FoodDataOrigin>(3);
        LongSet seen = new LongArraySet();
        for (FoodAmount amount : amounts) {
            // LongSet.add returns false for an id already seen, so repeated foods are looked up
            // once.
            long foodId = amount.resolveFoodId(context, uriProvider);
            if (seen.add(foodId)) {
                FoodDataOrigin json;
                // The id 1000 takes the custom origin instead of a URI lookup.
                if (foodId == 1000L) {
                    json = FoodDataOrigin.createCustom(context);
                } else {
                    Uri logUri = uriProvider.getLogUri();
                    // Appends the id as the last path segment of the log URI, e.g. id 42 adds
                    // "/42".
                    Uri foodUri = ContentUris.withAppendedId(logUri, foodId);
                    json = FoodDataOrigin.fromUri(context, foodUri);
                }
                if (json != null) {
                    sources.add(json);
                }
            }
        }
        return sources;
    }

    @Override
    public String toString() {
        // The carbohydrates shown here are the carbohydratesTotal field, not the carbohydrates
        // field.
        return "Meal { " + this.name
                + ", weight: " + this.weight + " g, energy: " + this.energy + " kcal, fat: "
                + this.fat + " g, carbohydrates: " + this.carbohydratesTotal + " g, protein: "
                + this.protein + " g, fiber: " + this.fiber + " g, alcohol: " + this.alcohol + " g }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The leading count is read back only as list capacity; writeTypedList adds its own length
        // marker, and a null list is written as count 0 followed by writeTypedList's null
        // handling.
        dest.writeInt(this.amounts == null ? 0 : this.amounts.size());
        dest.writeTypedList(this.amounts);
        Long2ReferenceAVLTreeMap<FullFoodData> foods = this.foods;
        // A null map and an empty map both write 0, and the reader restores either one as null.
        if (foods == null) {
            dest.writeInt(0);
        } else {
            // The tree map iterates in ascending key order, so entries are written sorted by food
            // id.
            ObjectBidirectionalIterator<Long2ReferenceMap.Entry<FullFoodData>> iterator = foods.long2ReferenceEntrySet().iterator();
            dest.writeInt(foods.size());
            while (iterator.hasNext()) {
                Long2ReferenceMap.Entry<FullFoodData> entry = iterator.next();
                dest.writeLong(entry.getLongKey());
                entry.getValue().writeToParcel(dest, flags);
            }
        }
        dest.writeDouble(this.weight);
        dest.writeDouble(this.weightAlt);
        dest.writeString(this.name);
        dest.writeFloat(this.servingA);
        dest.writeFloat(this.servingB);
        dest.writeFloat(this.servingC);
        dest.writeInt(this.energy);
        dest.writeFloat(this.carbohydrates);
        dest.writeFloat(this.sugar);
        dest.writeFloat(this.fat);
        dest.writeFloat(this.protein);
        dest.writeFloat(this.fiber);
        dest.writeFloat(this.water);
        dest.writeFloat(this.alcohol);
        dest.writeFloat(this.carbohydratesTotal);
        dest.writeFloat(this.starch);
        dest.writeFloat(this.saturatedFat);
        dest.writeFloat(this.fatMonoUnsaturated);
        dest.writeFloat(this.fatPolyUnsaturated);
        dest.writeFloat(this.cholesterol);
        dest.writeFloat(this.calcium);
        dest.writeFloat(this.magnesium);
        dest.writeFloat(this.potassium);
        dest.writeFloat(this.sodium);
        dest.writeFloat(this.chloride);
        dest.writeFloat(this.phosphorus);
        dest.writeFloat(this.iron);
        dest.writeFloat(this.zinc);
        dest.writeFloat(this.iodine);
        dest.writeFloat(this.betaCarotene);
        dest.writeFloat(this.betaCaroteneEquivalents);
        dest.writeFloat(this.vitaminA);
        dest.writeFloat(this.vitaminA1);
        dest.writeFloat(this.vitaminB1);
        dest.writeFloat(this.vitaminB2);
        dest.writeFloat(this.niacin);
        dest.writeFloat(this.vitaminB5);
        dest.writeFloat(this.vitaminB6);
        dest.writeFloat(this.folate);
        dest.writeFloat(this.vitaminB12);
        dest.writeFloat(this.vitaminC);
        dest.writeFloat(this.vitaminD);
        dest.writeFloat(this.vitaminE);
        // Booleans are written as 1 or 0, matching the nonzero tests in the Parcel constructor.
        dest.writeInt(this.allComposite ? 1 : 0);
        dest.writeInt(this.synced ? 1 : 0);
        dest.writeInt(this.anySynced ? 1 : 0);
        dest.writeInt(this.hasFullData ? 1 : 0);
    }
}
