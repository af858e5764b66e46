/*
 * Counts nested steps on a FragmentActivity and gathers one result per level; when the last open
 * step ends, the values go to the optional listener and the activity finishes. The listeners in
 * this code call setResult before end, so the result is stored before it is reported.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class ChecklistDialog {
    private int depth = 0;
    public int valueA = 0;
    public int valueB = 0;
    public int defaultValue = 0;
    public int valueTwo = 0;
    public int valueOne = 0;
    public int valueFive = 0;
    @NonNull
    final FragmentActivity activity;
    @Nullable
    private final LevelChangeListener callback;

    public ChecklistDialog(@NonNull FragmentActivity activity, @Nullable LevelChangeListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public boolean isActive() {
        return depth > 0;
    }

    public void begin() {
        ++depth;
    }

    public boolean end() {
        boolean result;

        // A call to end() without a matching begin() also drops depth to zero or below, so it
        // still reports and finishes; a true return means the activity is finishing.
        if (--depth <= 0) {
            if (callback != null)
                callback.onValuesChanged(valueA, valueB, defaultValue, valueTwo, valueOne, valueFive);

            activity.supportFinishAfterTransition();
            result = true;
        } else
            result = false;

        return result;
    }

    /**
     * Levels 5, 1 and 2 have their own fields; every other level, e.g. 3 or 0, shares
     * defaultValue. Before any setResult the value is 0.
     */
    public int getResult(int level) {
        int resId;
        switch (level) {
            case 5:
                resId = this.valueFive;
                break;
            case 1:
                resId = this.valueOne;
                break;
            case 2:
                resId = this.valueTwo;
                break;
            default:
                resId = this.defaultValue;
                break;
        }
        return resId;
    }

    public void setResult(int level, boolean result) {
        // Stored as 1 for true and -1 for false, so 0 still marks a level with no result yet.
        final int value = result ? 1 : -1;

        switch (level) {
            case 5:
                this.valueFive = value;
                break;
            case 1:
                this.valueOne = value;
                break;
            case 2:
                this.valueTwo = value;
                break;
            default:
                this.defaultValue = value;
                break;
        }
    }
}
