/*
 * Click handler from the details fragment that starts the diary entry editor activity, passing the
 * loaded entry as the "diary_entry" extra.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;

/**
 * Handler to open the editor for the given diary entry.
 */
class EditEntryClickListener implements View.OnClickListener
{
    final DiaryEntryDetailsFragment fragment;
    final Context context;
    final DiaryEntry entry;

    EditEntryClickListener( final DiaryEntryDetailsFragment fragment, final Context context, final DiaryEntry entry )
    {
        this.fragment = fragment;
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void onClick( final View v )
    {
        final Intent editIntent = new Intent( context, EditDiaryEntryActivity.class );
        // putExtra with a DiaryEntry requires it to be Parcelable or Serializable, and the editor
        // must read the same key.
        editIntent.putExtra( "diary_entry", entry );
        fragment.startActivity( editIntent );
    }
}
