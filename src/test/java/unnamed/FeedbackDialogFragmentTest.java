package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** A8: the feedback dialog sends an e-mail whose subject names the feedback type. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogFragmentTest {

    @Test
    public void sendsTheFeedbackByMail() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FeedbackDialogFragment fragment = new FeedbackDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "feedback");
        activity.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();

        ((RadioGroup) dialog.findViewById(ViewIds.radioGroupType)).check(ViewIds.radioError);
        TextView information = (TextView) dialog.findViewById(ViewIds.information);
        assertEquals(View.VISIBLE, information.getVisibility());
        assertEquals(activity.getString(ResourceIds.feedback_information_error).replaceAll("<[^>]*>", ""), information.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull("no mail without a text", shadowOf(activity).getNextStartedActivity());

        fragment = new FeedbackDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "feedback");
        activity.getSupportFragmentManager().executePendingTransactions();
        dialog = (AlertDialog) fragment.getDialog();
        ((RadioGroup) dialog.findViewById(ViewIds.radioGroupType)).check(ViewIds.radioIdea);
        ((EditText) dialog.findViewById(ViewIds.feedback)).setText("More charts");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String email = activity.getString(ResourceIds.app_email);
        assertEquals("[" + email + ": IDEA]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("More charts", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
