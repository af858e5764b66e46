/*
 * Parcelable.Creator that rebuilds CorrectedAverages objects from a Parcel. The untyped overrides
 * forward to typed helpers that call the Parcel constructor or allocate an array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.diabetes.CorrectedAverages;

public final class CorrectedAveragesCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(@NonNull Parcel source) {
		return createAverages(source);
	}

	@Override
	@NonNull
	public Object[] newArray(int size) {
		return createAveragesArray(size);
	}

	public CorrectedAverages createAverages(@NonNull Parcel source) {
		return new CorrectedAverages(source);
	}

	@NonNull
	public CorrectedAverages[] createAveragesArray(int size) {
		// The array holds size null entries for the caller to fill.
		return new CorrectedAverages[size];
	}
}
