/*
 * First step of sports entry: picking an item in the sport type list opens the duration picker for
 * the type at that position.
 */
package unnamed;

import android.content.DialogInterface;

class ChoiceItemListener implements DialogInterface.OnClickListener
{
    final EditDiaryEntryFragment owner;
    final SportType[] choices;

    ChoiceItemListener( final EditDiaryEntryFragment owner, final SportType[] choices )
    {
        this.owner = owner;
        this.choices = choices;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        owner.showSportsDurationPicker( choices[ which ] );
    }
}
