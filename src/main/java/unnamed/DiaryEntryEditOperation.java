/*
 * Carries a partial update of one diary entry as values keyed by field index, with NULL_VALUE
 * standing for a cleared field. apply writes the values into the stored entry found by time, or
 * creates the entry from them when none exists. In both cases it pulls indexes 36 to 39 out as
 * foods, basis rates, appointment and amount for the save call. resolveEdit splits a local and a
 * remote change to the same entry into two new operations built with ChangeBuilder.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.DiaryProvider.Diary.Appointment;

import java.util.List;

/**
 * A change operation.
 */
public class DiaryEntryEditOperation extends DiaryOperation {
    /**
     * Marker for values that are set to <code>null</code>.
     */
    public static final DriveSyncStub NULL_VALUE = new DriveSyncStub();


    /**
     * The entry id of the entry edited in this operation.
     */
    final long entryId;


    /**
     * Changed values. Keys are value indexes which are used to access and identify values.
     * Values which are <code>null</code> are stored as {@link #NULL_VALUE}.
     */
    @NonNull
    final SparseArray<Object> values;


    DiaryEntryEditOperation(@NonNull Context context, long changeTime, long entryId, @NonNull SparseArray<Object> values) {
        super(context, 1, changeTime);
        this.entryId = entryId;
        // The array is kept by reference; a ChangeBuilder passes its own array here, so later puts
        // on that builder show up in this operation.
        this.values = values;
    }



    // *****************************  GETTERS  **********************************


    @Override
    public long getEntryId() {
        return entryId;
    }

    @NonNull
    public SparseArray<Object> getValues() {
        return values;
    }



    @Override
    public void recordCount(@NonNull SyncResult resultInOut) {
        ++resultInOut.externalModified;
    }

    @Override
    public boolean apply(@NonNull Context context, @NonNull DataProvider driveImageLoader, @Nullable SyncResult statistics) {
        int count = this.values.size();
        boolean modified;
        // An empty value array leaves the diary untouched and returns false.
        if (count == 0) {
            // nothing to update
            modified = false;
        } else{
            DiaryEntry entry = Diary.findEntryByTime(context, this.entryId);
            if (entry == null) {
                // With no stored entry at this time, a new one is built keyed by entryId and
                // counted as a local addition rather than a modification.
                DiaryEntryBuilder eb = new DiaryEntryBuilder(this.entryId);
                int value;
                List<FoodAmount> foods = null;
                long appointmentTime = -1;
                int amount = 0;
                float[] basisRates = null;
                for (int i = 0; i < count; ++i) {
                    value = values.keyAt(i);
                    Object v = values.valueAt(i);
                    switch (value) {
                        case 36:
                            foods = v instanceof List ? (List<FoodAmount>)v : null;
                            break;
                        // The amount is read only when stored as an Integer, and the appointment
                        // time only when it is a non-negative Long; any other value falls back to
                        // 0 or -1.
                        case 39:
                            amount = v instanceof Integer ? (int) v : 0;
                            break;
                        case 38:
                            appointmentTime = v instanceof Long && ((long) v) >= 0 ? (long) v : -1;
                            break;
                        case 37:
                            // Basis rates need a non-empty string; an empty string or a NULL_VALUE
                            // marker leaves the rates null.
                            basisRates = v instanceof String && !TextUtils.isEmpty((String) v) ? BasisRate.parseRates((String) v) : null;
                            break;
                        default:
                            // All other indexes, markers included, go to the builder unchanged.
                            eb.setField(value, v);
                            break;
                    }
                }
                DiaryEntry e = eb.build();
                e.saveWithAppointmentAndRates(context, foods, appointmentTime, amount, basisRates, 0, driveImageLoader);
                if (statistics != null) {
                    ++statistics.localAdded;
                }
                modified = true;
            } else {
                int value;
                // update values of the existing entry
                List<FoodAmount> foods = null;
                Appointment appointment = null;
                BasisRate basisRate = null;
                int amount = 0;
                for (int i = 0; i < count; ++i) {
                    value = values.keyAt(i);
                    Object v = this.values.valueAt(i);
                    switch (value) {
                        case 36:
                            foods = v instanceof List ? (List<FoodAmount>)v : null;
                            break;
                        case 39:
                            amount = v instanceof Integer ? (int) v : 0;
                            break;
                        case 38:
                            // For a stored entry the appointment is created from its row id and
                            // the stored time; a negative or non-Long value gives no appointment.
                            appointment = v instanceof Long && ((long) v) >= 0 ? new Appointment(entry.getRowId(), (long) v) : null;
                            break;
                        case 37:
                            if (v instanceof String && !TextUtils.isEmpty((String) v)) {
                                float[] rates = BasisRate.parseRates((String)v);
                                // A string that parses to null also gives no basis rate.
                                basisRate = rates == null ? null : new BasisRate(entry, rates);
                            } else {
                                basisRate = null;
                            }
                            break;
                        default:
                            entry.setFieldValue(value, v);
                            break;
                    }
                }
                // The entry is saved once after all fields are set and counted as a modification,
                // so any non-empty value array makes apply return true.
                entry.saveWithAppointmentAndRate(context, foods, appointment, amount, basisRate, 0, driveImageLoader);
                if (statistics != null) {
                    ++statistics.localModified;
                }
                modified = true;
            }
        }
        return modified;
    }



