/*
 * Rebuilds TextViewData objects by passing the parcel to the TextViewData parcel constructor, and
 * exposes typed helpers behind the untyped createFromParcel and newArray callbacks.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.dynamiclayout.TextViewData;

/**
 * Generates instances from a {@link Parcel}.
 */
public final class TextViewDataCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(@NonNull Parcel source) {
        return readTextViewData(source);
    }

    public TextViewData readTextViewData(@NonNull Parcel source) {
        return new TextViewData(source);
    }

    @Override
    @NonNull
    public Object[] newArray(int size) {
        return newTextViewArray(size);
    }

    @NonNull
    public TextViewData[] newTextViewArray(int size) {
        // Slots start as null, and the array is typed so that it holds only TextViewData.
        return new TextViewData[size];
    }
}
