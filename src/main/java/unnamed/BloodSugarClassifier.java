package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

/**
 * The user's five blood sugar values (mg/dl) from the therapy settings and the five ranges between them:
 * very low, low, good, high and very high.
 */
public class BloodSugarClassifier {

	/** Below this the blood sugar is very low (preference bloodsugar_very_low). */
	public final float veryLowLimit;
	/** Below this the blood sugar is low (preference bloodsugar_low). */
	public final float lowLimit;
	/** The blood sugar aimed at (preference bloodsugar_target). */
	public final float targetLevel;
	/** Above this the blood sugar is high (preference bloodsugar_high). */
	public final float highLimit;
	/** From this on the blood sugar is very high (preference bloodsugar_very_high). */
	public final float veryHighLimit;

	/** Upper end of the good range: the same value as {@link #highLimit}. */
	public final float goodLimit;

	// the same five values under the names the settings and the widget use
	public final float veryLow;
	public final float low;
	public final float target;
	public final float high;
	public final float veryHigh;
	public final float lowerLimit;
	public final float lowerTarget;
	public final float upperTarget;
	public final float upperLimit;

	public BloodSugarClassifier(@NonNull Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		veryLowLimit = Settings2.getFloatPreference(preferences, "bloodsugar_very_low", 54f);
		lowLimit = Settings2.getFloatPreference(preferences, "bloodsugar_low", 70f);
		targetLevel = Settings2.getFloatPreference(preferences, "bloodsugar_target", 110f);
		highLimit = Settings2.getFloatPreference(preferences, "bloodsugar_high", 180f);
		veryHighLimit = Settings2.getFloatPreference(preferences, "bloodsugar_very_high", 250f);
		goodLimit = highLimit;

		veryLow = lowerLimit = veryLowLimit;
		low = lowerTarget = lowLimit;
		target = targetLevel;
		high = upperTarget = highLimit;
		veryHigh = upperLimit = veryHighLimit;
	}

	@NonNull
	public BloodsugarLevel classify(int value) {
		return getLevel(value);
	}

	@NonNull
	public BloodsugarLevel levelOf(int value) {
		return getLevel(value);
	}

	/**
	 * @return the level of the blood sugar value (mg/dl); a negative value is no measurement
	 */
	@NonNull
	public BloodsugarLevel getLevel(float value) {
		switch (getIndex(value)) {
			case 0:
				return BloodsugarLevel.MUCH_TOO_LOW;
			case 1:
				return BloodsugarLevel.TOO_LOW;
			case 2:
				return BloodsugarLevel.GOOD;
			case 3:
				return BloodsugarLevel.TOO_HIGH;
			case 4:
				return BloodsugarLevel.MUCH_TOO_HIGH;
			default:
				return BloodsugarLevel.NO_MEASUREMENT;
		}
	}

	/**
	 * @return the range of the blood sugar value (mg/dl): 0 very low, 1 low, 2 good, 3 high, 4 very high;
	 * -1 for a negative value
	 */
	public int getIndex(float value) {
		if (value < 0) {
			return -1;
		} else if (value < veryLowLimit) {
			return 0;
		} else if (value < lowLimit) {
			return 1;
		} else if (value < highLimit) {
			return 2;
		} else if (value < veryHighLimit) {
			return 3;
		} else {
			return 4;
		}
	}
}
