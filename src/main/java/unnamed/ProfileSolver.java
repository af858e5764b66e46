package unnamed;

import android.support.annotation.NonNull;

/**
 * Splits the hours of the day into day parts (implemented by {@link DayBoundaries}).
 */
public interface ProfileSolver {
    /**
     * @param hour hour of the day, 0..23
     * @return the day part(s) the hour belongs to, with their shares of it
     */
    @NonNull
    SolverStep solveStep(@NonNull DataProvider context, int hour);
}
