/*
 * Shows the hint view only for the error choice, filled from an HTML string resource. Question and
 * idea hide it, and any other id leaves it as it was.
 */
package unnamed;

import android.text.Html;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

class FeedbackTypeListener implements RadioGroup.OnCheckedChangeListener {
  final FeedbackDialogFragment owner;
  final TextView informationView;

  FeedbackTypeListener(FeedbackDialogFragment owner, TextView informationView) {
    this.owner = owner;
    this.informationView = informationView;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int id) {
    if (id == ViewIds.radioError) {
      // Html.fromHtml turns markup in the string into styled text.
      informationView.setText(Html.fromHtml(owner.getString(ResourceIds.feedback_information_error)));
      informationView.setVisibility(View.VISIBLE);
    } else if (id == ViewIds.radioQuestion) {
      informationView.setVisibility(View.GONE);
    } else if (id == ViewIds.radioIdea) {
      informationView.setVisibility(View.GONE);
    }
  }
}
