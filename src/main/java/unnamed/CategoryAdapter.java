/*
 * Feeds Category items to a list or spinner and puts each category's icon beside the standard text
 * row, both in the closed view and in the drop-down list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bralatia.base.fragments.EditFoodDialogFragmentBase;
import com.bralatia.base.fragments.EditFoodDialogFragmentBase.Category;

public class CategoryAdapter extends ArrayAdapter<Category> {
    final EditFoodDialogFragmentBase fragment;
    /**
     * Read by adapter position to find the icon, so it must line up item for item with the array
     * the superclass displays.
     */
    final Category[] categories;

    /**
     * mObjects becomes the adapter's shown items, while objects is only used for icons.
     */
    public CategoryAdapter(EditFoodDialogFragmentBase editFoodDialogFragmentBase, Context context, int mResourceId, int mFieldId, Category[] mObjects, Category[] objects) {
        super(context, mResourceId, mFieldId, mObjects);
        this.fragment = editFoodDialogFragmentBase;
        this.categories = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = super.getView(position, convertView, parent);
        // Looks up the platform text1 id, so a layout without it still renders, just without an
        // icon.
        TextView textView = (TextView) layout.findViewById(android.R.id.text1);
        if (textView != null) {
            ViewCompatFactory.impl.setCompoundDrawables(textView, this.categories[position].getIcon(this.fragment.getActivity()), null, null, null);
        }
        return layout;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows are built apart from the closed view, so the icon step is repeated here.
        View layout = super.getDropDownView(position, convertView, parent);
        TextView textView = (TextView) layout.findViewById(android.R.id.text1);
        if (textView != null) {
            ViewCompatFactory.impl.setCompoundDrawables(textView, this.categories[position].getIcon(this.fragment.getActivity()), null, null, null);
        }
        return layout;
    }
}
