/*
 * Dialog button handler that checks the given compound button, so the toggle is only turned on
 * once the dialog's button is pressed.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.CompoundButton;

class CheckOnConfirmListener implements DialogInterface.OnClickListener
{
    final EditDiaryEntryFragment owner;
    final CompoundButton button;

    CheckOnConfirmListener( final EditDiaryEntryFragment owner, final CompoundButton button )
    {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        button.setChecked( true );
    }
}
