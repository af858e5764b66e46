package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.DiaryEntry;

import java.util.Collection;

/**
 * Deletes a number of diary entries.
 */
public final class EntryDeleter {

    private EntryDeleter() {
    }

    /**
     * Deletes the diary entries with the given IDs (the change log records each one)
     * and updates their notifications.
     *
     * @return the number of deleted entries
     */
    public static int deleteEntries(@NonNull Context context, @Nullable Collection<Long> ids) {
        int deleted = 0;
        if (ids == null) {
            return deleted;
        }
        for (Long id : ids) {
            if (id == null) {
                continue;
            }
            DiaryEntry entry = DiaryEntry.getEntryById(context, id);
            if (entry != null && entry.delete(context)) {
                deleted++;
            }
            DiaryEntry2.updateNotification(context, id);
        }
        return deleted;
    }
}
