package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Simple progress tracker that counts completed steps towards a fixed total.
 */
public class ProgressTracker implements ProgressListener {
    private float progress;
    private final long total;
    private final float unitFraction;
    private long completed;
    private int interval;
    @Nullable
    private ProgressListener listener;

    /**
     * Creates a new ProgressTracker with the given total number of steps to complete.
     * @param total total number of steps to be completed
     */
    public ProgressTracker(long total) {
        this.total = total;
        if(total == 0) {
            unitFraction = 0;
            completed = 0;
            progress = 1;
        } else {
            unitFraction = 1 / (float)total;
            completed = 0;
            progress = 0;
        }
        interval = 1;
        listener = null;
    }

    /**
     * Sets a listener to be notified at a given interval of completed items (for performance). Only
     * {@link #onProgress(ProgressTracker, long)} and {@link #finish()} forward to the listener, {@link #advance(long)} does not.
     * @param interval number of items between invocations of onProgress of the given listener
     * @param listener a nullable listener to be called
     */
    public void setListener(int interval, @Nullable ProgressListener listener) {
        this.interval = Math.max(1, interval);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ProgressTracker getTracker() {
        return this;
    }

    /**
     * Returns the current progress as a value between 0 and 1.
     * @return a progress value
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Advance the completed items count by the given number and update the progress.
     * @param count number of additional items that were completed
     */
    @SuppressWarnings("SameParameterValue")
    public void advance(long count) {
        completed += count;
        progress = Math.min(1, progress + count * unitFraction);
    }

    /**
     * Advance the completed items count by the given number, update the progress and forward the call to an external listener according to the event interval.
     * @param source a ProgressTracker (usually a sub-tracker belonging to a nested tracked activity)
     * @param count number of additional items that were completed
     */
    @Override
    public void onProgress(@NonNull ProgressTracker source, long count) {
        advance(count);
        if(listener != null && (source.completed % interval == 0 || source.completed == source.total)) {
            listener.onProgress(source, count);
        }
    }

    /**
     * Indicates whether the total number of steps was reached
     * @return true if the completed count equals the total
     */
    public boolean isComplete() {
        return completed == total;
    }

    /**
     * Completes any missing steps and sets the progress to exactly {@code 1}
     */
    public void finish() {
        if(!isComplete()) {
            long count = total - completed;
            completed = total;
            progress = 1;
            if(listener != null)
                listener.onProgress(this, count);
        }
    }

    public static final ProgressTracker COMPLETE = new ProgressTracker(0);
}
