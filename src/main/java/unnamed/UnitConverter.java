package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.diabetes.HbA1cUnit;

public final class UnitConverter {
	/**
	 * Converts a given value from stored units to display units, based on the
	 * user settings for the given backend data.
	 */
	public static double toDisplayUnit(@NonNull DataProvider pData, double pStoredValue) {
		return CarbohydratesConverter.fromStorage(pStoredValue, pData.getCarbohydratesUnit(), pData.getSecondarySettings());
	}

	/**
	 * Converts a given value from stored units to display units, based on the
	 * user settings for the given backend data.
	 */
	public static double toDisplayUnit(@NonNull DataProvider pData, int pStoredValue) {
		// Only the int overload converts blood sugar; passing a double selects the carbohydrate
		// overload above instead.
		return convertFromMgDl(pStoredValue, pData.getBloodsugarUnit());
	}

	/**
	 * Converts a given value from display units to stored units, based on the
	 * user settings for the given backend data.
	 */
	public static double toStoredUnit(@NonNull DataProvider pData, double pDisplayValue) {
		return CarbohydratesConverter.toStorage(pDisplayValue, pData.getCarbohydratesUnit(), pData.getSecondarySettings());
	}

	/**
	 * Converts a given value from display units to stored units, based on the
	 * user settings for the given backend data.
	 */
	public static double toStoredBloodsugarUnit(@NonNull DataProvider pData, double pDisplayValue) {
		return convertToMgDl(pDisplayValue, pData.getBloodsugarUnit());
	}

	public static double convertFromMgDl(double pMgDlValue, @NonNull BloodsugarUnit pTargetUnit) {
		switch (pTargetUnit) {
			case MILLI_MOL_PER_LITER:
				// This is not the exact inverse of 18.0182: 100 mg/dL gives 5.55 mmol/L, which
				// converts back to about 100.001.
				return pMgDlValue * 0.0555;
			case GRAM_PER_LITER:
				return pMgDlValue * 0.01;
			// mg/dL and any unlisted unit come back unchanged here, whereas convertToMgDl throws
			// for unlisted units.
			default:
				return pMgDlValue;
		}
	}

	public static float convertHbA1c(float pValue, @NonNull HbA1cUnit pTargetUnit) {
		if (pTargetUnit == HbA1cUnit.MILLI_MOL_PER_MOL_HEMOGLOBIN) {
			// For example, 7.0 becomes (7.0 - 2.15) * 10.929 ≈ 53.0 mmol/mol; any other target
			// returns the input as is.
			return (pValue - 2.15f) * 10.929f;
		} else {
			return pValue;
		}
	}

	public static double convertToMgDl(double pValue, @NonNull BloodsugarUnit pSourceUnit) {
		switch (pSourceUnit) {
			case MILLI_GRAM_PER_DECILITER:
				return pValue;
			case MILLI_MOL_PER_LITER:
				return pValue * 18.0182;
			case GRAM_PER_LITER:
				return pValue * 100d;
			default:
				throw new IllegalStateException("Unexpected bloodsugar unit " + pSourceUnit);
		}
	}
}
