package unnamed;

import android.os.AsyncTask;

/**
 * Interface for task callbacks.
 */
public interface TaskCallback {

    /**
     * Method to call when task finished.
     *
     * @param task    Task which called the method.
     * @param success true if task was successfully executed or false if not.
     */
    void onTaskFinished(AsyncTask<?, ?, ?> task, boolean success);

    /**
     * Method to call when view needs to be updated.
     */
    void onDataChanged();

    /**
     * Cancel method was called for the task, reset state
     */
    void onCancel();

    /**
     * @return Real timestamp of data (used for displaying etc)
     */
    long getTimestamp();
}
