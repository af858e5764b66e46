/*
 * Stores a guess value for a diary entry through a content provider and reads it back next to that
 * entry's blood sugar. insertGuess writes a row keyed by the diary entry id to contentUri.
 * findGuess queries joinedContentUri with joinProjection, which pairs each guess with the diary
 * row's bloodsugar column, and returns both in a GuessResult. joinClause and the projections
 * describe the join and the column order that the read relies on.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.DiaryProvider;

public final
class BloodsugarGuesses {
    /**
     * Joins guess rows to diary rows on the diary entry id; the middle piece, placed between the
     * two table names, comes from DiaryProvider.
     */
    public static final String joinClause =
            "bloodsugar_guesses"
            + DiaryProvider.decodedString
            + "diary ON (diary._id=bloodsugar_guesses.diary_entry_id)";

    public static final String[] guessProjection = {
            "diary_entry_id", "guess"
    };

    /**
     * Column order matters: findGuess reads index 1 as the guess and index 2 as the blood sugar.
     */
    public static final String[] joinProjection = {
            "bloodsugar_guesses.diary_entry_id",
            "bloodsugar_guesses.guess",
            "diary.bloodsugar"
    };

    public static final Uri contentUri = Uri.parse(
            "content://com.example.diabetescoach.free.diary_provider/bloodsugar_guesses");

    public static final Uri joinedContentUri = Uri.parse(
            "content://com.example.diabetescoach.free.diary_provider/bloodsugar_guesses_with_diary_entry");

    @Nullable
    public static
    Uri insertGuess(@NonNull Context context, long diaryEntryId, int guess) {
        // Capacity 2 matches the two columns put below.
        ContentValues values = new ContentValues(2);
        values.put("diary_entry_id", diaryEntryId);
        values.put("guess", guess);
        // ContentResolver.insert returns the new row's Uri and may return null, hence the
        // @Nullable result.
        return context.getContentResolver().insert(contentUri, values);
    }

    @Nullable
    public static
    GuessResult findGuess(@NonNull Context context, long diaryEntryId) {
        GuessResult result = null;
        // The entry id goes in as a bound selection argument. No sort order is given, so when one
        // entry has several guesses the first row the provider returns is used.
        Cursor cursor = context.getContentResolver().query(
                joinedContentUri,
                joinProjection,
                "bloodsugar_guesses.diary_entry_id=?",
                new String[] { Long.toString(diaryEntryId) },
                null);
        // query may return null; then result stays null, the same as when no row matches.
        if (cursor != null) {
            if (cursor.moveToFirst())
                result = new GuessResult(cursor.getInt(1), cursor.getInt(2));
            cursor.close();
        }
        return result;
    }
}
