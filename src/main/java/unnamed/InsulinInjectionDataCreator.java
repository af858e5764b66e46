/*
 * Rebuilds Reminder.InsulinInjectionData from a parcel through its parcel constructor, so reminder
 * data can travel in intents or saved state; newArray lets Parcel read typed arrays of it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.Reminder;

/**
 * Creates insulin injection data objects from parcels.
 */
public final class InsulinInjectionDataCreator implements Parcelable.Creator<Reminder.InsulinInjectionData> {

    @Override
    public Reminder.InsulinInjectionData createFromParcel(@NonNull Parcel source) {
        return new Reminder.InsulinInjectionData(source);
    }

    @Override
    @NonNull
    public Reminder.InsulinInjectionData[] newArray(int size) {
        return new Reminder.InsulinInjectionData[size];
    }
}
