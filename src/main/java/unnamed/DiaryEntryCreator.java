/*
 * Android Parcelable.Creator for DiaryEntry. createFromParcel rebuilds an entry through
 * DiaryEntry's Parcel constructor, and newArray allocates an empty array, each through a public
 * helper that can also be called directly.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.DiaryEntry;

public final
class DiaryEntryCreator implements Parcelable.Creator<DiaryEntry> {
    @Override
    public DiaryEntry createFromParcel(@NonNull Parcel source) {
        return createDiaryEntry(source);
    }

    @Override
    @NonNull
    public DiaryEntry[] newArray(int size) {
        return createDiaryEntryArray(size);
    }

    public DiaryEntry createDiaryEntry(@NonNull Parcel source) {
        // The order in which the Parcel is read is set by the DiaryEntry constructor and must
        // match how the entry was written.
        return new DiaryEntry(source);
    }

    @NonNull
    public DiaryEntry[] createDiaryEntryArray(int size) {
        // Each slot of the returned array starts as null.
        return new DiaryEntry[size];
    }
}
