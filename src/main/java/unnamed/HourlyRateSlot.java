/*
 * Combines temporary rate changes into one optional slot per whole hour. Each slot holds a linear
 * rate, intercept plus slope times hour, and a count of the changes that touched that hour.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.Log;

import com.bralatia.diabetescoach.BasisRate.TemporaryChangeAt;

public class HourlyRateSlot {
    public final int changeCount;
    public final float slope;
    public final float intercept;

    @NonNull
    public static HourlyRateSlot[] combineHourly(@NonNull TemporaryChangeAt[] changes, long start, long end) {
        // Whole hours only: a span of 2.5 hours gives 2 slots and drops the remainder.
        int i = (int) ((end - start) / DateUtils.HOUR_IN_MILLIS);
        HourlyRateSlot[] result = new HourlyRateSlot[i];
        for (int offset = 0; offset < i; offset++) {
            long end2 = start + 3600000;
            float totalIntercept = 0.0f;
            float totalSlope = 0.0f;
            int changeCount = 0;
            for (TemporaryChangeAt change : changes) {
                // A change counts when hourOfDay is positive and its interval overlaps [start,
                // end2); the end parameter only sets how many slots there are.
                if (change.hourOfDay > 0 && change.getEndTime() > start && change.getStartTime() < end2) {
                    changeCount++;
                    switch (change.type) {
                        case 0:
                            totalSlope += change.amount;
                            break;
                        case 1:
                            totalIntercept += change.amount;
                            break;
                        // Unknown types are logged and still raise changeCount, but they add to
                        // neither total.
                        default:
                            Log.e("DiaryProvider", "combine() Unexpected temporary basis rate change type: " + change.type);
                            break;
                    }
                }
            }
            // An hour whose totals are both zero gets null, so callers must check each entry.
            result[offset] = (totalIntercept == 0.0f && totalSlope == 0.0f) ? null : new HourlyRateSlot(changeCount, totalSlope, totalIntercept);
            start = end2;
        }
        return result;
    }

    public float valueAt(float hourOfDay) {
        return this.intercept + (this.slope * hourOfDay);
    }

    private HourlyRateSlot() {
        this(0, 0.0f, 0.0f);
    }
    private HourlyRateSlot(int changeCount, float slope, float intercept) {
        this.changeCount = changeCount;
        this.slope = slope;
        this.intercept = intercept;
    }
}
