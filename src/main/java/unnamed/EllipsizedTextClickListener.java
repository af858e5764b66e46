/*
 * Shows the full text of a truncated TextView in a dialog when it is tapped; taps on text that
 * fits are ignored.
 */
package unnamed;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

class EllipsizedTextClickListener implements View.OnClickListener {

    EllipsizedTextClickListener(EditDiaryEntryFragment fragment, TextView view, Context context) {
        this.fragment = fragment;
        this.textView = view;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        Layout layout = textView.getLayout();
        // No dialog opens when the layout is null, which is the case before the view is laid out,
        // or when the last line reports no ellipsized characters.
        if (layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
            CharSequence message = textView.getText();
            // Empty text gets no dialog, even when the layout reports ellipsis.
            if (!TextUtils.isEmpty(message)) {
                BaseUtils.createDialogBuilder(context)
                        .setTitle(R.string.coach_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.close, null)
                        .show();
            }
        }
    }

    final EditDiaryEntryFragment fragment;
    final TextView textView;
    final Context context;
}
