/*
 * Parcelable creator for CardResults. It rebuilds one instance from a Parcel through the class's
 * Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.dynamiclayout.CardResults;

public final class CardResultsCreator implements Parcelable.Creator {
    public CardResultsCreator() {
    }

    /**
     * The untyped Creator methods hand off to the typed ones below.
     */
    public Object createFromParcel(@NonNull Parcel source) {
        return this.createCardResults(source);
    }

    @NonNull
    public Object[] newArray(int size) {
        return this.newCardResultsArray(size);
    }

    public CardResults createCardResults(@NonNull Parcel source) {
        return new CardResults(source);
    }

    @NonNull
    public CardResults[] newCardResultsArray(int size) {
        // Each slot of the new array is null until it is filled.
        return new CardResults[size];
    }
}
