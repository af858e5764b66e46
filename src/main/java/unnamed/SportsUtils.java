/*
 * Assigns each SportType a fixed energy factor and uses it to work out a rounded energy figure
 * from an activity's duration and the user's weight. calculateEnergy is the only caller of
 * getEnergyFactor shown here.
 */
package unnamed;

import android.util.Log;

public final class SportsUtils {
    public static float getEnergyFactor(SportType sport) {
        float v;
        // A null sport makes this switch throw a NullPointerException before any case runs.
        switch (sport) {
            case OTHER_LESS_DEMANDING:
                v = 15;
                break;

            case OTHER_LIGHT:
                v = 7.5f;
                break;

            case OTHER_DEMANDING:
                v = 25;
                break;

            case WALKING:
                v = 11;
                break;

            case WINTER_SPORTS:
                v = 11;
                break;

            case JOGGING:
                v = 20;
                break;

            case CYCLING:
                v = 14;
                break;

            case STRENGTH_TRAINING:
                v = 18.4f;
                break;

            case BALL_SPORTS:
                v = 12.5f;
                break;

            case MARTIAL_ARTS:
                v = 15;
                break;

            case SWIMMING:
                v = 14;
                break;

            // Any sport not listed is logged as an error and gets 15, the same factor as
            // OTHER_LESS_DEMANDING and MARTIAL_ARTS.
            default:
                Log.e("SportsUtils", "getEnergyFactorFromSports( " + sport + " ) Unexpected sports");
                v = 15;
                break;
        }
        return v;
    }

    /**
     * Calculates the energy "burnt" by practicing a sports
     *
     * @param type     Sports being practiced.
     * @param duration Time that the activity lasted
     * @param weight   User's weight
     * @return Rounded energy value
     */
    public static int calculateEnergy(SportType type, int duration, float weight) {
        // Worked example: JOGGING for 30 at weight 70 gives 20 × 30 × 70 / 100 = 420, and
        // Math.round then turns the float into an int.
        return Math.round(getEnergyFactor(type) * duration * weight / 100f);
    }
}
