package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import it.unimi.dsi.fastutil.longs.LongArraySet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for diary entry changes.
 */
public abstract class DiaryOperation {
    public int getChangeType() {
        return changeType;
    }

    public long getChangeTime() {
        return changeTime;
    }


    @NonNull
    final Context context;



    /**
     * The type of change.
     * 0 for an added, 1 for an edited or 2 for a deleted entry.
     */
    final int changeType;

    /**
     * An estimate of when the change was performed.
     * It is used for ordering concurring changes.
     */
    final long changeTime;



    // *****************************  CONSTRUCTION  ****************************


    /**
     * Constructs a change.
     * @param context an Android context
     * @param changeType 0 for an added, 1 for an edited or 2 for a deleted entry
     * @param changeTime the time of the change, a timestamp in milliseconds such as {@link System#currentTimeMillis} provides
     */
    public DiaryOperation(@NonNull Context context, int changeType, long changeTime) {
        this.context = context;
        this.changeType = changeType;
        this.changeTime = changeTime;

    }



    // ***************************  CHANGE RESOLUTION  **************************


    /**
     * A conflict has been found between a local and remote change.
     * Calculate the resulting changes to be performed.
     * @param context an Android context
     * @param conflictResolution how conflicts should be resolved
     * @param localChange the local change
     * @param remoteChange the remote change
     * @return a pair of resulting changes, or <code>null</code> if nothing needs to be done
     * @throws SyncException if the conflict could not be resolved or the change type is unknown
     */
    @Nullable
    public static ChangePair resolve(@NonNull Context context, @NonNull ConflictResolution2 conflictResolution, @NonNull DiaryOperation localChange, @NonNull DiaryOperation remoteChange) throws SyncException {
        long now = System.currentTimeMillis();
        switch (localChange.changeType) {
            case 0:
                return DiaryEntryAddOperation.resolveConflict(conflictResolution, (DiaryEntryAddOperation) localChange, remoteChange, now);
            case 1:
                return DiaryEntryEditOperation.resolveEdit(context, conflictResolution, (DiaryEntryEditOperation) localChange, remoteChange, now);
            case 2:
                return DiaryEntryDeleteOperation.resolveDelete(conflictResolution, (DiaryEntryDeleteOperation) localChange, remoteChange, now);
        }
        throw new SyncException(SyncErrorType.INVALID_FILE_FORMAT, "Unexpected change type: " + localChange.changeType, "Unexpected change type: " + localChange.changeType);
    }



    // *****************************  CHANGE LOADING  ****************************


    @Nullable
    public static LongSet getChangedIds(@NonNull Context context, long minTime) {
        final LongSet changedIds;

        // load all entry ids whose change events are after minTime

        Cursor c = context.getContentResolver().query(DiaryChangeLog.changesUri,
                DiaryChangeLog.entryTimeColumn,
                "change_time>?",
                new String[]{Long.toString(minTime)}, null);
        if (c != null) {
            changedIds = new LongArraySet();
            while (c.moveToNext()) {
                changedIds.add(c.getLong(0));
            }
            c.close();
        } else {
            changedIds = null;
        }
        return changedIds;
    }



    /**
     * Loads all diary entry changes of the application that are later than minChangeTime.
     * @param context the context
     * @param minChangeTime only changes are loaded that occured after this minChangeTime
     * @return a list containing all changes or <code>null</code> if there are no changes
     */
    @Nullable
    public static List<DiaryOperation> loadChanges(@NonNull Context context, long minChangeTime) {
        final LongSet changedEntries = getChangedIds(context, minChangeTime);
        final List<DiaryOperation> changes;


        if (changedEntries == null || changedEntries.isEmpty()) {
            // no changes at all

            changes = null;

        } else {
            // load all changes for each changed entry

            changes = new ArrayList<>(changedEntries.size());

            for (Long changedEntry : changedEntries) {
                if (changedEntry  != null) {
                    long entryId = changedEntry;
                    Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(DiaryChangeLog.changesUri, entryId), DiaryChangeLog.entryChangeColumns, null, null, null);
                    DiaryOperation change;
                    if (c != null) {
                        if (c.getCount() != 0 && c.moveToFirst()) {
                            if (entryId > 0) {
                                long minTime = c.getLong(1);
                                ChangeBuilder builder = new ChangeBuilder(minTime, entryId, 5);
                                int fieldId;
                                do {
                                    fieldId = c.getInt(2);
                                    builder.putValue(fieldId, DiaryValues.readCursorValue(context, c, 3, fieldId));
                                } while (c.moveToNext());
                                c.close();
                                change = builder.toOperation(context);
                                if (change != null) {
                                    changes.add(change);
                                }
                            } else {
                                c.close();
                            }
                        } else {
                            c.close();
                        }
                    }
                }
            }
        }

        return changes;
    }




    // *****************************  HELPER METHODS  ***************************

    public abstract void recordCount(@NonNull SyncResult resultInOut);

    public abstract boolean apply(@NonNull Context context, @NonNull DataProvider driveImageLoader, @Nullable SyncResult statistics);

    public abstract long getEntryId();
}
