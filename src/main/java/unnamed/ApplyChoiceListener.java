/*
 * Final step of sports entry: picking a duration item stores the sport type this listener was
 * built with and the parsed duration on the diary entry, then asks the editor to show the sports
 * info.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.DiaryEntry;

class ApplyChoiceListener implements DialogInterface.OnClickListener
{
    final EditDiaryEntryFragment owner;
    final DiaryEntry entry;
    final SportType choice;
    final String[] values;

    ApplyChoiceListener( final EditDiaryEntryFragment owner, final DiaryEntry entry, final SportType choice, final String[] values )
    {
        this.owner = owner;
        this.entry = entry;
        this.choice = choice;
        this.values = values;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        entry.setSports( choice );
        // which indexes values, the duration strings in the same order as the dialog items.
        entry.setSportsDuration( NumberParser.parseInteger( values[ which ] ) );
        owner.postSportsInfo();
    }
}
