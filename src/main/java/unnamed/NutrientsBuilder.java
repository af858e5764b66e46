/*
 * Holds the core nutrition figures of one food, filled either from an existing FoodData or from
 * defaults. build() turns these figures into a NutritionValues. FullFoodDataBuilder owns one
 * instance and forwards its core nutrient setters to it, so a field added here needs a matching
 * forwarder there.
 */
package unnamed;

import com.bralatia.base.food.FoodData;

public class NutrientsBuilder {
    private int energy;
    private float carbohydrates;
    private float sugar;
    private float fat;
    private float protein;
    private float fiber;
    private float water;
    private float alcohol;
    private float cholesterol;
    private float saturatedFat;
    private float sodium;
    private int glycemicIndex;
    private int glycemicLoad;

    /**
     * Requires a non-null source. Amounts are read per 100.0 units, while glycemic index and load
     * are read as whole values with no amount. Carbohydrates need an explicit float cast, unlike
     * the other amounts.
     */
    public NutrientsBuilder(FoodData data) {
        sodium = data.getSodiumFor(100.0);
        cholesterol = data.getCholesterolFor(100.0);
        glycemicLoad = data.getGlycemicLoad();
        glycemicIndex = data.getGlycemicIndex();
        alcohol = data.getAlcoholFor(100.0);
        carbohydrates = (float) data.getCarbohydratesFor(100.0);
        energy = data.getEnergyFor(100.0);
        fat = data.getFatFor(100.0);
        saturatedFat = data.getSaturatedFatFor(100.0);
        fiber = data.getFiberFor(100.0);
        protein = data.getProteinFor(100.0);
        sugar = data.getSugarFor(100.0);
        water = data.getWaterFor(100.0);
    }

    /**
     * Glycemic index and load start at -1, while every amount starts at 0.
     */
    public NutrientsBuilder() {
        energy = 0;
        carbohydrates = 0;
        sugar = 0;
        fat = 0;
        protein = 0;
        fiber = 0;
        water = 0;
        alcohol = 0;
        cholesterol = 0;
        saturatedFat = 0;
        sodium = 0;
        glycemicIndex = -1;
        glycemicLoad = -1;
    }

    public NutrientsBuilder setEnergy(int energy) {
        this.energy = energy;
        return this;
    }

    public NutrientsBuilder setCarbohydrates(float carbohydrates) {
        this.carbohydrates = carbohydrates;
        return this;
    }

    public NutrientsBuilder setSugar(float sugar) {
        this.sugar = sugar;
        return this;
    }

    public NutrientsBuilder setFat(float fat) {
        this.fat = fat;
        return this;
    }

    public NutrientsBuilder setProtein(float protein) {
        this.protein = protein;
        return this;
    }

    public NutrientsBuilder setFiber(float fiber) {
        this.fiber = fiber;
        return this;
    }

    public NutrientsBuilder setWater(float water) {
        this.water = water;
        return this;
    }

    public NutrientsBuilder setAlcohol(float alcohol) {
        this.alcohol = alcohol;
        return this;
    }

    public NutrientsBuilder setCholesterol(float cholesterol) {
        this.cholesterol = cholesterol;
        return this;
    }

    public NutrientsBuilder setSaturatedFat(float saturatedFat) {
        this.saturatedFat = saturatedFat;
        return this;
    }

    public NutrientsBuilder setSodium(float sodium) {
        this.sodium = sodium;
        return this;
    }

    public NutrientsBuilder setGlycemicIndex(int glycemicIndex) {
        this.glycemicIndex = glycemicIndex;
        return this;
    }

    public NutrientsBuilder setGlycemicLoad(int glycemicLoad) {
        this.glycemicLoad = glycemicLoad;
        return this;
    }

    /**
     * Most of these arguments are float and positional, so their order must match the
     * NutritionValues constructor exactly, or values would be swapped without a compile error.
     */
    public NutritionValues build() {
        return new NutritionValues(energy, carbohydrates, sugar, fat, protein, fiber, water,
                alcohol, cholesterol, saturatedFat, sodium, glycemicIndex, glycemicLoad);
    }
}
