/*
 * Lookup table from SyncErrorCode ordinals to small case numbers, so code can switch on an int
 * instead of on the enum. Each of the ten listed constants gets a number from 1 to 10. Any other
 * constant of the enum keeps 0.
 */
package unnamed;

public class SyncErrorSwitchMap {
    // Maps the sync error constants to switch case indices
    public static final int[] syncErrorSwitchMap = new int[SyncErrorCode.values().length];

    static {
        // Each assignment has its own try. A constant missing at run time raises NoSuchFieldError
        // and is skipped on its own, leaving its slot at 0 while the others are still filled.
        try {
            syncErrorSwitchMap[SyncErrorCode.OUT_OF_SYNC.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            syncErrorSwitchMap[SyncErrorCode.INTERNAL_ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            syncErrorSwitchMap[SyncErrorCode.FAILED_TO_CREATE_LOCK_FILE.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            syncErrorSwitchMap[SyncErrorCode.FAILED_TO_CREATE_EXTERNAL_FILES.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            syncErrorSwitchMap[SyncErrorCode.FAILED_TO_OPEN_EXTERNAL_FILES.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            syncErrorSwitchMap[SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            syncErrorSwitchMap[SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            syncErrorSwitchMap[SyncErrorCode.DRIVE_SYNC_RATE_LIMIT_REACHED.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            syncErrorSwitchMap[SyncErrorCode.LOCK_TIMEOUT.ordinal()] = 9;
        } catch (NoSuchFieldError ignored) {
        }

        try {
            // NO_ERROR also gets a nonzero number, 10, which keeps it apart from an unmapped code.
            syncErrorSwitchMap[SyncErrorCode.NO_ERROR.ordinal()] = 10;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
