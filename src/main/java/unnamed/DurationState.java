package unnamed;

class DurationState {

    /**
     * Remaining milliseconds, to be assigned to forthcoming units.
     */
    long remainingMillis;

    /**
     * Number of times a unit already had a value, these are counted.
     * Needed for building the string.
     */
    int unitCount;

    /**
     * Zero units ignored so far.
     */
    int zeroCount;

    DurationState(long milliseconds) {
        this.remainingMillis = milliseconds;
        this.unitCount = 0;
        this.zeroCount = 0;
    }
}
