/*
 * Parcelable creator for Reminder.CarbohydrateIntakeData: createFromParcel passes the parcel to
 * the type's parcel constructor, which reads the fields, and newArray returns an array of the
 * requested size filled with nulls.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.Reminder;

/**
 * Creates carbohydrate intake data objects from parcels.
 */
public final class CarbohydrateIntakeDataCreator implements Parcelable.Creator<Reminder.CarbohydrateIntakeData> {

    @Override
    public Reminder.CarbohydrateIntakeData createFromParcel(@NonNull Parcel source) {
        return new Reminder.CarbohydrateIntakeData(source);
    }

    @Override
    @NonNull
    public Reminder.CarbohydrateIntakeData[] newArray(int size) {
        return new Reminder.CarbohydrateIntakeData[size];
    }
}
