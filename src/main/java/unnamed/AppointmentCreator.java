/*
 * Rebuilds BasisRate-independent Appointment objects from a Parcel for Android's Parcelable
 * machinery. createFromParcel delegates to createAppointment, which calls the Parcel-reading
 * Appointment constructor, and newArray delegates to createAppointmentArray for a plain array
 * allocation.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bralatia.diabetescoach.DiaryProvider;

public final
class AppointmentCreator implements Parcelable.Creator<DiaryProvider.Diary.Appointment> {
    @Override
    public DiaryProvider.Diary.Appointment createFromParcel(@NonNull Parcel source) {
        return createAppointment(source);
    }

    @Override
    @NonNull
    public DiaryProvider.Diary.Appointment[] newArray(int size) {
        return createAppointmentArray(size);
    }

    public DiaryProvider.Diary.Appointment createAppointment(@NonNull Parcel source) {
        // The Parcel must be positioned where an Appointment was written; the order in which its
        // values are read is set by the Appointment constructor.
        return new DiaryProvider.Diary.Appointment(source);
    }

    @NonNull
    public DiaryProvider.Diary.Appointment[] createAppointmentArray(int size) {
        // Each slot of the returned array starts as null.
        return new DiaryProvider.Diary.Appointment[size];
    }
}
