package unnamed;

import android.support.annotation.NonNull;

/**
 * Counts and time range of the whole diary: number of entries, number of entries with a
 * blood sugar value and the times of the first and the last entry.
 */
public final class DiaryStatistics {

    private final long entryCount;
    private final long extraCount;
    private final long beginTime;
    private final long endTime;

    public DiaryStatistics(long entryCount, long extraCount, long beginTime, long endTime) {
        this.entryCount = entryCount;
        this.extraCount = extraCount;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    /**
     * @return the statistics of an empty diary: no entries, no time range
     */
    @NonNull
    public static DiaryStatistics empty() {
        return new DiaryStatistics(0L, 0L, -1L, -1L);
    }

    public long getEntryCount() {
        return entryCount;
    }

    /**
     * @return the number of entries with a blood sugar value
     */
    public long getExtraCount() {
        return extraCount;
    }

    /**
     * @return the time of the first entry, -1 if there is none
     */
    public long getBeginTime() {
        return entryCount == 0L ? -1L : beginTime;
    }

    /**
     * @return the time of the last entry, -1 if there is none
     */
    public long getEndTime() {
        return entryCount == 0L ? -1L : endTime;
    }
}
