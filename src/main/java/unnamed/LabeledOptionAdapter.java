/*
 * Array adapter for LabeledOption items. ArrayAdapter builds or recycles each row and drop-down
 * view, and then its text is replaced with the option's context-dependent label. Both view paths
 * share setItemText.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class LabeledOptionAdapter extends ArrayAdapter<LabeledOption> {

    public LabeledOptionAdapter(Context context, int resource, LabeledOption[] objects) {
        super(context, resource, objects);
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        return view == null ? null : setItemText(view, position);
    }

    @Nullable
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View view = super.getDropDownView(position, convertView, parent);
        return view == null ? null : setItemText(view, position);
    }

    /**
     * Casts the row to TextView, which ArrayAdapter already requires for a resource without a
     * field id. A view with a null context keeps the default text.
     */
    private View setItemText(View view, int position) {
        final Context context = view.getContext();
        if (context != null) {
            ((TextView) view).setText(getItem(position).getLabel(context));
        }
        return view;
    }
}
