/*
 * Describes deleting the diary entry whose time equals entryId. apply removes matching rows
 * through the content resolver and counts local deletions. resolveDelete decides how a local
 * deletion meets a remote change to the same entry under the chosen conflict resolution.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.DiaryProvider.Diary;

import java.text.DateFormat;
import java.util.Date;

public class DiaryEntryDeleteOperation extends DiaryOperation {
    final long entryId;

    public DiaryEntryDeleteOperation(@NonNull Context context, long changeTime, long entryId) {
        // Change type 2 is the code the resolvers treat as a deletion.
        super(context, 2, changeTime);
        this.entryId = entryId;
    }


    @Nullable
    static ChangePair resolveDelete(@NonNull ConflictResolution2 cr, @NonNull DiaryEntryDeleteOperation deleteOp, @NonNull DiaryOperation remoteOp, long lowerBound) throws SyncException {
        // A remote addition always throws. A remote edit is settled by the resolution mode: the
        // delete is returned as the first change, the remote edit as the second, or null. A
        // matching remote delete or any other type gives null, meaning nothing to apply.
        switch (remoteOp.changeType) {
            case 0:
                // conflict: delete local while remote creation
                throw new SyncException(SyncErrorType.LOCALLY_DELETED_WHILE_EXTERNALLY_ADDED);
            case 1:
                // conflict: delete local while remote edit
                switch (cr) {
                    case OVERWRITE_EXTERNAL_ENTRIES:
                        return new ChangePair(deleteOp, null);
                    case OVERWRITE_OWN_ENTRIES:
                        return new ChangePair(null, remoteOp);
                    case MERGE_ENTRIES:
                        // the later change wins
                        return remoteOp.changeTime > deleteOp.changeTime ? new ChangePair(null, remoteOp) : new ChangePair(deleteOp, null);
                    case DO_NOTHING_ON_CONFLICT:
                        return null;
                }
                break;
            case 2:
                // same entry deleted locally and remotely
                return null;

        }
        return null;
    }


    @Override
    public long getEntryId() {
        return entryId;
    }

    @Override
    public void recordCount(@NonNull SyncResult resultInOut) {
        ++resultInOut.externalDeleted;
    }

    @Override
    public boolean apply(@NonNull Context context, @NonNull DataProvider driveImageLoader, @Nullable SyncResult statistics) {
        boolean changed;
        // Rows are matched on the time column, which holds the entry id. The result is true only
        // when at least one row was deleted, and only then is the statistic incremented.
        boolean deleted = 0 < context.getContentResolver().delete(Diary.CONTENT_URI,
                "time=?", new String[]{Long.toString(this.entryId)});
        changed = deleted;
        if (deleted && statistics != null) {
            ++statistics.localDeleted;
        }
        return changed;
    }


    @Override
    public String toString() {
        StringBuilder str = new StringBuilder(64);
        str.append("DiaryEntryDeleteOperation { ");
        DateFormat d = DateFormat.getDateTimeInstance();
        // The entry id is a millisecond time, so it is shown as a date and time in the default
        // locale.
        str.append(d.format(new Date(this.entryId)));
        str.append(" }");
        return str.toString();
    }
}
