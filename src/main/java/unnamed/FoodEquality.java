package unnamed;

import com.bralatia.base.food.FoodAmount;

import java.util.ArrayList;

/**
 * This class helps compare two food items.
 */
public class FoodEquality {

    /**
     * Test if both given foods are identical.
     *
     * @param food1 first (may be null).
     * @param food2 second (may be null).
     * @return true if foods are identical and false else.
     */
    public static boolean areFoodsEqual(FoodItem food1, FoodItem food2) {
        // Two nulls are equal, and a null never equals a food.
        if (food1 == null || food2 == null) {
            return food1 == null && food2 == null;
        } else if (food1.isAmountBased()) {
            if (!food2.isAmountBased()
                    || food1.getFoodId() != food2.getFoodId()
                    || !(Math.abs(food1.getAmount() - food2.getAmount()) < 0.01)) {
                return false;
            }
        } else {
            // List.equals is used, so both the order and each amount's own equals decide.
            if (food2.isAmountBased()
                    || !food1.getFoodAmounts().equals(food2.getFoodAmounts())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Test if two given amount-list are identical.
     *
     * @param fa1 first (may be null).
     * @param fa2 second (may be null).
     * @return true if amount-lists are identical and false else.
     */
    public static boolean areAmountListsEqual(ArrayList<FoodAmount> fa1, ArrayList<FoodAmount> fa2) {
        // Two nulls are equal, and a null never equals a list.
        if (fa1 != null) return fa1.equals(fa2);
        return fa2 == null;
    }

}
