package unnamed;

import com.bralatia.base.food.FoodAmount;

import java.util.Comparator;

/**
 * Orders food amounts by their amount in grams, ascending or (reversed) descending.
 */
public class FoodAmountComparator implements Comparator<FoodAmount> {
    private final boolean reversed;

    public FoodAmountComparator(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public int compare(FoodAmount a, FoodAmount b) {
        int result = Double.compare(a.getGrams(), b.getGrams());
        return reversed ? -result : result;
    }
}
