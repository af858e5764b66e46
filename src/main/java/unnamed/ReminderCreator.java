/*
 * Parcelable creator for Reminder: each parcel becomes a Reminder through its Parcel constructor.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.Reminder;

/**
 * Creates reminder objects from parcels.
 */
public final class ReminderCreator implements Parcelable.Creator<Reminder> {

    @Override
    public Reminder createFromParcel(@NonNull Parcel source) {
        return new Reminder(source);
    }

    @Override
    @NonNull
    public Reminder[] newArray(int size) {
        // Every slot of the new array starts out null.
        return new Reminder[size];
    }
}
