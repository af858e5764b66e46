/*
 * Describes adding a whole diary entry, with its foods, hourly basis rates, appointment time and
 * amount, as one sync operation. apply saves the entry together with those extras and counts a
 * local addition. toEditOperation re-expresses the same data as an edit through ChangeBuilder, and
 * resolveConflict rejects any remote change to the same entry.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.DiaryEntry;

import java.util.List;

public class DiaryEntryAddOperation extends DiaryOperation {
    @Nullable
    final DiaryEntry entry;
    @Nullable
    final List<FoodAmount> foods;
    @Nullable
    final float[] basisRates;
    final long appointmentTime;
    final int amount;

    public DiaryEntryAddOperation(@NonNull Context context, long changeTime, @Nullable DiaryEntry entry, @Nullable List<FoodAmount> foods, @Nullable float[] basisRates, long appointmentTime, int amount) {
        // Change type 0 is the code the conflict resolvers treat as an addition.
        super(context, 0, changeTime);
        this.entry = entry;
        this.foods = foods;
        this.basisRates = basisRates;
        this.appointmentTime = appointmentTime;
        this.amount = amount;
    }



    @Nullable
    static ChangePair resolveConflict(@NonNull ConflictResolution2 cr, @NonNull DiaryEntryAddOperation addOp, @NonNull DiaryOperation remoteOp, long lowerBound) throws SyncException {
        // Every remote change type ends in a SyncException naming the conflict, and unknown types
        // are reported as an invalid file format, so this never returns a pair.
        switch (remoteOp.changeType) {
            case 0:
                // conflict: same entry created locally and remotely
                throw new SyncException(SyncErrorType.LOCALLY_ADDED_WHILE_EXTERNALLY_ADDED);
            case 1:
                // conflict: local creation while remote edit
                throw new SyncException(SyncErrorType.LOCALLY_ADDED_WHILE_EXTERNALLY_EDITED);
            case 2:
                // conflict: local creation while remote deletion
                throw new SyncException(SyncErrorType.LOCALLY_ADDED_WHILE_EXTERNALLY_DELETED);
            default:
                throw new SyncException(SyncErrorType.INVALID_FILE_FORMAT, "Unexpected change type: " + remoteOp.changeType, "Unexpected change type: " + remoteOp.changeType);
        }
    }


    @Nullable
    public DiaryEntry getEntry() {
        return entry;
    }

    @Nullable
    public List<FoodAmount> getFoods() {
        return foods;
    }

    @Nullable
    public float[] getBasisRates() {
        return basisRates;
    }

    public long getAppointmentTime() {
        return appointmentTime;
    }

    public int getAmount() {
        return amount;
    }


    @Nullable
    public DiaryEntryEditOperation toEditOperation(@NonNull Context context) {
        if (entry != null) {
            // Uses the entry's row id as the entry id and 10 as a capacity hint. putChangedValues
            // stores real values, so the result is usually an edit. Null comes back when the entry
            // is null, when no field is present, or when every stored value is a null marker and
            // toOperation builds a delete instead.
            DiaryOperation o = new ChangeBuilder(this.changeTime, entry.getRowId(), 10)
                    .putChangedValues(context, entry, foods, basisRates, appointmentTime, amount)
                    .toOperation(context);
            if (o instanceof DiaryEntryEditOperation) {
                return (DiaryEntryEditOperation) o;
            }
        }
        return null;
    }


    @Override
    public long getEntryId() {
        // -1 stands for no entry.
        return entry == null ? -1 : entry.getRowId();
    }

    public int getFoodCount() {
        return foods == null ? 0 : foods.size();
    }


    @Override
    public void recordCount(@NonNull SyncResult result) {
        ++result.externalAdded;
    }

    @Override
    public boolean apply(@NonNull Context context, @NonNull DataProvider driveImageLoader, @Nullable SyncResult statistics) {
        // With no entry nothing is saved, no statistic is counted and false is returned.
        boolean applied = false;
        if (entry != null) {
            entry.saveWithAppointmentAndRates(context, this.foods, this.appointmentTime, this.amount, this.basisRates, 0, driveImageLoader);
            if (statistics != null) {
                ++statistics.localAdded;
            }
            applied = true;
        }
        return applied;
    }


    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(128);
        str.append("DiaryEntryAddOperation { ");
        if (this.entry == null) {
            str.append("null");
        } else {
            str.append(this.entry.toString());
        }
        str.append(" }");
        return str.toString();
    }
}
