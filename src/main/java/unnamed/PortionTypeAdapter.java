/*
 * Lists portion types for a spinner and aligns each item's text to the end, both in the closed
 * spinner and in its drop-down.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase.PortionType;

public class PortionTypeAdapter extends ArrayAdapter<PortionType> {
    final EditFoodDialogFragmentBase fragment;

    public PortionTypeAdapter(EditFoodDialogFragmentBase editFoodDialogFragmentBase, Context context, int resourceId, int resource, PortionType[] objects) {
        super(context, resourceId, resource, objects);
        this.fragment = editFoodDialogFragmentBase;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super builds or recycles the row, and only its text1 view is adjusted. A layout without
        // that view passes through unchanged.
        View layout = super.getView(position, convertView, parent);
        TextView text = (TextView) layout.findViewById(android.R.id.text1);
        if (text != null) {
            // From API 17, the VIEW_END alignment follows the layout direction, so the text sits
            // at the left in right-to-left locales. Older versions lack setTextAlignment and get
            // right gravity, centered vertically.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            } else {
                text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
        return layout;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows get the same alignment, so the open and closed lists match.
        View layout = super.getDropDownView(position, convertView, parent);
        TextView text = (TextView) layout.findViewById(android.R.id.text1);
        if (text != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                text.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
            } else {
                text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
        return layout;
    }
}
