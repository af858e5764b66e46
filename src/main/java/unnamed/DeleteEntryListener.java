/*
 * Dialog handler that deletes the fragment's diary entry from the diary content provider and then
 * finishes the host activity with its exit transition.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.bralatia.diabetescoach.DiaryProvider.Diary;

class DeleteEntryListener implements DialogInterface.OnClickListener {
    final Context context;
    final EditDiaryEntryFragment2 fragment;

    DeleteEntryListener(EditDiaryEntryFragment2 editDiaryEntryFragment2, Context context) {
        this.fragment = editDiaryEntryFragment2;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The row id is bound as the argument to "_id=?", so only that row is removed; it is read
        // from the fragment at click time.
        this.context.getContentResolver().delete(Diary.CONTENT_URI, "_id=?", new String[]{Long.toString(this.fragment.entry.getRowId())});
        this.fragment.getActivity().supportFinishAfterTransition();
    }
}
