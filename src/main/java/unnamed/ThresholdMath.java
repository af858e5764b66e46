package unnamed;

import com.bralatia.diabetescoach.free.R;

/**
 * Body mass index and its WHO classes.
 */
public final class ThresholdMath {
    private ThresholdMath() {
    }

    /**
     * @param bodySizeCm body size in centimeters
     * @param weightKg   weight in kilograms
     * @return weight divided by the squared body size in meters
     */
    public static float calculateBmi(int bodySizeCm, float weightKg) {
        if (bodySizeCm <= 0)
            return 0f;
        float meters = bodySizeCm / 100f;
        return weightKg / (meters * meters);
    }

    public static int getBmiLabelResId(float bmi) {
        if (bmi < 18.5f)
            return R.string.bmi_underweight;
        else if (bmi < 25f)
            return R.string.bmi_normal_weight;
        else if (bmi < 30f)
            return R.string.bmi_overweight;
        else
            return R.string.bmi_obese;
    }
}
