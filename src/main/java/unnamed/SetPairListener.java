/*
 * Second step of bolus delay entry: stores the delay this listener was built with and the picked
 * percentage on the entry, then refreshes the editor's bolus delay view.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.DiaryEntry;

class SetPairListener implements DialogInterface.OnClickListener
{
    final EditDiaryEntryFragment owner;
    final DiaryEntry entry;
    final int value;
    final String[] values;

    SetPairListener( final EditDiaryEntryFragment owner, final DiaryEntry entry, final int value, final String[] values )
    {
        this.owner = owner;
        this.entry = entry;
        this.value = value;
        this.values = values;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        entry.setPumpDelay( Integer.valueOf( value ) );
        // Picked values are scaled by ten, e.g. an item value of 5 is stored as 50.
        entry.setPumpDelayedPercentage( Integer.valueOf( NumberParser.parseInt( values[ which ], 0 ) * 10 ) );
        owner.updateBolusDelayView( entry );
    }
}
