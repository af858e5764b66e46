/*
 * Collects per-slot amounts of bolus, correction and basal insulin, carbs and sports, each in its
 * own float array, together with a meal count. The total getters and hasInsulin sum whole arrays.
 * sumEffect instead walks the slots of the provider's dose table and weighs each slot by the
 * correction data for that slot index, so every array must hold at least slotsPerDay entries.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;

public class InsulinEffectSummary {
    @NonNull
    private final float[] bolusAmounts;
    @NonNull
    private final float[] correctionAmounts;
    @NonNull
    private final float[] basalAmounts;
    @NonNull
    private final float[] carbAmounts;
    @NonNull
    private final float[] sportsAmounts;

    private final int mealCount;

    /**
     * Sports amounts come before carb amounts here, unlike the field order, so callers must pass
     * them in this order.
     */
    InsulinEffectSummary(@NonNull float[] bolusAmounts,
                         @NonNull float[] correctionAmounts,
                         @NonNull float[] basalAmounts,
                         @NonNull final float[] sportsAmounts,
                         @NonNull float[] carbAmounts,
                         int mealCount) {
        this.bolusAmounts = bolusAmounts;
        this.correctionAmounts = correctionAmounts;
        this.basalAmounts = basalAmounts;
        this.carbAmounts = carbAmounts;
        this.sportsAmounts = sportsAmounts;
        this.mealCount = mealCount;
    }

    private static float sum(@NonNull float... values) {
        float total = 0;
        for (float f : values) {
            total += f;
        }
        return total;
    }

    public float getCarbTotal() {
        return sum(carbAmounts);
    }

    public float getBolusTotal() {
        return sum(bolusAmounts);
    }

    public float getCorrectionTotal() {
        return sum(correctionAmounts);
    }

    public float getBasalTotal() {
        return sum(basalAmounts);
    }

    public int getMealCount() {
        return mealCount;
    }

    /**
     * Only the three insulin arrays count; carbs and sports are ignored, and sums of zero or less
     * in all three give false.
     */
    public boolean hasInsulin() {
        return sum(bolusAmounts) > 0 || sum(correctionAmounts) > 0 || sum(basalAmounts) > 0;
    }

    /**
     * Amount of bloodsugar predicted (positive number) or lost (negative number)
     */
    public float sumEffect(@NonNull DataProvider dataProvider,
                           @NonNull BloodsugarCorrection correction) {
        float total = 0;
        TimeSlicing sl = dataProvider.getDoseTable();
        for (int i = 0; i < sl.slotsPerDay; i++) {
            BloodsugarCorrection.Data data = correction.getData(i);
            // Carbs raise the total by the slot's amount factor, while bolus, correction and
            // sports each lower it by the same offset factor; e.g. 10 carbs with amount 3 and 2
            // bolus with offset 40 give 30 - 80 = -50.
            total += (carbAmounts[i] * data.amount - bolusAmounts[i] * data.offset
                    - correctionAmounts[i] * data.offset
                    - sportsAmounts[i] * data.offset);
        }
        return total;
    }
}
