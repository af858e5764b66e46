/*
 * Click handler that forwards any click on its view to the owning editor fragment's sports picker
 * dialog.
 */
package unnamed;

import android.view.View;

class ActionClickListener implements View.OnClickListener
{
    final EditDiaryEntryFragment owner;

    ActionClickListener( final EditDiaryEntryFragment owner )
    {
        this.owner = owner;
    }

    @Override
    public void onClick( final View v )
    {
        owner.showSportsPicker();
    }
}
