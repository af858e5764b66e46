/*
 * Holds the title, subtitle, icon container and button views of one item, found once by id so
 * later binding skips repeated lookups. Each lookup gives null when the layout lacks that id.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ItemViewHolder3 {
    final View itemView;
    final TextView titleView;
    final TextView subtitleView;
    final ViewGroup iconContainer;
    final View proFlavorButton;
    public ItemViewHolder3(View view) {
        super();
        itemView = view;
        iconContainer = (ViewGroup) view.findViewById(android.R.id.icon);
        titleView = (TextView) view.findViewById(android.R.id.title);
        subtitleView = (TextView) view.findViewById(android.R.id.text2);
        proFlavorButton = view.findViewById(ViewIds.pro_flavor_button);
    }
}
