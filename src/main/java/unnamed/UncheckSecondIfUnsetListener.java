/*
 * Dialog button handler that unchecks the actions checkbox when the entry has no actions, null or
 * empty alike, so the box stays checked only when there is something to show.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.DiaryEntry;

class UncheckSecondIfUnsetListener implements DialogInterface.OnClickListener
{
    final EditDiaryEntryFragment owner;
    final DiaryEntry entry;

    UncheckSecondIfUnsetListener( final EditDiaryEntryFragment owner, final DiaryEntry entry )
    {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        if ( entry.getActions() == null || entry.getActions().isEmpty() ) {
            owner.viewHolder.useActions.setChecked( false );
        }
    }
}
