package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.diabetes.DayPart;

/**
 * How one hour of the day splits between day parts: wholly in {@link #from}, or partly in
 * {@link #from} and partly in {@link #to}, with the fractions of the hour as weights.
 */
public class SolverStep {
    @NonNull
    public final DayPart from;
    @NonNull
    public final DayPart to;
    public final double fromWeight;
    public final double toWeight;

    public SolverStep(@NonNull DayPart from, @NonNull DayPart to, double fromWeight, double toWeight) {
        this.from = from;
        this.to = to;
        this.fromWeight = fromWeight;
        this.toWeight = toWeight;
    }

    public boolean isSingle() {
        return from == to || toWeight <= 0.0;
    }
}
