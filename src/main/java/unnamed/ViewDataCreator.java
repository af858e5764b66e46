/*
 * Reads a leading int tag from a parcel and hands the rest of the read to the matching ViewData
 * subtype's CREATOR, so one creator can read back any of the five subtypes. An unknown tag yields
 * null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.dynamiclayout.BasisRateData;
import com.bralatia.diabetescoach.dynamiclayout.ChartViewData;
import com.bralatia.diabetescoach.dynamiclayout.FavoriteMealsData;
import com.bralatia.diabetescoach.dynamiclayout.RatingData;
import com.bralatia.diabetescoach.dynamiclayout.TextViewData;
import com.bralatia.diabetescoach.dynamiclayout.ViewData;

/**
 * Generates instances from a {@link Parcel}.
 */
public final class ViewDataCreator implements Parcelable.Creator {

    @Override
    @Nullable
    public Object createFromParcel(@NonNull Parcel source) {

        return readViewData(source);
    }

    @Nullable
    public ViewData readViewData(@NonNull Parcel in) {
        ViewData viewData;
        // The tag is consumed before the subtype's creator reads its own fields, so the parcel
        // must hold this int first. Tags 1 to 5 map to TextViewData, ChartViewData, RatingData,
        // BasisRateData and FavoriteMealsData.
        switch (in.readInt()) {

            case 1:
                viewData = TextViewData.CREATOR.createFromParcel(in);
                break;
            case 2:
                viewData = ChartViewData.CREATOR.createFromParcel(in);
                break;
            case 3:
                viewData = RatingData.CREATOR.createFromParcel(in);
                break;
            case 4:
                viewData = BasisRateData.CREATOR.createFromParcel(in);
                break;
            case 5:
                viewData = FavoriteMealsData.CREATOR.createFromParcel(in);
                break;
            default:
                // Nothing after the tag is read here, and createFromParcel passes the null on to
                // its caller.
                viewData = null;
        }
        return viewData;
    }

    @Override
    @NonNull
    public Object[] newArray(int size) {
        return newViewArray(size);
    }

    @NonNull
    public ViewData[] newViewArray(int size) {
        // Typed as ViewData so that each slot can hold any of the subtypes.
        return new ViewData[size];
    }
}
