/*
 * Parcelable creator for ContentData. It rebuilds instances from a Parcel through the class's
 * Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.dynamiclayout.ContentData;

public final class ContentDataCreator implements Parcelable.Creator {
    public ContentDataCreator() {
    }

    /**
     * The untyped Creator methods delegate to these typed helpers.
     */
    public Object createFromParcel(@NonNull Parcel source) {
        return this.createContentData(source);
    }

    @NonNull
    public Object[] newArray(int size) {
        return this.newContentDataArray(size);
    }

    public ContentData createContentData(@NonNull Parcel source) {
        return new ContentData(source);
    }

    @NonNull
    public ContentData[] newContentDataArray(int size) {
        // The slots start out null.
        return new ContentData[size];
    }
}
