/*
 * Builds a per-day-part glucose profile from the last three weeks of diary blood sugar readings.
 * Each reading is weighted by its age and summed into one of 24 local-time hour buckets. Each hour
 * is then smoothed with an 11-hour kernel that wraps around midnight, and split between the four
 * day parts that the insulin rules assign to it. The per-part weighted averages and their total
 * weights are kept so that the high and low queries can pick the day part that strays furthest
 * outside the classifier's range.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.DayPart;

import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Arranges the average glucose values of the different day parts.
 */
public
class GlucoseProfile {
    /**
     * Supplies the high and low thresholds that the find methods compare the averages against.
     */
    @NonNull
    private final BloodSugarClassifier range;
    /**
     * Weighted average glucose per day part, indexed by DayPart index; it is NaN where a part
     * received no weight.
     */
    @NonNull
    private final float[] values;
    /**
     * Total smoothed weight per day part. A part is only considered when its weight exceeds 2.5,
     * so thinly sampled parts are ignored.
     */
    @NonNull
    private final double[] weights;

    @Nullable
    public static
    GlucoseProfile build(@NonNull Context context) {
        // Rows older than 21 days are filtered out, and the rest are ordered by local time of day,
        // with minutes and fractional seconds added to the hour. Column 1 is read as the time in
        // milliseconds and column 2 as the blood sugar.
        Cursor cursor = context.getContentResolver().query(
                DiaryProvider.Diary.CONTENT_URI,
                DiaryProvider.Diary.bloodsugarColumns,
                "NOT bloodsugar IS NULL AND time>?",
                new String[] { Long.toString(System.currentTimeMillis() - 3 * 7 * DateUtils.DAY_IN_MILLIS) },
                "(strftime('%H',time/1000,'unixepoch','localtime')"
                        + "+strftime('%M',time/1000,'unixepoch','localtime')/60.0"
                        + "+strftime('%f',time/1000,'unixepoch','localtime')/3600.0) ASC");
        // A null cursor means no profile can be built, so callers must handle a null result.
        if (cursor == null)
            return null;
        final Calendar calendar = Calendar.getInstance();
        final long now = calendar.getTimeInMillis();

        // Step 1: average bloodsugar values by hour and multiple weeks
        final double[] hourly_sums = new double[24];
        final double[] hourly_weights = new double[24];
        Arrays.fill(hourly_sums, 0.0);
        Arrays.fill(hourly_weights, 0.0);
        // Weigh recent values more
        while (cursor.moveToNext()) {
            final long time = cursor.getLong(1);
            // Age is rounded to whole days. For example, 6.6 days becomes 7 and weight 0.75, while
            // 20.6 days becomes 21 and is dropped by the check below.
            final int days = Math.round((now - time) / (float) DateUtils.DAY_IN_MILLIS);
            final int bloodsugar = cursor.getInt(2);
            if (days < 21) {
                calendar.setTimeInMillis(time);
                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final float weight = days >= 14 ? 0.5f :
                        days >= 7 ? 0.75f : 1f;
                hourly_sums[hour] += bloodsugar * weight;
                hourly_weights[hour] += weight;
            }
        }
        cursor.close();

        // Step 2: smooth the hourly profile out a bit by reflecting values from adjacent hours
        final float weights[] = { 0.04f, 0.13f, 0.33f, 0.61f, 0.88f, 1f, 0.88f, 0.61f, 0.33f, 0.13f, 0.04f };
        // The same provider is passed to each solveStep call, so every hour is resolved against
        // the same rules.
        final DataProvider context2 = new DataProvider(context);
        final ProfileSolver solver = context2.getInsulinRules();
        final float[] sums = new float[4];
        final double[] weights2 = new double[4];
        Arrays.fill(sums, 0f);
        Arrays.fill(weights2, 0.0);
        for (int i = 0; i < 24; ++i) {
            double sum = 0.0, weight_sum = 0.0;
            // wi runs from 0 to 10 alongside di from i-5 to i+5, so the centre hour gets kernel
            // weight 1. For i = 0, the window starts at hour 19 of the previous day.
            for (int di = i - 5, wi = 0; di <= i + 5; ++di, ++wi) {
                final int hi = ((di % 24) + 24) % 24; // Guaranteed [0..24) positive index
                final double value = hourly_sums[hi];
                final double weight = hourly_weights[hi];
                // Hours with no readings are skipped. Because sum and weight are scaled by the
                // same kernel factor, sum divided by weight stays a weighted average.
                if (value != 0) {
                    sum += value * weights[wi];
                    weight_sum += weight * weights[wi];
                }
            }
            // An hour either belongs wholly to one day part, or is split between two parts by
            // fromWeight and toWeight. This lets hours at a boundary contribute to both
            // neighbours.
            final SolverStep state = solver.solveStep(context2, i);
            if (state.isSingle()) {
                sums[state.from.getIndex()] += sum;
                weights2[state.from.getIndex()] += weight_sum;
            } else {
                sums[state.from.getIndex()] += sum * state.fromWeight;
                weights2[state.from.getIndex()] += weight_sum * state.fromWeight;
                sums[state.to.getIndex()] += sum * state.toWeight;
                weights2[state.to.getIndex()] += weight_sum * state.toWeight;
            }
        }
        // Turns each part's accumulated sum into an average. A part with zero weight ends up as
        // 0/0, which is NaN, and its weight also keeps it out of the find methods.
        for (int i = 0; i < 4; ++i)
            sums[i] /= weights2[i];
        return new GlucoseProfile(new BloodSugarClassifier(context), sums, weights2);
    }

