/*
 * Send-button handler of the feedback dialog. It reads the typed text and maps the checked radio
 * button to a FeedbackType. It then starts an email chooser addressed to the app_email string,
 * with the type in the subject. When the text is empty, nothing is sent.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat.IntentBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

class SendFeedbackClickListener implements DialogInterface.OnClickListener {
  final FeedbackDialogFragment owner;
  final View view;
  final RadioGroup group;
  final Context context;

  SendFeedbackClickListener(FeedbackDialogFragment owner, View view, RadioGroup group, Context context) {
    this.owner = owner;
    this.view = view;
    this.group = group;
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    final FragmentActivity activity = owner.getActivity();
    EditText feedbackEdit = (EditText) view.findViewById(ViewIds.feedback);
    if (!TextUtils.isEmpty(feedbackEdit.getText())) {
      String feedback = feedbackEdit.getText().toString();
      int checkedId = group.getCheckedRadioButtonId();
      FeedbackType type = checkedId == ViewIds.radioError ? FeedbackType.ERROR
          : checkedId == ViewIds.radioIdea ? FeedbackType.IDEA : FeedbackType.QUESTION;
      final IntentBuilder builder = IntentBuilder.from(activity);
      // With IDEA chosen, the subject is the app_email string and IDEA, joined by a colon and
      // wrapped in square brackets.
      builder.setType("plain/text").setSubject("[" + activity.getString(ResourceIds.app_email) + ": " + type.name() + "]").setText(feedback).addEmailTo(activity.getString(ResourceIds.app_email)).startChooser();
      // The thanks toast appears as soon as the chooser starts, whether or not a message is then
      // sent.
      Toast.makeText(context, ResourceIds.feedback_thanks, Toast.LENGTH_LONG).show();
    }
  }
}
