/*
 * Click handler that forwards any click on its view to the owning editor's symptoms picker dialog.
 */
package unnamed;

import android.view.View;

class OptionsClickListener implements View.OnClickListener
{
    final EditDiaryEntryFragment owner;

    OptionsClickListener( final EditDiaryEntryFragment owner )
    {
        this.owner = owner;
    }

    @Override
    public void onClick( final View v )
    {
        owner.showSymptomsPicker();
    }
}
