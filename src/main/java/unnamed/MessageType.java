package unnamed;

import android.support.annotation.NonNull;

/**
 * Diagnosis messages may be of different types.
 */
public enum MessageType {
    /**
     * Means immediate action required.
     */
    WARNING,
    /**
     * Important, to be remembered by the patient, but not critical.
     */
    IMPORTANT_INFORMATION,
    /**
     * Recommendations give feedback to the user which steps they could do
     * to improve the situation.
     */
    RECOMMENDATION,
    /**
     * Positive feedback should motivate or praise the user.
     */
    POSITIVE_INFORMATION,
    /**
     * Information about the state of the basis insulin.
     */
    BASIS_INSULIN_INFORMATION,
    /**
     * Other, less important information.
     */
    OTHER_INFORMATION,
    MUCH_TOO_HIGH_INFORMATION,
    TOO_HIGH_INFORMATION,
    TOO_LOW_INFORMATION,
    MUCH_TOO_LOW_INFORMATION;

    @NonNull
    public DetailLevel getDetailLevel() {
        switch (this) {
            case WARNING:
            case MUCH_TOO_HIGH_INFORMATION:
            case MUCH_TOO_LOW_INFORMATION:
                return DetailLevel.WARNINGS_ONLY;
            case IMPORTANT_INFORMATION:
            case RECOMMENDATION:
            case BASIS_INSULIN_INFORMATION:
            case TOO_LOW_INFORMATION:
            case TOO_HIGH_INFORMATION:
                return DetailLevel.WARNINGS_AND_IMPORTANT_INFORMATION_ONLY;
            case POSITIVE_INFORMATION:
                return DetailLevel.ALL_BUT_BASIC_INFORMATION;
            case OTHER_INFORMATION:
                return DetailLevel.ALL;
            default:
                throw new IllegalStateException("Unexpected enumerable " + this);
        }
    }
}
