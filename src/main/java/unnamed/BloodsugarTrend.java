/*
 * Defines four fixed trend constants, which carry no fields or behavior.
 */
package unnamed;

public enum BloodsugarTrend {

	UNKNOWN,
	MIXED,
	HIGH_BLOODSUGAR,
	LOW_BLOODSUGAR

}
