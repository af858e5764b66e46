/*
 * Forwards tracker progress to ExportFragment.updateProgress, scaled by 10000 and rounded; for
 * example, a progress of 0.25 becomes 2500.
 */
package unnamed;

import android.support.annotation.NonNull;

class ProgressListenerAdapter implements ProgressListener {
    final ExportFragment owner;
    final ProgressTracker tracker;

    ProgressListenerAdapter(ExportFragment owner, ProgressTracker tracker){
        this.owner = owner;
        this.tracker = tracker;
    }

    @Override
    public void onProgress(@NonNull ProgressTracker tracker, long processed) {
        // Uses the tracker passed in rather than the stored one, and ignores the processed count.
        owner.updateProgress(Integer.valueOf(Math.round(tracker.getProgress() * 10000f)));
    }

    @Override
    @NonNull
    public ProgressTracker getTracker() {
        return tracker;
    }
}
