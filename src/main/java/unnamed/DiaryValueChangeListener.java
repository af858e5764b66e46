/*
 * Saves a weight entered in a preference to the diary. The new value must parse to a positive
 * number. If DiaryQueries finds no latest weight entry, a new entry is created now; otherwise the
 * entry at that latest time is updated. The summary is refreshed only after a save.
 */
package unnamed;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.activities.SettingsActivity;

import java.util.Date;

public final class DiaryValueChangeListener
    implements android.preference.Preference.OnPreferenceChangeListener
{

    public DiaryValueChangeListener(Context context1)
    {
        context = context1;
    }

    public boolean onPreferenceChange(Preference preference, Object obj)
    {
        boolean flag = false;
        // The lookup runs first, with the current time as the cutoff, even when the value is later
        // rejected.
        IdAmountPair idamountpair = DiaryQueries.getLatestWeightEntry(context, Diary.CONTENT_URI, System.currentTimeMillis());
        float f;
        if ((obj instanceof CharSequence))
        {
            CharSequence charsequence = (CharSequence)obj;
            if (TextUtils.isEmpty(charsequence))
            {
                return false;
            }
            // Text that doesn't parse becomes -1, which the positive check below rejects.
            f = NumberParser.parseFloat(charsequence, -1F);
        } else
        if ((obj instanceof Number))
        {
            f = ((Number)obj).floatValue();
        } else
        {
            return false;
        }
        // Returning false for zero, negative or unparsable values keeps the preference's old
        // value.
        if (f <= 0.0F)
        {
            return false;
        }
        long l;
        if (idamountpair == null)
        {
            l = System.currentTimeMillis();
            DiaryEntry.createWeightEntry(new Date(l), f).save(context, new DataProvider(context));
        } else
        {
            // An exactly equal weight is accepted without saving and without a summary update.
            if (idamountpair.amount == f)
            {
                return true;
            }
            l = idamountpair.time;
            // The entry is fetched by the latest entry's time, and the change is refused if no
            // entry exists there or it has no weight.
            DiaryEntry entry = Diary.findEntryByTime(context, l);
            if (entry == null || !entry.hasWeight())
            {
                return false;
            }
            entry.setWeight(Float.valueOf(f));
            entry.save(context, new DataProvider(context));
        }
        // For a new entry, l is its creation time; for an update, l is the existing entry's time.
        SettingsActivity.setWeightSummary(context, preference, new IdAmountPair(l, f));
        flag = true;
        return flag;
    }

    final Context context;
}
