/*
 * Reconciles a local diary entry with an incoming DiaryEntryResult according to a
 * ConflictResolution2 choice. Overwriting external entries turns the local values into a
 * DiaryOperation that is queued in pendingOps. Overwriting own entries builds an operation from
 * the incoming values and applies it at once. Merging compares field by field: values the local
 * side keeps go into a queued operation, and values taken from the other side are saved locally.
 * Which side wins a merge depends on whether the local entry's created time is at or after the
 * diary's last change time, and counts are recorded in the SyncResult.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;

import java.util.Arrays;
import java.util.List;

public final class EntryConflictResolver {
    public static void resolveConflict(@NonNull Context context, @NonNull DataProvider writer, @NonNull ConflictResolution2 resolution, @NonNull DiaryCountItem diaryCount, @NonNull SyncResult result, @NonNull DiaryEntry own, @NonNull DiaryEntryResult other, @NonNull List<DiaryOperation> pendingOps) {
        DiaryEntry otherEntry = other.getEntry();
        // Nothing happens when the incoming result has no entry or it equals the local one.
        if ((otherEntry != null) && !otherEntry.equals(own)) {
            switch (resolution) {
                case OVERWRITE_EXTERNAL_ENTRIES:
                    // The builder takes the later of the two created times; here the incoming
                    // values are marked and the local entry's values are put, the reverse of
                    // OVERWRITE_OWN_ENTRIES.
                    ChangeBuilder changeBuilder = new ChangeBuilder(Math.max(own.getCreatedTime(), otherEntry.getCreatedTime()), otherEntry.getTimeMillis(), 10);
                    changeBuilder.markChangedFields(otherEntry, other.getFoods(), other.getRateValues(), other.getAppointmentTime(), other.getExtraShort());
                    changeBuilder.putEntryValues(context, own);
                    DiaryOperation toOverwrite = changeBuilder.toOperation(context);
                    // toOperation may return null, in which case nothing is queued or counted.
                    if (toOverwrite != null) {
                        pendingOps.add(toOverwrite);
                        toOverwrite.recordCount(result);
                        break;
                    }
                    break;
                case MERGE_ENTRIES:
                    // The diary's last change time is the cut-off that decides, per field, whether
                    // the local or incoming value wins.
                    MergeResult mergeResult = mergeEntries(context, diaryCount.getLastChange(), own, other);
                    if (mergeResult.newEntry != null) {
                        pendingOps.add(mergeResult.newEntry);
                        mergeResult.newEntry.recordCount(result);
                    }
                    // Only needsSave leads to a local save; a merge that is only modified has
                    // already queued its operation above.
                    if (mergeResult.needsSave || mergeResult.modified) {
                        if (mergeResult.needsSave) {
                            ++result.localModified;
                            // MergeResult parts not taken from the other side keep their defaults
                            // of null or -1 here.
                            own.saveWithAppointmentAndRates(context, mergeResult.foodAmounts, mergeResult.appointmentTime, mergeResult.extraShort, mergeResult.rateValues, 0, writer);
                            break;
                        }
                    } else if (mergeResult.newEntry == null) {
                        break;
                    }
                    break;
                case OVERWRITE_OWN_ENTRIES:
                    // Unlike the other two cases, this operation is applied through the writer
                    // immediately instead of being queued in pendingOps.
                    changeBuilder = new ChangeBuilder(Math.max(own.getCreatedTime(), otherEntry.getCreatedTime()), otherEntry.getTimeMillis(), 10);
                    changeBuilder.markChanges(context, own);
                    changeBuilder.putChangedValues(context, otherEntry, other.getFoods(), other.getRateValues(), other.getAppointmentTime(), other.getExtraShort());
                    DiaryOperation toApply = changeBuilder.toOperation(context);
                    if (toApply != null) {
                        toApply.apply(context, writer, result);
                    }
            }
        }
    }

    @NonNull
    public static MergeResult mergeEntries(@NonNull Context context, long ownCheckTime, @NonNull DiaryEntry own, @NonNull DiaryEntryResult other) {
        DiaryEntry otherEntry = other.getEntry();
        MergeResult mergeResult;
        if (otherEntry == null) {
            mergeResult = new MergeResult();
        } else {
            ChangeBuilder changeBuilder = new ChangeBuilder(own.getTimeMillis(), otherEntry.getTimeMillis(), 10);
            boolean needSave = false;
            for (int field : DiaryValues.VALID_TYPES) {
                // mergeField sits left of the ||, so it still runs for every field once needSave
                // is already true.
                if (mergeField(field, ownCheckTime, own, otherEntry, changeBuilder) || needSave) {
                    needSave = true;
                }
            }
            MergeResult mergeResult1 = new MergeResult();
            boolean doAlwaysSave = needSave;
            if (mergeEntryFields(context, ownCheckTime, own, other, changeBuilder, mergeResult1) || doAlwaysSave) {
                doAlwaysSave = true;
            }
            if (doAlwaysSave || changeBuilder.hasChanges()) {
                // Both sides move past the higher revision, e.g. own 4 and other 6 give 7.
                int newVersion = Math.max(own.getRevision(), otherEntry.getRevision()) + 1;
                own.setRevision(newVersion);
                // key 35 carries the new revision
                changeBuilder.putValue(35, newVersion);
                mergeResult1.modified = true;
                mergeResult1.newEntry = changeBuilder.toOperation(context);
                // Values put only into the builder mark the result as modified without a local
                // save; needsSave is set only when values came over from the other side.
                if (doAlwaysSave) {
                    mergeResult1.needsSave = true;
                }
            }
            mergeResult = mergeResult1;
        }
        return mergeResult;
    }

    /**
     * Applies the mergeField rule to four attachments, stored under keys 36 to 39: foods,
     * serialized hourly rate values, appointment id and the basis rate id as a short. Local values
     * that win are put into the builder; values that come over from the other side are stored in
     * mergeResult instead of on the entry, and the return value reports whether any came over.
     */
    private static boolean mergeEntryFields(@NonNull Context context, long ownCheckTime, @NonNull DiaryEntry own, @NonNull DiaryEntryResult other, @NonNull ChangeBuilder changeBuilder, @NonNull MergeResult mergeResult) {
        boolean needSave = false;
        List<FoodAmount> food = own.getFoodAmounts(context);
        if (food != null) {
            if (other.getFoods() != null) {
                // List.equals compares element by element in order, so the same foods in another
                // order count as different.
                if (!food.equals(other.getFoods())) {
                    if (own.getCreatedTime() >= ownCheckTime) {
                        changeBuilder.putValue(36, food);
                    } else {
                        mergeResult.foodAmounts = other.getFoods();
                        needSave = true;
                    }
                }
            } else {
                changeBuilder.putValue(36, food);
            }
        } else if (other.getFoods() != null) {
            mergeResult.foodAmounts = other.getFoods();
            needSave = true;
        }
        float[] rateValues = own.getBasisRateValues(context);
        if (rateValues != null) {
            if (other.getRate() != null) {
                // Arrays.equals compares the hourly values element by element.
                if (!Arrays.equals(rateValues, other.getRateValues())) {
                    if (own.getCreatedTime() >= ownCheckTime) {
                        changeBuilder.putValue(37, BasisRate.serializeHourly(rateValues));
                    } else {
                        mergeResult.rateValues = other.getRateValues();
                        needSave = true;
                    }
                }
            } else {
                changeBuilder.putValue(37, BasisRate.serializeHourly(rateValues));
            }
        } else if (other.getRate() != null) {
            mergeResult.rateValues = other.getRateValues();
            needSave = true;
        }
        long appointmentTime = own.getAppointmentId(context);
        // An appointment id of 0 counts as present; only negative ids mean none.
        if (appointmentTime >= 0) {
            if (other.getAppointment() != null) {
                if (appointmentTime != other.getAppointmentTime()) {
                    if (own.getCreatedTime() >= ownCheckTime) {
                        changeBuilder.putValue(38, appointmentTime);
                    } else {
                        mergeResult.appointmentTime = other.getAppointmentTime();
                        needSave = true;
                    }
                }
            } else {
                changeBuilder.putValue(38, appointmentTime);
            }
        } else if (other.getAppointment() != null) {
            mergeResult.appointmentTime = other.getAppointmentTime();
            needSave = true;
        }
        int extraShort = own.getBasisRateId(context);
        // Both sides count as having a basis rate id only when it is above 0, so 0 is treated like
        // absent.
        if (extraShort > 0) {
            if (other.getExtraShort() > 0) {
                if (extraShort != other.getExtraShort()) {
                    if (own.getCreatedTime() >= ownCheckTime) {
                        changeBuilder.putValue(39, (short) extraShort);
                    } else {
                        mergeResult.extraShort = other.getExtraShort();
                        needSave = true;
                    }
                }
            } else {
                changeBuilder.putValue(39, (short) extraShort);
            }
        } else if (other.getExtraShort() > 0) {
            mergeResult.extraShort = other.getExtraShort();
            needSave = true;
        }
        return needSave;
    }

    // The own value wins if the entry was changed at or after ownCheckTime, otherwise the other value is taken over.
    private static boolean mergeField(int id, long ownCheckTime, @NonNull DiaryEntry own, @NonNull DiaryEntry other, @NonNull ChangeBuilder changeBuilder) {
        boolean needSave = false;
        // A field set only locally is put into the builder so the other side receives it. A field
        // set only on the other side is copied into own and reported as needing a save. Equal
        // values change nothing.
        if (own.isFieldSet(id)) {
            if (other.isFieldSet(id)) {
                if (!DiaryValues.valuesEqual(id, own.getFieldValue(id), other.getFieldValue(id))) {
                    // With ownCheckTime 1000, a created time of 1000 keeps the local value, while
                    // 999 takes the other's.
                    if (own.getCreatedTime() >= ownCheckTime) {
                        changeBuilder.putValue(id, own.getFieldValue(id));
                    } else {
                        own.setFieldValue(id, other.getFieldValue(id));
                        needSave = true;
                    }
                }
            } else {
                changeBuilder.putValue(id, own.getFieldValue(id));
            }
        } else if (other.isFieldSet(id)) {
            own.setFieldValue(id, other.getFieldValue(id));
            needSave = true;
        }
        return needSave;
    }
}
