/*
 * Derives the three nutrient group totals by adding single-nutrient getters, so subclasses supply
 * only those getters and inherit these sums.
 */
package unnamed;

/**
 * Base implementation computing the summed nutrient groups.
 */
public abstract class AbstractFoodItem implements FoodItem {

    @Override
    public float getTotalMacroMinerals() {
        // Sums five minerals; sodium from getSodiumGrams is left out of this total.
        return getPotassiumGrams() + getChlorideGrams()
                + getCalciumGrams() + getMagnesiumGrams() + getPhosphorusGrams();
    }

    @Override
    public float getTotalTraceMinerals() {
        return getIronGrams() + getZincGrams() + getIodineGrams();
    }

    @Override
    public float getTotalVitamins() {
        return getVitaminAGrams() + getVitaminA1Grams() + getVitaminB1Grams() +
                getVitaminB2Grams() + getFolateGrams() + getVitaminB5Grams() +
                getVitaminB6Grams() + getNiacinGrams() + getVitaminB12Grams() +
                getVitaminCGrams() + getVitaminDGrams() + getVitaminEGrams();
    }

}
