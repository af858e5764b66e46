/*
 * Collects the field changes for one diary entry, keyed by field index, and turns them into an
 * add, edit or delete operation. Values arrive through putValue, either one at a time or in bulk
 * from a DiaryEntry via putChangedValues and putEntryValues. markChangedFields instead stores
 * NULL_VALUE markers for the fields an entry has. putValue also copies the food, basis-rate,
 * appointment and amount values into their own fields, and turns indexes 40 and 41 into the add
 * and delete flags. toOperation chooses the operation from the markers, flags and stored values,
 * building a DiaryEntry from the values when Diary.findEntryByTime finds none for entryId.
 */
package unnamed;

import static unnamed.DiaryEntryEditOperation.NULL_VALUE;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.diabetes.Action;

import java.util.Date;
import java.util.List;

/**
 * A helper class holding information about a change operation to an entry.
 */
public class ChangeBuilder {
    /**
     * The time of the change.
     */
    final long time;
    /**
     * The time of the entry which the change edits, adds or deletes.
     */
    final long entryId;
    /**
     * The values stored in the change, keyed by field index.
     */
    @NonNull
    private final SparseArray<Object> values;
    /**
     * Whether the change adds the entry.
     */
    boolean addLocal = false;
    /**
     * Whether the change deletes the entry.
     */
    boolean deleteLocal = false;

    /**
     * Appointment time copied from field 38 by putValue; -1 means none, and toOperation passes it
     * to the add operation.
     */
    long appointmentTime = -1L;
    /**
     * Rates parsed by BasisRate.parseRates from the string stored at field 37; null until that
     * field is put.
     */
    @Nullable
    float[] basisRates = null;
    /**
     * Food list copied from field 36; null until that field is put.
     */
    @Nullable
    List<FoodAmount> foods = null;
    /**
     * Amount copied from field 39: -1 before any put, 0 after a non-Short value such as a marker,
     * otherwise the stored short widened to int.
     */
    int amount = -1;


    /**
     * Constructs a new ChangeBuilder.
     * @param time the time of the change event, a timestamp in milliseconds
     * @param entryId the id of the entry upon which the change operates, i.e. the entry time
     * @param changeCount a hint about how many changes are expected to be contained in the change event
     */
    public ChangeBuilder(long time, long entryId, int changeCount) {
        this.time = time;
        this.entryId = entryId;
        // changeCount only sets the initial capacity; the array grows past it as more fields are
        // put.
        this.values = new SparseArray<>(changeCount);
    }

    // modification helpers


    public ChangeBuilder markChanges(@NonNull Context context, @NonNull DiaryEntry entry) {
        // Passes the entry's appointment id as appointmentTime and its basis rate id as amount, so
        // those markers depend on the id being at least 0 and above 0 respectively.
        return markChangedFields(entry, entry.getFoodAmounts(context), entry.getBasisRateValues(context), entry.getAppointmentId(context), entry.getBasisRateId(context));
    }

