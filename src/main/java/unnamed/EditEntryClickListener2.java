/*
 * Starts the entry editor from the alarm fragment, passing the planned entry as a parcelable extra
 * under "diary_entry"; the context only serves to build the explicit intent. The alarm screen
 * itself is not finished here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;

/** Opens the EditDiaryEntryActivity for the planned diary entry */
class EditEntryClickListener2 implements View.OnClickListener {
    final AlarmFragment fragment;
    final Context context;
    final DiaryEntry entry;

    EditEntryClickListener2(AlarmFragment fragment, Context context, DiaryEntry entry) {
        this.fragment = fragment;
        this.context = context;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(context, EditDiaryEntryActivity.class).putExtra("diary_entry", entry));
    }
}
