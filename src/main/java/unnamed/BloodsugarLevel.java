package unnamed;

import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

/**
 * Classifies a measured bloodsugar level into categories.
 */
public enum BloodsugarLevel {

	NO_MEASUREMENT,
	MUCH_TOO_LOW,
	GOOD_VERY_LOW,
	TOO_LOW,
	GOOD_LOW,
	GOOD,
	TOO_HIGH,
	MUCH_TOO_HIGH
	;

	private static final EnumSet<BloodsugarLevel> GOOD_LEVELS = EnumSet.of(GOOD, GOOD_LOW, GOOD_VERY_LOW);

	/**
	 * Returns TRUE if a measurement was taken.
	 */
	public boolean isMeasured() {
		return this != NO_MEASUREMENT;
	}

	/**
	 * Returns TRUE if the level is one of the good levels.
	 */
	public boolean isGood() {
		return GOOD_LEVELS.contains(this);
	}

	/**
	 * Returns TRUE if the level is not one of the good levels.
	 */
	public boolean isNotGood() {
		return !GOOD_LEVELS.contains(this);
	}

	/**
	 * Returns TRUE if the blood sugar is too high.
	 */
	public boolean isTooHigh() {
		return (this == TOO_HIGH) || (this == MUCH_TOO_HIGH);
	}

	/**
	 * Returns TRUE if the blood sugar is too low.
	 */
	public boolean isTooLow() {
		return (this == TOO_LOW) || (this == MUCH_TOO_LOW);
	}

	/**
	 * Returns the icon resource for the bloodsugar level.
	 */
	public int getIconRes() {
		switch (this) {
		default:
			return R.drawable.ic_stat_bloodsugar_unknown;
		case MUCH_TOO_LOW:
			return R.drawable.ic_stat_bloodsugar_very_low;
		case TOO_LOW:
			return R.drawable.ic_stat_bloodsugar_low;
		case MUCH_TOO_HIGH:
			return R.drawable.ic_stat_bloodsugar_very_high;
		case TOO_HIGH:
			return R.drawable.ic_stat_bloodsugar_high;
		case GOOD:
		case GOOD_LOW:
		case GOOD_VERY_LOW:
			return R.drawable.ic_stat_measure_bloodsugar;
		}
	}

}
