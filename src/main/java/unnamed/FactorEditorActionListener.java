/*
 * Reacts to keyboard actions in a dialog's factor fields. It parses the typed value, scales the
 * row's data by it and stores the result both in the dialog's factors array at the row's position
 * and in the row's entry. It then queues a bar resize and moves focus to the next or previous row,
 * or confirms and closes the dialog.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection.Data;
import com.bralatia.diabetescoach.free.R;

class FactorEditorActionListener implements TextView.OnEditorActionListener {

    final InsulinFactorDialog dialog;
    final View view;
    final LinearLayout container;

    FactorEditorActionListener(InsulinFactorDialog dialog, View view,
                               LinearLayout container) {
        this.dialog = dialog;
        this.view = view;
        this.container = container;
    }

    @Override
    public boolean onEditorAction(TextView validation, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_NONE) {
            // The row holder is read from the field's direct parent, so the field must sit right
            // inside the tagged row view.
            final Object parentTag = ((View) validation.getParent()).getTag(R.id.view_holder);
            if (parentTag instanceof ItemViewHolder) {
                final ItemViewHolder holder = (ItemViewHolder) parentTag;
                final int hour = holder.item.getPosition();
                // A parse failure returns -1, and any negative factor leaves the data unchanged.
                final float factor = dialog.parseFactorInput(validation, -1f);
                if (factor >= 0) {
                    BloodsugarCorrection.Data newData = BloodsugarCorrection.scaleData(factor, holder.item.data);
                    // The array write is bounds-checked, but the entry is updated either way.
                    if (hour >= 0 && hour < dialog.factors.length) {
                        dialog.factors[hour] = newData;
                    }
                    holder.item.setData(newData);
                    // Posting the updater makes the resize run after this event, reading the
                    // entry's new data.
                    view.post(holder.barUpdater);

                    final int childCount = container.getChildCount();
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_NEXT:
                            // The hour doubles as the child index, so rows must be in position
                            // order. For example, NEXT on hour 3 focuses child 4 only if at least
                            // 5 children exist.
                            if (hour + 1 < childCount) {
                                container.getChildAt(hour + 1).requestFocus(View.FOCUS_DOWN);
                            }
                            break;
                        case EditorInfo.IME_ACTION_PREVIOUS:
                            if (hour - 1 >= 0) {
                                container.getChildAt(hour - 1).requestFocus(View.FOCUS_UP);
                            }
                            break;
                        case EditorInfo.IME_ACTION_DONE:
                            // The factors are confirmed before dismissing, so the stored values
                            // are used while the dialog still exists.
                            dialog.confirmFactors();
                            dialog.dismiss();
                            break;
                    }
                }
            }
        }

        // Returns true for every action, including NONE, so the editor never falls back to default
        // handling.
        return true;
    }
}
