/*
 * Applies a factor field's typed value whenever its focus changes, without moving focus. hasFocus
 * is not checked, so the row's data is scaled and stored on both gaining and losing focus.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection.Data;
import com.bralatia.diabetescoach.free.R;

class FactorFocusListener implements View.OnFocusChangeListener {

    final InsulinFactorDialog dialog;
    final View view;

    FactorFocusListener(InsulinFactorDialog dialog, View view) {
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final Object parentTag = ((View) v.getParent()).getTag(R.id.view_holder);
        if (parentTag instanceof ItemViewHolder) {
            final ItemViewHolder holder = (ItemViewHolder) parentTag;
            final int hour = holder.item.getPosition();
            // The cast requires this listener to be attached only to text views.
            final float factor = dialog.parseFactorInput((TextView) v, -1f);
            if (factor >= 0) {
                BloodsugarCorrection.Data newData = BloodsugarCorrection.scaleData(factor, holder.item.data);
                if (hour >= 0 && hour < dialog.factors.length) {
                    // Out-of-range hours skip the array but still update the entry and bar.
                    dialog.factors[hour] = newData;
                }
                holder.item.setData(newData);
                view.post(holder.barUpdater);
            }
        }
    }
}
