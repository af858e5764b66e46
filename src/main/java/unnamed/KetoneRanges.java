/*
 * Loads ketone thresholds from the default shared preferences when constructed, then classify
 * compares a reading against them in ascending order and returns the first band it falls below.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

public class KetoneRanges extends KetoneRangesBase {

    public KetoneRanges(@NonNull Context context) {

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        veryLowLimit = Settings2.getFloatPreference(defaultSharedPreferences, "ketones_very_low", 0.05f);
        lowLimit = Settings2.getFloatPreference(defaultSharedPreferences, "ketones_low", 0.1f);
        target = Settings2.getFloatPreference(defaultSharedPreferences, "ketones_target", 0);
        highLimit = Settings2.getFloatPreference(defaultSharedPreferences, "ketones_high", 2.8f);
        tooHighLimit = Settings2.getFloatPreference(defaultSharedPreferences, "ketones_too_high", 4f);

    }

    @NonNull
    public BloodsugarLevel classify(float value) {
        // A negative reading is treated as no measurement.
        if (value < 0) {
            return BloodsugarLevel.NO_MEASUREMENT;
        } else if (value < veryLowLimit) {
            return BloodsugarLevel.GOOD_VERY_LOW;
        } else if (value < lowLimit) {
            return BloodsugarLevel.GOOD_LOW;
        } else if (value < highLimit) {
            return BloodsugarLevel.GOOD;
        } else if (value < tooHighLimit) {
            return BloodsugarLevel.TOO_HIGH;
        } else {
            return BloodsugarLevel.MUCH_TOO_HIGH;
        }
    }

}
