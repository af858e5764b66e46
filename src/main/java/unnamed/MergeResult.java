/*
 * Carries one merge's outcome: whether anything changed or needs a local save, the values taken
 * from the other entry (null or -1 when none), and the queued operation.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.bralatia.base.food.FoodAmount;

import java.util.List;

public class MergeResult {
    boolean modified = false;
    boolean needsSave = false;
    @Nullable List<FoodAmount> foodAmounts = null;
    @Nullable float[] rateValues = null;
    long appointmentTime = -1L;
    int extraShort = -1;
    @Nullable DiaryOperation newEntry = null;
}
