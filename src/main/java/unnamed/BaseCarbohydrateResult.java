/*
 * Holds one recommendation: an amount of carbohydrates to eat and two further amounts, each capped
 * and rounded when the object is built. The constructor caps upperLimit at 40 or 50 depending on a
 * feature flag and caps cappedAmount at 10. It rounds the carbohydrates to half a unit in the
 * user's unit system and rounds both capped amounts to the nearest 0.5. addReminders then turns
 * the rounded values into Instruction entries, splitting or merging the two amounts according to
 * Settings.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.diabetescoach.Settings;

import java.util.Collection;

public class BaseCarbohydrateResult {

	public final float carbohydrates;
	public final float correctedCarbohydrates;
	public final float upperLimit;
	public final float firstPortion;
	public final float cappedAmount;
	public final float secondPortion;

	@Nullable
	public final String carbsLabel;
	@Nullable
	public final String laterLabel;
	@Nullable
	public final String firstLabel;
	@Nullable
	public final String secondLabel;

	public BaseCarbohydrateResult(@NonNull CarbohydratesUnit unit, float carbohydrates, float upperLimit, float cappedAmount,
	                                 @Nullable String carbsLabel, @Nullable String laterLabel,
	                                 @Nullable String firstLabel, @Nullable String secondLabel,
	                                 @NonNull DataProvider conf) {

		// The cap depends on the flag: with the feature on, an upperLimit of 55 becomes 40; with
		// it off, 55 becomes 50; a value of 30 stays 30 either way.
		float maxCarbs = Math.min(upperLimit, (conf.isFeatureOneEnabled() ? 40f : 50f));
		float maxFat = Math.min(cappedAmount, 10f);

		this.carbohydrates = carbohydrates;
		this.upperLimit = maxCarbs;
		this.cappedAmount = maxFat;

		UnitSystem us = conf.getPrimarySettings();

		// Grams are converted to the selected carbohydrate unit, rounded to a half unit, then
		// converted back, so the stored value is in grams but falls on a half-unit step.
		this.correctedCarbohydrates = (float) UnitConversions.carbohydrateUnitsToGrams(roundToHalf((float) UnitConversions.gramsToCarbohydrateUnits(carbohydrates, unit, us)), unit, us);

		// Rounding uses the already capped values, so 3.3 becomes 3.5 and 44 with the feature on
		// becomes 40.0.
		this.firstPortion = roundToHalf(this.upperLimit);
		this.secondPortion = roundToHalf(this.cappedAmount);

		this.carbsLabel = carbsLabel;
		this.laterLabel = laterLabel;
		this.firstLabel = firstLabel;
		this.secondLabel = secondLabel;
	}

	@NonNull
	public BaseCarbohydrateResult getSelf() {
		return this;
	}

	public void addReminders(@NonNull Context context, @NonNull Collection<Instruction> out) {
		// Zero or negative carbohydrates add no eat instruction.
		if (correctedCarbohydrates > 0f) {
			out.add(Instruction.eatCarbohydrates(correctedCarbohydrates, laterLabel));
		}
		float secondAmount = 0f;
		float firstAmount = 0f;

		Settings st = Settings.getInstance(context);
		// With correction insulin on, the two portions become separate instructions; with it off,
		// they are summed into one bolus, so 2.5 and 1.0 give a single 3.5.
		if (st.isUseCorrectionInsulin()) {
			secondAmount = secondPortion;
			firstAmount = firstPortion;
		} else {
			firstAmount = firstPortion + secondPortion;
		}

		if (secondAmount > 0f) {
			out.add(Instruction.injectCorrection(secondAmount, secondLabel));
		}
		if (firstAmount > 0f) {
			out.add(Instruction.injectBolus(firstAmount, firstLabel));
		}
	}

	/*
	 * Rounds a float to the nearest .5 value.
	 * @param value The float to round.
	 * @return The rounded float.
	 */
	private static float roundToHalf(float value) {
		// Math.round rounds halves upward: 1.25 becomes 2.5, which rounds to 3, giving 1.5; -1.25
		// becomes -2.5, which rounds to -2, giving -1.0.
		return ((float) Math.round(value * 2.0f)) / 2.0f;
	}
}
