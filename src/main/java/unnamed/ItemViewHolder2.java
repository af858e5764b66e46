/*
 * Looks up the row's title, summary, detail and percentage views once, in the constructor, and
 * holds them so binding code can update them without further lookups.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

public class ItemViewHolder2 {
    public final TextView summary;
    public final TextView title;
    public final TextView detail;
    public final View percentageBackground;
    public final TextView percentageText;

    public ItemViewHolder2(View root) {
        // The casts assume these ids are TextViews in the row layout, and an id the layout lacks
        // leaves its field null.
        summary = (TextView) root.findViewById(android.R.id.summary);
        title = (TextView) root.findViewById(android.R.id.title);
        detail = (TextView) root.findViewById(android.R.id.text1);
        percentageBackground = root.findViewById(ViewIds.percentageBackground);
        percentageText = (TextView) root.findViewById(ViewIds.percentageText);
    }

    public void setTitle(String title) {

        this.title.setText(title);
        // Marquee scrolling of a TextView needs it to be selected, so this lets a long title
        // scroll if its layout enables that.
        this.title.setSelected(true);
        this.title.setVisibility(View.VISIBLE);
    }
}
