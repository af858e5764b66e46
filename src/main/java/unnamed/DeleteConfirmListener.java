/*
 * Handles a dialog button press for one diary entry: it passes the stored entry id to
 * DiaryEntry2.updateNotification, then records a tracking event through the application.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.bralatia.diabetescoach.TrackingApplication;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DiaryListFragment fragment;
    final Context context;
    final long entryId;

    DeleteConfirmListener(DiaryListFragment fragment, Context context, long entryId) {
        this.fragment = fragment;
        this.context = context;
        this.entryId = entryId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The entry id is fixed at construction, so each listener instance acts on one entry only.
        DiaryEntry2.updateNotification(context, entryId);
        ((TrackingApplication) fragment.getActivity().getApplication()).trackEvent(fragment.getActivity(), TrackingApplication.deleteEntryEvent);
    }
}
