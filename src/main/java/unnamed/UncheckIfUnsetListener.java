/*
 * Dialog button handler that unchecks the symptoms checkbox when the entry has no symptoms, null
 * or empty alike, so the box stays checked only when there is something to show.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.DiaryEntry;

class UncheckIfUnsetListener implements DialogInterface.OnClickListener
{
    final EditDiaryEntryFragment owner;
    final DiaryEntry entry;

    UncheckIfUnsetListener( final EditDiaryEntryFragment owner, final DiaryEntry entry )
    {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        if ( entry.getSymptoms() == null || entry.getSymptoms().isEmpty() ) {
            owner.viewHolder.useSymptoms.setChecked( false );
        }
    }
}
