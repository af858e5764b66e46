package unnamed;

import android.util.SparseIntArray;

import static android.text.format.DateUtils.MINUTE_IN_MILLIS;

class MinuteValueStore {
    private final SparseIntArray minuteValues = new SparseIntArray();
    float offset = 0;

    float getValue(long timeMillis) {
        int index = (int) (timeMillis / MINUTE_IN_MILLIS);
        // Non-existing values default to -1. Values are stored in thousandths
        // since SparseIntArray only holds ints.
        return minuteValues.get(index, -1000) / 1000f;
    }

    void setValue(long timeMillis, float value) {
        int index = (int) (timeMillis / MINUTE_IN_MILLIS);
        minuteValues.put(index, (int) (value * 1000f));
    }
}
