package unnamed;

import android.content.Context;

import com.bralatia.diabetescoach.free.R;

/**
 * The detail level determines which kind of diagnoses is shown to the user.
 */
public enum DetailLevel {
    WARNINGS_ONLY, // Only warnings
    WARNINGS_AND_IMPORTANT_INFORMATION_ONLY, // Warnings and important information
    ALL_BUT_BASIC_INFORMATION, // Everything but basic information
    ALL; // Everything

    public String getLabel(Context context) {
        switch (this) {
            case WARNINGS_ONLY:
                return context.getString(R.string.details_warnings_only);
            case WARNINGS_AND_IMPORTANT_INFORMATION_ONLY:
                return context.getString(R.string.details_warnings_and_important_information_only);
            case ALL_BUT_BASIC_INFORMATION:
                return context.getString(R.string.details_all_but_basic_information);
            default:
                return context.getString(R.string.details_all);
        }
    }
}
