/*
 * Shows the feedback dialog on a bare FragmentActivity and checks what it sends: choosing a type
 * shows that type's help text, a click on send with an empty text starts nothing, and an idea with
 * text starts a mail chooser. The subject names the app's e-mail address and the type, and the
 * recipient is that same address. The second test opens the dialog from the About screen and the
 * tips dialog to check their button, radio and spinner labels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralatia.diabetescoach.activities.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The feedback dialog sends an e-mail whose subject names the feedback type; the labels of About, feedback and tips. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogFragmentTest {

    @Test
    public void sendsTheFeedbackByMail() {
        // setup() runs the activity up to resumed, so the fragment manager can show dialogs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FeedbackDialogFragment fragment = new FeedbackDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "feedback");
        // show() only queues the transaction; running it now creates the dialog, so getDialog is
        // not null.
        activity.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();

        ((RadioGroup) dialog.findViewById(ViewIds.radioGroupType)).check(ViewIds.radioError);
        TextView information = (TextView) dialog.findViewById(ViewIds.information);
        assertEquals(View.VISIBLE, information.getVisibility());
        // The information resource holds HTML tags while the TextView shows only the rendered
        // text, so the tags are stripped from the expected string before comparing.
        assertEquals(activity.getString(ResourceIds.feedback_information_error).replaceAll("<[^>]*>", ""), information.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the feedback field empty, send starts no activity.
        assertNull("no mail without a text", shadowOf(activity).getNextStartedActivity());

        // A fresh dialog is shown for the second case, with its own type and text.
        fragment = new FeedbackDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "feedback");
        activity.getSupportFragmentManager().executePendingTransactions();
        dialog = (AlertDialog) fragment.getDialog();
        ((RadioGroup) dialog.findViewById(ViewIds.radioGroupType)).check(ViewIds.radioIdea);
        ((EditText) dialog.findViewById(ViewIds.feedback)).setText("More charts");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs anything the click posted, so the started chooser is recorded
        // before it is read.
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        // The chooser carries the real mail intent in its EXTRA_INTENT extra.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String email = activity.getString(ResourceIds.app_email);
        // The subject is the app's e-mail address and the type name in capitals, inside brackets,
        // for example "[<app email>: IDEA]".
        assertEquals("[" + email + ": IDEA]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("More charts", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The same app address is the only recipient checked, at index 0.
        assertEquals(email, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void aboutFeedbackAndTipsShowTheirLabels() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The About summary has two links: the e-mail address and the website.
        assertEquals(2, ((TextView) about.findViewById(android.R.id.summary)).getUrls().length); // e-mail and website
        about.findViewById(ViewIds.feedback).performClick();
        about.getSupportFragmentManager().executePendingTransactions();
        // The feedback button shows its dialog through the About screen's helper, which is where
        // the dialog is read from.
        AlertDialog dialog = (AlertDialog) AboutActivity.getHelper(about).getDialog();
        assertEquals("Error", ((RadioButton) dialog.findViewById(ViewIds.radioError)).getText().toString());
        assertEquals("Question", ((RadioButton) dialog.findViewById(ViewIds.radioQuestion)).getText().toString());
        assertEquals("Idea", ((RadioButton) dialog.findViewById(ViewIds.radioIdea)).getText().toString());

        TipsDialogFragment tips = new TipsDialogFragment();
        tips.show(about.getSupportFragmentManager(), "tips");
        about.getSupportFragmentManager().executePendingTransactions();
        // The tips dialog's buttons are looked up in the fragment's view, after the pending
        // transactions have run.
        assertEquals("Close", ((Button) tips.getView().findViewById(ViewIds.close)).getText().toString());
        assertEquals("Next", ((Button) tips.getView().findViewById(ViewIds.next)).getText().toString());
        Spinner level = (Spinner) tips.getView().findViewById(ViewIds.showTipsLevel);
        assertEquals(3, level.getCount());
        // The level spinner offers three choices, and the last one, at index 2, is "Never".
        assertEquals("Never", String.valueOf(level.getItemAtPosition(2)));
    }
}