    /**
     * Marks every field present in the given entry and extra values with {@link DiaryEntryEditOperation#NULL_VALUE}.
     */
    public ChangeBuilder markChangedFields(@NonNull DiaryEntry entry, @Nullable List<FoodAmount> foods, @Nullable float[] basisRates, long appointmentTime, int amount) {
        // Each present field gets a marker at its index, and fields spanning several columns mark
        // all of them: sports (20, 21), blood pressure (24, 25), pump temp rate (27 to 29) and
        // pump delay (33, 34). Fields the entry lacks are left untouched, so earlier values at
        // those indexes stay.
        if (entry.hasBloodSugar()) {
            putValue(5, NULL_VALUE);
        }
        if (entry.hasMeasureTag()) {
            putValue(6, NULL_VALUE);
        }
        if (entry.hasKetones()) {
            putValue(7, NULL_VALUE);
        }
        if (entry.hasBolus()) {
            putValue(8, NULL_VALUE);
        }
        if (entry.hasBolusType()) {
            putValue(9, NULL_VALUE);
        }
        if (entry.hasCorrection()) {
            putValue(10, NULL_VALUE);
        }
        if (entry.hasCorrectionType()) {
            putValue(11, NULL_VALUE);
        }
        if (entry.hasBasal()) {
            putValue(12, NULL_VALUE);
        }
        if (entry.hasBasalType()) {
            putValue(13, NULL_VALUE);
        }
        if (entry.hasPumpBolus()) {
            putValue(14, NULL_VALUE);
        }
        if (entry.hasPumpCorrection()) {
            putValue(15, NULL_VALUE);
        }
        if (entry.hasPumpInsulinType()) {
            putValue(16, NULL_VALUE);
        }
        if (entry.hasHighGiCarbs()) {
            putValue(17, NULL_VALUE);
        }
        if (entry.hasMediumGiCarbs()) {
            putValue(18, NULL_VALUE);
        }
        if (entry.hasLowGiCarbs()) {
            putValue(19, NULL_VALUE);
        }
        if (entry.hasSports()) {
            putValue(20, NULL_VALUE);
            putValue(21, NULL_VALUE);
        }
        if (entry.hasSymptoms()) {
            putValue(22, NULL_VALUE);
        }
        if (entry.hasWeight()) {
            putValue(23, NULL_VALUE);
        }
        // Pulse sits at index 26, after the blood pressure indexes 24 and 25, so these checks do
        // not follow index order; SparseArray keeps keys sorted regardless.
        if (entry.hasPulse()) {
            putValue(26, NULL_VALUE);
        }
        if (entry.hasBloodPressure()) {
            putValue(24, NULL_VALUE);
            putValue(25, NULL_VALUE);
        }
        if (entry.hasPumpTempRate()) {
            putValue(27, NULL_VALUE);
            putValue(28, NULL_VALUE);
            putValue(29, NULL_VALUE);
        }
        if (entry.hasActions()) {
            putValue(30, NULL_VALUE);
        }
        if (entry.hasMedications()) {
            putValue(31, NULL_VALUE);
        }
        if (entry.hasComment()) {
            putValue(32, NULL_VALUE);
        }
        if (entry.hasPumpDelay()) {
            putValue(33, NULL_VALUE);
            putValue(34, NULL_VALUE);
        }
        // The extra values use sentinels: null foods or rates, a negative appointmentTime, or an
        // amount of 0 or less skip their marker. For example, amount 0 marks nothing while amount
        // 3 marks index 39.
        if (foods != null) {
            putValue(36, NULL_VALUE);
        }
        if (basisRates != null) {
            putValue(37, NULL_VALUE);
        }
        if (appointmentTime >= 0) {
            putValue(38, NULL_VALUE);
        }
        if (amount > 0) {
            putValue(39, NULL_VALUE);
        }
        return this;
    }

    /**
     * Adds all field values present in the given entry, together with its foods, basis rates,
     * appointment time and amount, to this builder's field values.
     */
    public ChangeBuilder putEntryValues(@NonNull Context context, @NonNull DiaryEntry entry) {
        // Uses the same getter mapping as markChanges, so the values land at the indexes
        // markChanges would mark.
        return putChangedValues(context, entry, entry.getFoodAmounts(context), entry.getBasisRateValues(context), entry.getAppointmentId(context), entry.getBasisRateId(context));
    }


