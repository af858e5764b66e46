/*
 * Click handler that forwards any click on its view to the owning editor's actions picker dialog.
 */
package unnamed;

import android.view.View;

class PresetClickListener implements View.OnClickListener
{
    final EditDiaryEntryFragment owner;

    PresetClickListener( final EditDiaryEntryFragment owner )
    {
        this.owner = owner;
    }

    @Override
    public void onClick( final View v )
    {
        owner.showActionsPicker();
    }
}
