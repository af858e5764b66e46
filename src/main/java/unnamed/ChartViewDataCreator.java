/*
 * Parcelable creator for ChartViewData. It rebuilds each instance from a Parcel through that
 * class's Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.dynamiclayout.ChartViewData;

public final class ChartViewDataCreator implements Parcelable.Creator {
    public ChartViewDataCreator() {
    }

    /**
     * The untyped Creator methods delegate to the typed ones below.
     */
    public Object createFromParcel(@NonNull Parcel source) {
        return this.createChartViewData(source);
    }

    @NonNull
    public Object[] newArray(int size) {
        return this.newChartViewDataArray(size);
    }

    public ChartViewData createChartViewData(@NonNull Parcel source) {
        return new ChartViewData(source);
    }

    @NonNull
    public ChartViewData[] newChartViewDataArray(int size) {
        // Returns an array of nulls of the requested size.
        return new ChartViewData[size];
    }
}
