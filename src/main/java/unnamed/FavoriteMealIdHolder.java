/*
 * Mutable output slot for a favorite meal id; -1 means none.
 */
package unnamed;

public class FavoriteMealIdHolder {

    private long mealId = -1l;

    public long getMealId () {
        return mealId;
    }

    void setMealId (long id) {
        mealId = id;
    }
}
