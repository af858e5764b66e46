package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

/**
 * Explains a touch gesture once: the hint is shown as a toast the first time and then marked as shown.
 */
public final class HintManager {

	private HintManager() {
	}

	/**
	 * @return true if the hint was shown now, false if it had been shown before
	 */
	public static boolean showHint(@NonNull Context context, @NonNull TouchHint hint) {
		final Settings settings = Settings.getInstance2(context);
		if (settings.hasShownHint(hint)) {
			return false;
		}

		final int textRes;
		switch (hint) {
			case HOLD_TO_SELECT:
				textRes = R.string.hint_hold_to_select;
				break;
			case MOVE_TO_DRAG:
			default:
				textRes = R.string.hint_move_to_drag;
				break;
		}
		Toast.makeText(context, textRes, Toast.LENGTH_LONG).show();
		settings.setHintShown(hint, true);
		return true;
	}
}
