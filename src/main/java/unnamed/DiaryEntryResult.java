/*
 * Bundles one diary entry with its optional foods, basis rate, appointment and short value, so
 * they can be written out together or described as text. applyTo passes every part to the entry's
 * save method, so nothing is written while the entry is null. The getters for rate values and
 * appointment time reduce those objects to a float array and a long, with null and -1 when absent.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary.Appointment;

import java.util.List;

public class DiaryEntryResult {
    @Nullable
    final DiaryEntry entry;
    @Nullable
    final List<FoodAmount> foods;
    @Nullable
    final BasisRate rate;
    @Nullable
    final Appointment appointment;
    final short extraShort;

    DiaryEntryResult(@Nullable DiaryEntry entry, @Nullable List<FoodAmount> foods, @Nullable BasisRate rate, @Nullable Appointment appointment, short extraShort) {
        this.entry = entry;
        this.foods = foods;
        this.rate = rate;
        this.appointment = appointment;
        this.extraShort = extraShort;
    }

    @Nullable
    public DiaryEntry getEntry() {
        return this.entry;
    }

    @Nullable
    public List<FoodAmount> getFoods() {
        return this.foods;
    }

    @Nullable
    public BasisRate getRate() {
        return this.rate;
    }

    /**
     * Null when no rate is attached, otherwise the rate's hourly values.
     */
    @Nullable
    public float[] getRateValues() {
        return this.rate == null ? null : this.rate.getHourlyRates();
    }

    @Nullable
    public Appointment getAppointment() {
        return this.appointment;
    }

    /**
     * -1 when no appointment is attached, otherwise the appointment's getDoctorId() value;
     * mergeEntryFields compares this against the local appointment id.
     */
    public long getAppointmentTime() {
        return this.appointment == null ? -1L : this.appointment.getDoctorId();
    }

    public short getExtraShort() {
        return this.extraShort;
    }

    public void applyTo(@NonNull Context context, @NonNull DataProvider writer) {
        if (this.entry != null) {
            this.entry.saveWithAppointmentAndRate(context, this.foods, this.appointment, this.extraShort, this.rate, 0, writer);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(64);
        result.append("DiaryEntryResult { ");
        // A result without an entry prints as "DiaryEntryResult { null }", even if other parts are
        // set.
        if (this.entry == null) {
            result.append("null");
        } else {
            result.append(this.entry.describeWithDetails(this.foods, this.rate, this.appointment, this.extraShort));
        }
        result.append(" }");
        return result.toString();
    }
}
