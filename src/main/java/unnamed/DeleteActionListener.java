/*
 * Handles a dialog button press for a multi-choice selection: it hands the parent's checked ids to
 * DiaryEntry2, records a tracking event, then finishes the action mode.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ActionMode;

import com.bralatia.diabetescoach.TrackingApplication;

class DeleteActionListener implements DialogInterface.OnClickListener {
    final DiaryMultiChoiceListener parent;
    final Context context;
    final ActionMode mode;

    DeleteActionListener(DiaryMultiChoiceListener parent, Context context, ActionMode mode) {
        this.parent = parent;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialogArg, int which) {
        // The checked ids are read when the button is pressed, so the selection current at
        // confirmation is used.
        DiaryEntry2.updateNotificationForIds(context, parent.checkedIds);
        ((TrackingApplication)parent.fragment.getActivity().getApplication()).trackEvent(parent.fragment.getActivity(), TrackingApplication.deleteEntryEvent);
        // Finishing the action mode comes last, after the ids have been passed on.
        mode.finish();
    }
}
