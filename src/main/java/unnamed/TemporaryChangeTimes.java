/*
 * Pairs an active flag with a timestamp array that may be null; the array is kept by reference,
 * not copied.
 */
package unnamed;

import android.support.annotation.Nullable;

public class TemporaryChangeTimes {
    public final boolean active;
    @Nullable
    public final long[] timestamps;

    public TemporaryChangeTimes(@Nullable long[] timestamps, boolean active) {
        this.timestamps = timestamps;
        this.active = active;
    }
}
