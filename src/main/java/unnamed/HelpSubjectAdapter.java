/*
 * List adapter for help items. It lets ArrayAdapter build or recycle each row, then rewrites the
 * row: the plain title becomes its text and the item's icon goes on the left.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

import java.util.List;

class HelpSubjectAdapter extends ArrayAdapter<HelpItem> {

    /**
     * Routes through getItemAt so both lookups return the same element of the backing list.
     */
    @Override
    public HelpItem getItem(int position) {
        return getItemAt(position);
    }


    public HelpItem getItemAt(int position) {
        return super.getItem(position);
    }

    public HelpSubjectAdapter(Context context, int resource, int textViewResourceId, List<HelpItem> objects) {
        super(context, resource, textViewResourceId, objects);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TextView textView;
        // The row layout may be a bare TextView or a container that holds one under the standard
        // text1 id.
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            textView = (TextView) view.findViewById(android.R.id.text1);
        }

        HelpItem item = getItemAt(position);

        // Set the (plain text) title to the text view
        textView.setText(item.plainTitle);

        // The left icon of the item
        textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        // Padding set by the layout is kept; only a padding of zero is replaced with the default
        // padding dimension.
        if (textView.getCompoundDrawablePadding() == 0)
            textView.setCompoundDrawablePadding(view.getResources().getDimensionPixelSize(R.dimen.default_padding));

        return view;
    }
}
