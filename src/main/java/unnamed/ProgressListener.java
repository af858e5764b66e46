package unnamed;

import android.support.annotation.NonNull;

public interface ProgressListener {
    /**
     * Returns a {@link ProgressTracker} that this listener uses. Usually this will be {@code this}.
     * @return a {@link ProgressTracker}
     */
    @NonNull
    ProgressTracker getTracker();

    /**
     * Called when progress is made and increments the current step count.
     * @param source a ProgressTracker (usually the tracker returned by {@link #getTracker()} but maybe a sub-tracker if used with child items)
     * @param stepsCompleted a number of steps that were completed since the last call.
     */
    void onProgress(@NonNull ProgressTracker source, long stepsCompleted);
}
