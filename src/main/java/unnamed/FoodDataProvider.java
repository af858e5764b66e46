package unnamed;

import com.bralatia.base.food.FoodData;

/**
 * The source of the data of a food amount: a food, a custom portion of a food or a meal.
 */
public interface FoodDataProvider {

    /**
     * One interface covers foods, custom portions and meals, so callers need not tell them apart.
     */
    FoodData getFoodData();

    String getName();

    long getFoodId();

    double getAmount();

    double getCarbohydrates();

    int getGlycemicIndex();

    int getEnergy();

    float getFat();

    float getProtein();

    float getPotassium();
}
