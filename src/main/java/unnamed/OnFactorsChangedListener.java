package unnamed;

import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;

/**
 * Told by the {@link InsulinFactorDialog} when the user confirmed the edited factors.
 */
public interface OnFactorsChangedListener {
	void onFactorsChanged(@NonNull InsulinFactorDialog dialog, BloodsugarCorrection.Data[] data);
}
