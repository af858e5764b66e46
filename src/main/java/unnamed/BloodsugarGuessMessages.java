/*
 * Rates how close a blood sugar guess came to the measured value. One method reduces the absolute
 * difference to a band, and the other turns a deviation into a localized HTML message whose
 * wording depends on 20/40/60 thresholds.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.Html;

import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

public final class BloodsugarGuessMessages {
	public static int deviationBand(int measuredValue, int guessedValue) {
		if (guessedValue >= 0) {

			// A guess of 165 against 120 gives 45, which lands in the 40 band. A difference of
			// exactly 40 lands in the 20 band.
			int deviation = Math.abs(guessedValue - measuredValue);
			if (deviation <= 60) {
				if (deviation > 40) {
					return 40;
				} else if (deviation > 20) {
					return 20;
				} else {
					return 0;
				}
			} else {
				return 60;
			}
		}
		// Negative guesses yield -1 instead of a band.
		return -1;
	}

	public static CharSequence buildGuessResultText(@NonNull Context context, int measuredValue, int deviation) {

		Resources res = context.getResources();

		ExtUnitFormat fmt = new ExtUnitFormat(context);
		String deviationString = fmt.formatIntDefault(deviation);

		String messageHtml = null;
		// Thresholds are strict, so a deviation of exactly 60 selects the ok message and exactly
		// 20 selects great.
		if (deviation > 60) {
			messageHtml = res.getString(R.string.coach_message_guess_bloodsugar_result_bad, deviationString);
		} else if (deviation > 40) {
			messageHtml = res.getString(R.string.coach_message_guess_bloodsugar_result_ok, deviationString);
		} else if (deviation > 20) {
			messageHtml = res.getString(R.string.coach_message_guess_bloodsugar_result_good, deviationString);
		} else {
			messageHtml = res.getString(R.string.coach_message_guess_bloodsugar_result_great, deviationString);
		}

		// The chosen string is parsed as HTML, so markup in the resource shows as styled text.
		return Html.fromHtml(messageHtml);
	}
}
