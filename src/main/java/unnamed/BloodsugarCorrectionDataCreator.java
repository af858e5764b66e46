/*
 * Parcelable.Creator that rebuilds BloodsugarCorrection.Data objects from a Parcel. The two
 * untyped overrides delegate to typed helpers, so callers holding this concrete class get
 * correctly typed results.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;

public final class BloodsugarCorrectionDataCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(@NonNull Parcel source) {
		return createData(source);
	}

	@Override
	@NonNull
	public Object[] newArray(int size) {
		return createDataArray(size);
	}

	public BloodsugarCorrection.Data createData(@NonNull Parcel source) {
		return new BloodsugarCorrection.Data(source);
	}

	@NonNull
	public BloodsugarCorrection.Data[] createDataArray(int size) {
		// Every slot of the returned array starts out null.
		return new BloodsugarCorrection.Data[size];
	}
}
