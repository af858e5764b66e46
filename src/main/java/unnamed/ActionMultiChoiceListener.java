/*
 * Reacts to each checkbox toggle in the actions dialog by adding or removing the action at that
 * position on the diary entry being edited, and refreshes the editor's actions view.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.diabetes.Action;

class ActionMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
    final EditDiaryEntryFragment owner;
    final Action[] actions;
    final DiaryEntry entry;

    ActionMultiChoiceListener( final EditDiaryEntryFragment owner, final Action[] actions, final DiaryEntry entry )
    {
        this.owner = owner;
        this.actions = actions;
        this.entry = entry;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which, final boolean isChecked )
    {
        // The dialog's item position indexes straight into actions, so the array must follow the
        // order of the displayed items.
        final Action action = actions[ which ];
        if ( isChecked ) {
            // The view is redrawn only when addAction or removeAction returns true.
            if ( entry.addAction( action ) ) {
                owner.updateActionsView( entry );
            }
        } else {
            if ( entry.removeAction( action ) ) {
                owner.updateActionsView( entry );
            }
        }
    }
}
