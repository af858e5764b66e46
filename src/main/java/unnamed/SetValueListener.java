/*
 * First step of bolus delay entry: parses the picked item's value, with 30 passed as fallback, and
 * opens the percentage picker with it.
 */
package unnamed;

import android.content.DialogInterface;

class SetValueListener implements DialogInterface.OnClickListener
{
    final EditDiaryEntryFragment owner;
    final String[] values;

    SetValueListener( final EditDiaryEntryFragment owner, final String[] values )
    {
        this.owner = owner;
        this.values = values;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        owner.showBolusDelayPercentagePicker( NumberParser.parseInt( values[ which ], 30 ) );
    }
}
