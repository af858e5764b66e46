/*
 * Extends a list adapter and value provider with an editable switch and mapping between positions,
 * sections and headers.
 */
package unnamed;

import android.widget.ListAdapter;

public interface FactorListAdapter extends ListAdapter, ValueProvider {
    void setEditable(boolean editable);
    boolean isSelectable(int position);
    int getSectionCount();
    int getSectionStart(int section);
    int getHeaderCount();
    int getSectionOfItem(int position);
    int getItemInSection(int position);
}
