package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.Html;

import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

public final class BloodsugarGuessMessages {
	public static int deviationBand(int guessedValue, int actualValue) {
		if (actualValue >= 0) {

			int deviation = Math.abs(actualValue - guessedValue);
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
		return -1;
	}

	public static CharSequence buildGuessResultText(@NonNull Context context, int guessedValue, int actualValue) {

		Resources res = context.getResources();

		ExtUnitFormat fmt = new ExtUnitFormat(context);
		String actualValueString = fmt.formatIntDefault(actualValue);

		String messageHtml = null;
		if (actualValue > 60) {
			messageHtml = res.getString(R.string.coach_message_guess_bloodsugar_result_bad, actualValueString);
		} else if (actualValue > 40) {
			messageHtml = res.getString(R.string.coach_message_guess_bloodsugar_result_ok, actualValueString);
		} else if (actualValue > 20) {
			messageHtml = res.getString(R.string.coach_message_guess_bloodsugar_result_good, actualValueString);
		} else {
			messageHtml = res.getString(R.string.coach_message_guess_bloodsugar_result_great, actualValueString);
		}

		return Html.fromHtml(messageHtml);
	}
}