    // ***************************  CHANGE RESOLUTION  **************************

    @Nullable
    static ChangePair resolveEdit(@NonNull Context context, @NonNull ConflictResolution2 cr, @NonNull DiaryEntryEditOperation editOp, @NonNull DiaryOperation remoteOp, long upperBound) throws SyncException {
        // A remote addition always throws, and unknown types give null. For a remote edit the two
        // value arrays are merged key by key into two builders stamped with upperBound:
        // externalBuilder collects values from editOp and localBuilder collects values from
        // remoteOp, and the pair returns them in that order. Keys held by only one side go to that
        // side's builder; shared keys follow the resolution mode.
        switch (remoteOp.changeType) {
            case 0:
                // conflict: remote create while local edit
                throw new SyncException(SyncErrorType.LOCALLY_EDITED_WHILE_EXTERNALLY_ADDED);
            case 1:
                // conflict: remote edit while local edit

                final int valuesCount = editOp.values.size();
                SparseArray<Object> externallyEditedValues = editOp.values;
                // remoteOp is cast to an edit operation, relying on change type 1 to mean an edit.
                SparseArray<Object> locallyEditedValues = ((DiaryEntryEditOperation) remoteOp).values;
                final int localizedValuesCount = locallyEditedValues.size();

                ChangeBuilder localBuilder = new ChangeBuilder(upperBound, editOp.entryId, valuesCount + localizedValuesCount);
                ChangeBuilder externalBuilder = new ChangeBuilder(upperBound, ((DiaryEntryEditOperation)remoteOp).entryId, valuesCount + localizedValuesCount);
                for (int i = 0; i < localizedValuesCount; ++i) {
                    int key = locallyEditedValues.keyAt(i);
                    Object localizedValue = locallyEditedValues.valueAt(i);
                    Object externalValue = externallyEditedValues.get(key);
                    // get returns null only for an absent key, so a NULL_VALUE set by editOp
                    // counts as a conflict.
                    if (externalValue == null) {
                        localBuilder.putValue(key, localizedValue);
                    } else {
                        switch (cr) {
                            case OVERWRITE_EXTERNAL_ENTRIES:
                                externalBuilder.putValue(key, externalValue);
                                break;
                            case OVERWRITE_OWN_ENTRIES:
                                localBuilder.putValue(key, localizedValue);
                                break;
                            case MERGE_ENTRIES:
                                // take latest
                                if (((DiaryEntryEditOperation)remoteOp).changeTime > editOp.changeTime) {
                                    localBuilder.putValue(key, localizedValue);
                                } else {
                                    externalBuilder.putValue(key, externalValue);
                                }
                                break;
                            case DO_NOTHING_ON_CONFLICT:
                                // One shared key under this mode abandons the whole resolution.
                                return null;
                        }
                    }
                }
                for (int i = 0; i < valuesCount; ++i) {
                    int key = externallyEditedValues.keyAt(i);
                    // put any remaining values
                    if (!localBuilder.hasValue(key) && !externalBuilder.hasValue(key)) {
                        externalBuilder.putValue(key, externallyEditedValues.valueAt(i));
                    }
                }
                // Either side comes out null when its builder received no values, or as a delete
                // when it received only markers.
                return new ChangePair(externalBuilder.toOperation(context), localBuilder.toOperation(context));
            case 2:
                // conflict: remote deletion while local edit
                switch (cr) {
                    case OVERWRITE_EXTERNAL_ENTRIES:
                        return new ChangePair(editOp, null);
                    case OVERWRITE_OWN_ENTRIES:
                        return new ChangePair(null, remoteOp);
                    case MERGE_ENTRIES:
                        // the later change wins
                        return remoteOp.changeTime > editOp.changeTime ? new ChangePair(null, remoteOp) : new ChangePair(editOp, null);
                    case DO_NOTHING_ON_CONFLICT:
                        return null;
                }
                break;
        }
        return null;
    }




    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(128);
        int count = this.values.size();
        str.append("DiaryEntryEditOperation { ").append(count).append(" changes: ");
        for (int i = 0; i < count; ++i) {
            if (i > 0) {
                str.append(", ");
            }
            // Each key is shown by its DiaryValues type name, followed by its stored value.
            str.append(DiaryValues.getTypeName(this.values.keyAt(i))).append(" => ").append(this.values.valueAt(i));
        }
        str.append(" }");
        return str.toString();
    }
}
