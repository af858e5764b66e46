/*
 * On confirming, clears the food list held by the entry host and empties the food text field, then
 * reports the field change to the editor when a view was supplied; without a host nothing is
 * cleared.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

class ClearEntryListener implements DialogInterface.OnClickListener
{
    final EditDiaryEntryFragment owner;
    final EntryForm binding;
    final View view;

    ClearEntryListener( final EditDiaryEntryFragment owner, final EntryForm binding, final View view )
    {
        this.owner = owner;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        final EditDiaryEntryFragment2 entryHost = owner.getEntryHost();
        if ( entryHost != null ) {
            entryHost.updateFoods( null, true, null );
            binding.food.setText( null );
            if ( view != null ) {
                owner.onFieldChanged( view );
            }
        }
    }
}
