/*
 * Starts the diary entry editor when the attached view is clicked, launching it through the owning
 * fragment.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;

class AddEntryClickListener implements View.OnClickListener {
    final DiaryListFragment fragment;

    AddEntryClickListener(DiaryListFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onClick(View v) {
        // No extras are added, so the editor is opened without an entry id.
        Intent i = new Intent(fragment.getActivity(), EditDiaryEntryActivity.class);
        fragment.startActivity(i);
    }
}
