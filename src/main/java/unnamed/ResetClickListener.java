/*
 * Click handler that forwards any click on its view to the owning editor's appointment picker
 * dialog.
 */
package unnamed;

import android.view.View;

class ResetClickListener implements View.OnClickListener
{
    final EditDiaryEntryFragment owner;

    ResetClickListener( final EditDiaryEntryFragment owner )
    {
        this.owner = owner;
    }

    @Override
    public void onClick( final View v )
    {
        owner.showAppointmentPicker();
    }
}
