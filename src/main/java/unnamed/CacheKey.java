/*
 * Value key of four ints that keys the shared MinuteStoreCache map; two keys are equal only when
 * profileId, unitType, slotCount and weekday all match.
 */
package unnamed;

import android.support.annotation.Nullable;

public class CacheKey {
    final int profileId;

    final int unitType;

    final int slotCount;

    final int weekday;

    public CacheKey(int profileId, int unitType, int slotCount, int weekday) {
        this.profileId = profileId;
        this.unitType = unitType;
        this.slotCount = slotCount;
        this.weekday = weekday;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CacheKey cacheKey = (CacheKey) o;

        return profileId == cacheKey.profileId
                && unitType == cacheKey.unitType
                && slotCount == cacheKey.slotCount
                && weekday == cacheKey.weekday;
    }

    @Override
    public int hashCode() {
        // Mixes all four fields in the order profileId, weekday, slotCount, unitType. For example,
        // profileId 1, weekday 2, slotCount 3 and unitType 4 give 32, then 994, then 30817, then
        // 955331.
        int result = 31 + profileId;
        result = 31 * result + weekday;
        result = 31 * result + slotCount;
        result = 31 * result + unitType;
        return result;
    }
}
