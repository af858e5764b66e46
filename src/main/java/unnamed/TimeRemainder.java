package unnamed;

/**
 * Simple class for keeping the state when creating a time span string.
 */
class TimeRemainder {
    long remainingMillis;
    int unitCount = 0;
    int trailingCount = 0;

    TimeRemainder(long remainingMillis) {
        this.remainingMillis = remainingMillis;
    }
}
