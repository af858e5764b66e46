package unnamed;

import android.content.Context;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;

import java.util.List;
import java.util.Set;

/**
 * Common accessors of a food item.
 */
public interface FoodItem extends FoodDataProvider {
    /**
     * This is a double, while the other nutrient getters return float or int.
     */
    double getCarbohydrates();

    float getCarbohydratesTotal();

    float getWater();

    float getCholesterolGrams();

    /**
     * Not summed into getTotalMacroMinerals by AbstractFoodItem.
     */
    float getSodiumGrams();

    float getFiber();

    int getEnergyFromFat();

    /**
     * @return whether the item is compared by food id and amount instead of its food amounts
     */
    boolean isAmountBased();

    float getServingWeight();

    float getMeasureScore();

    float getAlcoholPerGram();

    float getStarch();

    float getDensity();

    float getCarbohydratesPerGram();

    float getProteinPerGram();

    int getEnergyFromCarbohydrates();

    float getChlorideGrams();

    float getCalciumGrams();

    float getMagnesiumGrams();

    float getPhosphorusGrams();

    float getIronGrams();

    float getZincGrams();

    float getIodineGrams();

    /**
     * Not summed into getTotalVitamins by AbstractFoodItem.
     */
    float getBetaCaroteneGrams();

    /**
     * Separate from getVitaminCGrams. Only that getter enters the vitamin total in
     * AbstractFoodItem.
     */
    float getVitaminCContent();

    float getVitaminDContent();

    float getBetaCaroteneEquivalentsGrams();

    float getNiacinGrams();

    float getFolateGrams();

    float getVitaminAGrams();

    float getVitaminA1Grams();

    float getVitaminB2Grams();

    float getVitaminB5Grams();

    float getVitaminB6Grams();

    float getVitaminB12Grams();

    float getVitaminCGrams();

    float getVitaminDGrams();

    float getVitaminEGrams();

    /**
     * Separate from getPotassiumGrams. Only that getter enters the macro mineral total in
     * AbstractFoodItem.
     */
    float getPotassium();

    int getEnergy();

    /**
     * Returns the macro minerals total (the MACRO_MINERALS row): the sum of the values of its
     * potassium, chloride, calcium, magnesium and phosphorus rows (FullFoodData also adds sodium).
     */
    float getTotalMacroMinerals();

    /**
     * Returns the food id compared between amount-based items.
     */
    long getFoodId();

    /**
     * Returns the trace minerals total (the TRACE_MINERALS row): the sum of the values of its iron, zinc and
     * iodine rows (getIronGrams, getZincGrams, getIodineGrams).
     */
    float getTotalTraceMinerals();

    /**
     * Returns the vitamins total (the VITAMINS row): the sum of the values of its child rows.
     */
    float getTotalVitamins();

    float getPotassiumGrams();

    /**
     * For amount-based items, FoodEquality compares this with a 0.01 tolerance together with
     * getFoodId.
     */
    double getAmount();

    Set<FoodDataOrigin> getDataOrigins(Context ctx, DiaryUriProvider diaryUriProvider);

    boolean isEmpty();

    boolean isFluid();

    /** true for custom foods (ids from 1000000 on) and meals holding one */
    boolean isSynced();

    String getName();

    int getGlycemicIndex();

    int getGlycemicLoad();

    /**
     * For items that are not amount-based, FoodEquality compares this list with equals, so order
     * matters.
     */
    List<FoodAmount> getFoodAmounts();

    /**
     * Summed into getTotalVitamins by AbstractFoodItem.
     */
    float getVitaminB1Grams();

    int getEnergyFromProtein();

    float getFatMonoUnsaturated();

    float getEnergyDensity();

    float getSaturatedFat();

    int getEnergyFromAlcohol();

    /**
     * Returns a food item for the given amount.
     *
     * @param amount the new amount
     * @return the resulting food item
     */
    FoodItem withAmount(double amount);

    double convertAmount(double amount);

    float getFatPolyUnsaturated();

    FoodData getFoodData();

    FullFoodData getFullFoodData();

}
