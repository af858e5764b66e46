/*
 * Reacts to each checkbox toggle in the symptoms dialog by adding or removing the symptom at that
 * position on the diary entry, and refreshes the editor's symptoms view only when the entry
 * reports a change.
 */
package unnamed;

import android.content.DialogInterface;

import com.bralatia.diabetescoach.DiaryEntry;

class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{
    final EditDiaryEntryFragment owner;
    final Symptom[] choices;
    final DiaryEntry entry;

    MultiChoiceListener( final EditDiaryEntryFragment owner, final Symptom[] choices, final DiaryEntry entry )
    {
        this.owner = owner;
        this.choices = choices;
        this.entry = entry;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which, final boolean isChecked )
    {
        // choices must follow the order of the dialog items, since which is the index.
        final Symptom choice = choices[ which ];
        if ( isChecked ) {
            if ( entry.addSymptom( choice ) ) {
                owner.updateSymptomsView( entry );
            }
        } else {
            if ( entry.removeSymptom( choice ) ) {
                owner.updateSymptomsView( entry );
            }
        }
    }
}
