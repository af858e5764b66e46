/*
 * Handles the confirmation of deleting the diary entries checked in action mode: it deletes them,
 * reports the delete event to TrackingApplication and closes the action mode.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ActionMode;

import com.bralatia.diabetescoach.TrackingApplication;

class DiaryEntryDeleteConfirmListener implements DialogInterface.OnClickListener
{
    final DiaryEntryActionModeCallback callback;
    final Context context;
    final ActionMode mode;

    DiaryEntryDeleteConfirmListener( final DiaryEntryActionModeCallback callback, final Context context, final ActionMode mode )
    {
        this.callback = callback;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void onClick( final DialogInterface dialog, final int which )
    {
        // which is ignored, so any button bound to this listener deletes; the ids are read from
        // the callback at click time.
        EntryDeleter.deleteEntries( context, callback.checkedIds );

        final Activity activity = callback.host.getActivity();
        final TrackingApplication application = (TrackingApplication)activity.getApplication();
        application.trackEvent( callback.host.getActivity(), TrackingApplication.deleteEntryEvent );
        mode.finish();
    }
}
