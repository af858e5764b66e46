/*
 * Lists DetailLevel values in a spinner-style adapter, showing each item's localized label instead
 * of its toString text. Both the closed view and the drop-down view are built by ArrayAdapter
 * first, then passed through one shared step that overwrites their text.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class LocalizedArrayAdapter extends ArrayAdapter<DetailLevel> {
    /**
     * resource must be a layout whose root is a TextView, because applyText casts the whole row
     * view to TextView.
     */
    public LocalizedArrayAdapter(Context context, int resource, DetailLevel[] objects) {
        super(context, resource, objects);
    }

    @Nullable
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = super.getView(position, convertView, parent);
        return result == null ? null : applyText(result, position);
    }

    @Nullable
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View result = super.getDropDownView(position, convertView, parent);
        return result == null ? null : applyText(result, position);
    }

    private View applyText(View resultView, int position) {
        // Takes the context from the view so the label resolves against that view's resources. If
        // the context is null, the view keeps ArrayAdapter's default text.
        Context context = resultView.getContext();
        if (context != null) {
            TextView resultTextView = (TextView) resultView;
            resultTextView.setText(getItem(position).getLabel(context));
        }
        return resultView;
    }
}
