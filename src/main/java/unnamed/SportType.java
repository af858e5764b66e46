/*
 * Lists sport categories, each tied to a string resource id, and builds a localized description
 * from a category and a duration in minutes.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateUtils;

public enum SportType {
    WALKING(ResourceIds.sport_walking),
    JOGGING(ResourceIds.sport_jogging),
    CYCLING(ResourceIds.sport_cycling),
    SWIMMING(ResourceIds.sport_swimming),
    BALL_SPORTS(ResourceIds.sport_ball_sports),
    STRENGTH_TRAINING(ResourceIds.sport_strength_training),
    MARTIAL_ARTS(ResourceIds.sport_martial_arts),
    WINTER_SPORTS(ResourceIds.sport_winter_sports),
    OTHER_DEMANDING(ResourceIds.sport_other_demanding),
    OTHER_LESS_DEMANDING(ResourceIds.sport_other_less_demanding),
    OTHER_LIGHT(ResourceIds.sport_other_light);

    /**
     * A string resource id, resolved through the given Context, so the label follows the current
     * resources' locale.
     */
    public final int labelResId;

    private SportType(int labelResId) {
        this.labelResId = labelResId;
    }

    public String getLabel(Context context) {
        return context.getResources().getString(labelResId);
    }

    /**
     * Minutes are multiplied by the long MINUTE_IN_MILLIS, so the product is a long (30 becomes
     * 1,800,000 ms); the label and the formatted duration fill the format string's arguments.
     */
    public static String formatDescription(Context context, SportType sportType, int durationMinutes) {
        return context.getString(ResourceIds.sports_with_duration,
                sportType.getLabel(context),
                TimeSpanFormatter.formatDuration(context, durationMinutes * DateUtils.MINUTE_IN_MILLIS, false));
    }
}
