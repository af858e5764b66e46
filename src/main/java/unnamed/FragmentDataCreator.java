/*
 * Rebuilds ViewPagerFragment.FragmentData entries from a parcel through their parcel constructor,
 * so pager pages can be saved and restored; newArray gives Parcel the typed array it needs for
 * lists of them.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.base.fragments.ViewPagerFragment;

/**
 * Creates pager fragment data objects from parcels.
 */
public final class FragmentDataCreator implements Parcelable.Creator<ViewPagerFragment.FragmentData> {

    @Override
    public ViewPagerFragment.FragmentData createFromParcel(@NonNull Parcel source) {
        return new ViewPagerFragment.FragmentData(source);
    }

    @Override
    @NonNull
    public ViewPagerFragment.FragmentData[] newArray(int size) {
        return new ViewPagerFragment.FragmentData[size];
    }
}
