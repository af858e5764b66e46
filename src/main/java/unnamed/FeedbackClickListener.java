/*
 * Opens the feedback dialog from the about screen, keeping the dialog fragment in AboutActivity's
 * helper slot.
 */
package unnamed;

import android.view.View;

import com.bralatia.diabetescoach.activities.AboutActivity;

public class FeedbackClickListener implements View.OnClickListener {
    final AboutActivity activity;

    public FeedbackClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is created only when none is stored, the stored one has no dialog yet, or
        // it is not showing, so repeated taps don't stack copies.
        if ((AboutActivity.getHelper(activity) == null) || (AboutActivity.getHelper(activity).getDialog() == null) || (!AboutActivity.getHelper(activity).getDialog().isShowing())) {
            AboutActivity.setHelper(activity, new FeedbackDialogFragment());
            AboutActivity.getHelper(activity).show(activity.getSupportFragmentManager(),"feedback");
        }
    }
}