    @Nullable
    public static GlucoseProfile buildCorrected(@NonNull Context context,
                                                @NonNull Long2ReferenceAVLTreeMap<List<ActivityImpact>> activities,
                                                @NonNull BloodsugarCorrection bloodsugarCorrection,
                                                @NonNull DataProvider context2) {
        // Rows are ordered by absolute time rather than time of day, because each reading's
        // correction below depends on the reading just before it.
        Cursor cursor = context.getContentResolver().query(
                DiaryProvider.Diary.CONTENT_URI,
                DiaryProvider.Diary.bloodsugarColumns,
                "NOT bloodsugar IS NULL AND time>?",
                new String[] { Long.toString(System.currentTimeMillis() - 3 * 7 * DateUtils.DAY_IN_MILLIS) },
                "time ASC");
        if (cursor == null)
            return null;
        final Calendar calendar = Calendar.getInstance();
        final long now = calendar.getTimeInMillis();

        // Step 1: average bloodsugar values by hour and multiple weeks
        final double[] hourly_sums = new double[24];
        final double[] hourly_weights = new double[24];
        Arrays.fill(hourly_sums, 0.0);
        Arrays.fill(hourly_weights, 0.0);
        // The value -1 marks that no previous reading exists yet, so the first reading is used
        // uncorrected.
        long last_time = -1;
        int last_value = -1;
        // Weigh recent values more
        while (cursor.moveToNext()) {
            final long time = cursor.getLong(1);
            final int days = Math.round((now - time) / (float) DateUtils.DAY_IN_MILLIS);
            int bloodsugar = cursor.getInt(2);
            // Adds the insulin state computed from the previous reading's time and corrected value
            // up to this reading's time. Corrections therefore build on each other in time order.
            if (last_time != -1)
                bloodsugar += InsulinCurveCalculator.calculateInsulinState(0, last_time, time, last_value, activities, bloodsugarCorrection, context2).getValue();
            if (days < 21) {
                calendar.setTimeInMillis(time);
                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                final float weight = days >= 14 ? 0.5f :
                        days >= 7 ? 0.75f : 1f;
                hourly_sums[hour] += bloodsugar * weight;
                hourly_weights[hour] += weight;
            }
            // The corrected value is stored, not the raw one, so the next correction starts from
            // it.
            last_time = time;
            last_value = bloodsugar;
        }
        cursor.close();

        // Step 2: smooth the hourly profile out a bit by reflecting values from adjacent hours
        final float weights[] = { 0.04f, 0.13f, 0.33f, 0.61f, 0.88f, 1f, 0.88f, 0.61f, 0.33f, 0.13f, 0.04f };
        final ProfileSolver solver = context2.getInsulinRules();
        final float[] sums = new float[4];
        final double[] weights2 = new double[4];
        Arrays.fill(sums, 0f);
        Arrays.fill(weights2, 0.0);
        for (int i = 0; i < 24; ++i) {
            double sum = 0.0, weight_sum = 0.0;
            for (int di = i - 5, wi = 0; di <= i + 5; ++di, ++wi) {
                final int hi = ((di % 24) + 24) % 24; // Guaranteed [0..24) positive index
                final double value = hourly_sums[hi];
                final double weight = hourly_weights[hi];
                if (value != 0) {
                    sum += value * weights[wi];
                    weight_sum += weight * weights[wi];
                }
            }
            final SolverStep state = solver.solveStep(context2, i);
            if (state.isSingle()) {
                sums[state.from.getIndex()] += sum;
                weights2[state.from.getIndex()] += weight_sum;
            } else {
                sums[state.from.getIndex()] += sum * state.fromWeight;
                weights2[state.from.getIndex()] += weight_sum * state.fromWeight;
                sums[state.to.getIndex()] += sum * state.toWeight;
                weights2[state.to.getIndex()] += weight_sum * state.toWeight;
            }
        }
        for (int i = 0; i < 4; ++i)
            sums[i] /= weights2[i];
        return new GlucoseProfile(new BloodSugarClassifier(context), sums, weights2);
    }

    /**
     * The arrays are stored as given, so the factories hand over ownership of them.
     */
    private
    GlucoseProfile(@NonNull BloodSugarClassifier range, @NonNull float[] values, @NonNull double[] weights) {
        this.range = range;
        this.values = values;
        this.weights = weights;
    }

    @Nullable
    public
    DayPart findHighPart() {
        // Starting at 0 means only parts whose average is strictly above the high threshold
        // qualify. If none does, the method returns null.
        float highest_value = 0;
        DayPart highest_part = null;
        final float high = range.high;
        final int count = weights.length;
        for (int i = 0; i < count; ++i) {
            final float value = values[i];
            // Requires the part's total smoothed weight to exceed 2.5 before its average is
            // trusted.
            if (weights[i] > 2.5 && value != Float.NaN)
                if (value - high > highest_value) {
                    highest_part = DayPart.fromIndex(i);
                    highest_value = value - high;
                }
        }
        return highest_part;
    }

    @Nullable
    public
    DayPart findLowPart() {
        // Mirrors findHighPart. It returns the part whose average lies furthest below the low
        // threshold, or null if no well-weighted part is below it.
        float lowest_value = 0;
        DayPart lowest_part = null;
        final float low = range.low;
        final int count = weights.length;
        for (int i = 0; i < count; ++i) {
            final float value = values[i];
            if (weights[i] > 2.5 && value != Float.NaN)
                if (low - value > lowest_value) {
                    lowest_part = DayPart.fromIndex(i);
                    lowest_value = low - value;
                }
        }
        return lowest_part;
    }
}
