/*
 * Orders portion sizes through the raw Comparator interface. compare casts both arguments to
 * PortionSize, so any other element type throws ClassCastException.
 */
package unnamed;

import com.bralatia.base.food.FullFoodData;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase;

import java.util.Comparator;

public class PortionSizeComparator implements Comparator {
    final EditFoodDialogFragmentBase fragment;

    public PortionSizeComparator(EditFoodDialogFragmentBase fragment) {
        this.fragment = fragment;
    }

    // Default portion sizes come first, then ascending by weight.
    public int compareSizes(FullFoodData.PortionSize portionSize1, FullFoodData.PortionSize portionSize2) {
        // When both sizes are default, or both are not, the order falls through to weight.
        if (portionSize1.isDefault && !portionSize2.isDefault) {
            return -1;
        } else if (!portionSize1.isDefault && portionSize2.isDefault) {
            return 1;
        } else if (portionSize1.weight < portionSize2.weight) {
            return -1;
        } else {
            // Two non-default sizes weighing 30 and 50 give -1. Two defaults of equal weight give
            // 0, so a stable sort keeps them in their given order.
            return portionSize1.weight > portionSize2.weight ? 1 : 0;
        }
    }

    public int compare(Object o1, Object o2) {
        return this.compareSizes((FullFoodData.PortionSize)o1, (FullFoodData.PortionSize)o2);
    }
}