    /**
     * Adds the values of the given entry's present fields and the given extra values to this builder's field values.
     */
    public ChangeBuilder putChangedValues(@NonNull Context context, @NonNull DiaryEntry entry, @Nullable List<FoodAmount> foods, @Nullable float[] basisRates, long appointmentTime, int amount) {
        // Values are narrowed to the width their index stores: measure tag and temp-rate kind as
        // byte; carbs, durations, pulse and pressures as short. A value outside that range wraps,
        // so 40000 carbs would be stored as the short -25536.
        if (entry.hasBloodSugar()) {
            putValue(5, entry.getBloodSugarShort());
        }
        if (entry.hasMeasureTag()) {
            putValue(6, (byte) entry.getMeasureTag());
        }
        if (entry.hasKetones()) {
            putValue(7, entry.getKetones());
        }
        if (entry.hasBolus()) {
            putValue(8, entry.getBolus());
        }
        if (entry.hasBolusType()) {
            putValue(9, entry.getBolusTypeId());
        }
        if (entry.hasCorrection()) {
            putValue(10, entry.getCorrection());
        }
        if (entry.hasCorrectionType()) {
            putValue(11, entry.getCorrectionTypeId());
        }
        if (entry.hasBasal()) {
            putValue(12, entry.getBasal());
        }
        if (entry.hasBasalType()) {
            putValue(13, entry.getBasalTypeId());
        }
        if (entry.hasPumpBolus()) {
            putValue(14, entry.getPumpBolus());
        }
        if (entry.hasPumpCorrection()) {
            putValue(15, entry.getPumpCorrection());
        }
        if (entry.hasPumpInsulinType()) {
            putValue(16, entry.getPumpBolusTypeId());
        }
        if (entry.hasHighGiCarbs()) {
            putValue(17, (short) entry.getCarbsHighGi());
        }
        if (entry.hasMediumGiCarbs()) {
            putValue(18, (short) entry.getCarbsMediumGi());
        }
        if (entry.hasLowGiCarbs()) {
            putValue(19, (short) entry.getCarbsLowGi());
        }
        if (entry.hasSports()) {
            putValue(20, entry.getSportsName());
            putValue(21, (short) entry.getSportsDuration());
        }
        if (entry.hasSymptoms()) {
            // Symptoms, actions and medications are each packed into a single stored value by
            // their own joinNames or toBytes helper.
            putValue(22, Symptom.joinNames(entry.getSymptoms()));
        }
        if (entry.hasWeight()) {
            putValue(23, entry.getWeight());
        }
        if (entry.hasPulse()) {
            putValue(26, (short) entry.getPulse());
        }
        if (entry.hasBloodPressure()) {
            putValue(24, (short) entry.getBloodPressureSys());
            putValue(25, (short) entry.getBloodPressureDia());
        }
        if (entry.hasPumpTempRate()) {
            putValue(27, (byte) entry.getPumpTempRateKindOrZero());
            putValue(28, (short) entry.getPumpTempRateMinutes());
            putValue(29, entry.getPumpTempRateThousandths());
        }
        if (entry.hasActions()) {
            putValue(30, Action.joinNames(entry.getActions()));
        }
        if (entry.hasMedications()) {
            putValue(31, Medicament.toBytes(entry.getMedications()));
        }
        if (entry.hasComment()) {
            putValue(32, entry.getComment());
        }
        if (entry.hasPumpDelay()) {
            putValue(33, (short) entry.getPumpDelay());
            putValue(34, entry.getPumpDelayedPercentage());
        }
        if (foods != null) {
            putValue(36, foods);
        }
        if (basisRates != null) {
            // Rates are stored serialized, and putValue parses them back into basisRates, so the
            // field and the stored value stay in step.
            putValue(37, BasisRate.serializeHourly(basisRates));
        }
        if (appointmentTime >= 0) {
            // The value is boxed as Long, which the index-38 branch of putValue needs in order to
            // copy it; any other type would reset appointmentTime to -1.
            putValue(38, appointmentTime);
        }
        if (amount > 0) {
            // Stored as a short so the index-39 branch of putValue copies it; an int would still
            // be stored but would leave amount at 0.
            putValue(39, (short) amount);
        }
        return this;
    }




