/*
 * When its dialog closes, however it was closed, syncs the useAppointment checkbox with whether
 * the entry host holds an appointment; without a host the box is left as it is.
 */
package unnamed;

import android.content.DialogInterface;

class DismissSyncListener implements DialogInterface.OnDismissListener
{
    final EditDiaryEntryFragment owner;

    DismissSyncListener( final EditDiaryEntryFragment owner )
    {
        this.owner = owner;
    }

    @Override
    public void onDismiss( final DialogInterface dialog )
    {
        if ( owner.getEntryHost() != null ) {
            owner.viewHolder.useAppointment.setChecked( owner.getEntryHost().hasAppointment() );
        }
    }
}
