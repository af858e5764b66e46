/*
 * Builds the feedback dialog from an inflated layout. The type radio group drives
 * FeedbackTypeListener, which shows or hides a hint, and the Send button runs
 * SendFeedbackClickListener with the same view and group to read the text and type. Cancel has no
 * listener, so it only closes the dialog. The fragment is registered as a shared-preferences
 * listener in onResume and unregistered in onPause, so the registration lasts only while it is
 * resumed.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * Provides the dialog for users to send in feedback.
 */
public class FeedbackDialogFragment extends DialogFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Creates a {@link Dialog} to send feedback.
   * @param savedInstanceState The saved instance.
   * @return a new Dialog.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final FragmentActivity context = getActivity();
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated without a parent because setView below attaches it to the dialog.
    View view = inflater.inflate(LayoutIds.fragment_feedback, null);

    // The hint view is handed to the listener so it can change it on each selection without
    // another lookup.
    TextView hints = (TextView) view.findViewById(ViewIds.information);
    RadioGroup radioGroup = (RadioGroup) view.findViewById(ViewIds.radioGroupType);
    radioGroup.setOnCheckedChangeListener(new FeedbackTypeListener(this, hints));

    AlertDialog.Builder conformation = new AlertDialog.Builder(context);
    conformation.setTitle(ResourceIds.title_feedback).setView(view).setNegativeButton(android.R.string.cancel, null).setPositiveButton(ResourceIds.send, new SendFeedbackClickListener(this, view, radioGroup, context));
    return conformation.create();
  }

  @Override
  public void onResume() {
    super.onResume();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    preferences.registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    preferences.unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }
}