    /**
     * Indexes 40 and 41 set the add and delete flags and are never stored; a non-Boolean value
     * there is ignored and leaves the flag as it was. Every other index is stored, with null
     * replaced by NULL_VALUE, so a stored key always maps to a non-null value.
     */
    public ChangeBuilder putValue(int fieldIndex, @Nullable Object value) {
        switch (fieldIndex) {
            case 40: // adds the entry
                if (value instanceof Boolean) {
                    this.addLocal = (Boolean) value;
                }
                break;
            case 41: // deletes the entry
                if (value instanceof Boolean) {
                    this.deleteLocal = (Boolean) value;
                }
                break;
            default:
                // A later put to the same index replaces the earlier value, so a marker followed
                // by a real value ends with the real value.
                this.values.put(fieldIndex, value == null ? NULL_VALUE : value);
                // This switch sees the original value, not the substituted marker, so a null at 38
                // gives -1 and a null at 39 gives 0.
                switch (fieldIndex) {
                    case 38: // appointment time
                        appointmentTime = (value instanceof Long) ? (Long) value : -1;
                        break;
                    case 36: // foods
                        //noinspection unchecked
                        foods = (List<FoodAmount>) value;
                        break;
                    case 37: // basis rates
                        basisRates = BasisRate.parseRates((String) value);
                        break;
                    case 39: // amount
                        amount = (value instanceof Short) ? (int) (Short) value : 0;
                        break;
                }
                break;
        }
        return this;
    }

    /**
     * @return <code>true</code> if this ChangeBuilder contains any changes, <code>false</code> if it is empty
     */
    public boolean hasChanges() {
        // The add and delete flags count as changes even when no field value was stored.
        return values.size() > 0 || addLocal || deleteLocal;
    }

    boolean hasValue(int fieldIndex) {
        // Because putValue stores null as NULL_VALUE, a field put with null or as a marker still
        // reports true; only indexes never put return false.
        return values.get(fieldIndex) != null;
    }

    boolean hasOnlyMarkers() {
        SparseArray<Object> vs = this.values;
        final int count = vs.size();
        // Starts false so an empty array returns false. The result is true only when at least one
        // value exists and every value is the marker: {5: marker, 6: marker} gives true, {5:
        // marker, 8: 2.5f} gives false.
        boolean allMarkers = false;
        Object v;
        for (int i = 0; i < count; ++i) {
            v = vs.valueAt(i);
            if (v != NULL_VALUE) {
                allMarkers = false;
                break;
            } else {
                allMarkers = true;
            }
        }
        return allMarkers;
    }


    private DiaryEntry loadOrBuildEntry(@NonNull Context context) {
        // An entry already stored under entryId is used as-is, ignoring the values in this
        // builder.
        DiaryEntry e = Diary.findEntryByTime(context, this.entryId);
        return e == null ? buildEntry() : e;
    }

    private DiaryEntry buildEntry() {
        // The new entry takes the change time, not entryId, as its date.
        DiaryEntry e = new DiaryEntry(new Date(this.time));
        SparseArray<Object> vs = this.values;
        final int count = vs.size();
        Object v;
        for (int i = 0; i < count; ++i) {
            v = vs.valueAt(i);
            // Markers are skipped so the built entry holds only fields with real values; keys come
            // in ascending order because SparseArray keeps them sorted.
            if (v != NULL_VALUE) {
                e.setFieldValue(vs.keyAt(i), v);
            }
        }
        return e;
    }


    /**
     * Tries to convert this ChangeBuilder into a {@link DiaryOperation}, which can be applied to the diary.
     * @param context the Android context
     * @return an {@link DiaryOperation} instance or <code>null</code> if the ChangeBuilder is empty
     */
    @Nullable
    public DiaryOperation toOperation(@NonNull Context context) {
        DiaryOperation change;
        // The order of checks decides the result. Only markers gives a delete even if addLocal is
        // set; add wins over delete when both flags are set; no values and neither flag gives
        // null.
        if (hasOnlyMarkers()) {
            change = new DiaryEntryDeleteOperation(context, this.time, this.entryId);
        } else if (addLocal) {
            // The add operation receives the copied foods, basisRates, appointmentTime and amount,
            // which stay null or -1 when those fields were never put.
            change = new DiaryEntryAddOperation(context, this.time, loadOrBuildEntry(context), foods, basisRates, appointmentTime, amount);
        } else if (deleteLocal) {
            change = new DiaryEntryDeleteOperation(context, this.time, this.entryId);
        } else if (values.size() == 0) {
            change = null;
        } else {
            // Reached only with at least one non-marker value and neither flag set, so the edit
            // carries the whole field map, markers included.
            change = new DiaryEntryEditOperation(context, this.time, this.entryId, this.values);
        }
        return change;
    }


}
