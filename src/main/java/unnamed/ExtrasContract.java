package unnamed;

import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The portion sizes of the foods: their URI, their columns and the texts of the portion types.
 */
public final class ExtrasContract {

    /** Columns of the portion sizes: 0 food_id, 1 portion_type, 2 weight (g), 3 is_default_portion. */
    public static final String[] portionProjection = {"food_id", "portion_type", "weight", "is_default_portion"};

    private ExtrasContract() {
    }

    /**
     * @return the URI of the portion sizes of the food provider with the given authority
     * (append a food ID for the portion sizes of one food)
     */
    public static Uri buildUri(String authority) {
        return Uri.parse("content://" + authority + "/food_portion_sizes");
    }

    /**
     * @return the plural name of the portion type
     */
    public static String getPortionName(@NonNull Resources res, int type) {
        return PortionLabels.getPortionLabel(res, type);
    }

    /**
     * @return the name of the portion type, singular for a count of one
     */
    public static String getPortionName(@NonNull Resources res, int type, double count) {
        return Math.abs(count - 1.0) < 0.005 ? PortionLabels.getSingularLabel(res, type) : PortionLabels.getPortionLabel(res, type);
    }

    /**
     * @return the count followed by the name of the portion type, e.g. "2 slices"
     */
    public static String formatPortion(@NonNull Resources res, int type, double count) {
        return formatCount(count) + " " + getPortionName(res, type, count);
    }

    /**
     * @return the text of one portion of the type, e.g. "1 slice"
     */
    public static String getDisplayName(@NonNull Resources res, int type) {
        return formatPortion(res, type, 1.0);
    }

    /**
     * @return the text of the given number of portions of the type
     */
    public static String formatAmount(@NonNull Resources res, int type, double count) {
        return formatPortion(res, type, count);
    }

    /**
     * @return the name of the portion type as the title of a picker column
     */
    public static String getName(@NonNull Resources res, int type) {
        return PortionLabels.getPortionLabel(res, type);
    }

    /**
     * @return the abbreviation of the portion type as the label of the picked values
     */
    public static String getValueLabel(@NonNull Resources res, int type) {
        return PortionLabels.getAbbreviation(res, type);
    }

    /**
     * @return the singular name of the portion type of a food list item, null for an unknown type
     */
    @Nullable
    public static String getRetentionLabel(@NonNull Resources res, int type) {
        return PortionLabels.getSingularLabel(res, type);
    }

    /**
     * @return the amount in portions of the type, with the abbreviation, e.g. "1.5 sl."
     */
    public static String formatRetention(@NonNull Resources res, int type, double count) {
        String abbreviation = PortionLabels.getAbbreviation(res, type);
        return abbreviation == null ? formatCount(count) : formatCount(count) + " " + abbreviation;
    }

    private static String formatCount(double count) {
        double rounded = Math.round(count * 10.0) / 10.0;
        if (Math.abs(rounded - Math.rint(rounded)) < 0.001) {
            return Long.toString(Math.round(rounded));
        }
        return String.format("%1$.1f", rounded);
    }
}
