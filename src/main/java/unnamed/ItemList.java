/*
 * Adapts a flat list of drawer entries into an expandable list. Each top-level entry is a group,
 * and entries that are GroupItem instances expose their sub-items as children. A shared selectedId
 * decides which rows get bold text. It is matched against a row's own id, its sub-items and its
 * parent. Group rows are inflated from one of several layouts chosen by item type, and view tags
 * record which layout a recycled view came from so a mismatched one is replaced. Rows without a
 * content description get one from a fixed id-to-key table.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.List;

public class ItemList extends BaseExpandableListAdapter {
    @NonNull
    final Context context;

    @NonNull
    protected final ArrayList<ExpandableItem> items;

    /**
     * Compared against item ids by both row builders to pick bold or normal text; it starts at 0,
     * so the entry with id 0 is drawn as selected until another id is set.
     */
    protected int selectedId = 0;

    /**
     * Gravity.START exists only from API 14, so older devices fall back to LEFT; the lint warnings
     * are suppressed because the version check already guards the newer constant.
     */
    @SuppressLint({"NewApi", "RtlHardcoded"})
    protected static final int gravityStart =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    ? Gravity.START : Gravity.LEFT;

    public ItemList(@NonNull Context context, @NonNull ArrayList<ExpandableItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    public List<ExpandableItem> getItems() {
        return items;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    public int getSelectedId() {
        return selectedId;
    }

    @Nullable
    public ExpandableItem getSelectedItem() {
        return findItem(selectedId);
    }

    /**
     * Negative ids return null without searching. Each top-level entry's own id is checked before
     * a GroupItem searches its sub-items, so the first match in list order wins.
     */
    @Nullable
    public ExpandableItem findItem(int id) {
        if (id >= 0) {
            for (ExpandableItem e : items) {
                if (e.getId() == id) {
                    return e;
                }

                if (e instanceof GroupItem) {
                    ExpandableItem f = ((GroupItem) e).findSubItem(id);
                    if (f != null) return f;
                }
            }
        }

        return null;
    }

    @Override
    @Nullable
    public Object getChild(int groupPosition, int childPosition) {
        // Entries that are not groups have no children and yield null.
        ExpandableItem item = items.get(groupPosition);
        return item instanceof GroupItem ? ((GroupItem) item).getChild(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        ExpandableItem item = items.get(groupPosition);
        // Every child reports its group's own id, and entries that are not groups report -1.
        return item instanceof GroupItem ? ((GroupItem) item).getId() : -1;
    }

    @Override
    @Nullable
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             @Nullable View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only a recycled view tagged "subItem" is reused; any other tag, or none, causes a fresh
        // inflate.
        if (view == null || view.getTag() == null
                || !"subItem".equals(view.getTag())) {
            view = inflater.inflate(R.layout.drawer_list_child_item, viewGroup, false);
        }
        if (view == null) return null;

        ExpandableItem group = items.get(groupPosition);
        // A child row is only built for a GroupItem parent; otherwise no view is returned.
        if (!(group instanceof GroupItem)) return null;

        SelectableItem item = ((GroupItem) group).getChild(childPosition);
        TextView text1 = (TextView) view.findViewById(android.R.id.text1);
        // The bold or normal style is applied first, so the typeface handed to TypefaceCache
        // already carries it.
        text1.setTypeface(null, selectedId == item.getId() ? Typeface.BOLD : Typeface.NORMAL);
        text1.setTypeface(TypefaceCache.getTypefaceWithStyle(view.getContext(),
                2, text1.getTypeface()));
        text1.setText(item.getTitle());
        ViewCompatFactory.impl.setCompoundDrawables(text1, item.getIcon(), null, null, null);

        text1.setSelected(true);  // enable marquee
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ExpandableItem item = items.get(groupPosition);
        // Leaf entries report zero children, so the list never asks them for child views.
        return item instanceof GroupItem ? ((GroupItem) item).getSubItems().size() : 0;
    }

    @Override
    public Object getGroup(int i) {
        return getItem(i);
    }

    public ExpandableItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int i) {
        return items.get(i).getId();
    }

    @Override
    public int getGroupTypeCount() {
        // Must exceed every value getGroupType can return. For example, a type-1 secondary item
        // maps to 4, a plain type-1 item stays 1, and a type-3 info item stays 3.
        return 5;
    }

    @Override
    public int getGroupType(int i) {
        ExpandableItem item = items.get(i);
        // Type 1 is assumed to always be a SelectableItem, since the cast would fail otherwise.
        // Secondary entries get their own type so they recycle only among themselves.
        return item.getType() == 1 ? ((SelectableItem) item).isSecondary()
                ? 4 : item.getType() : item.getType();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask about each row's enabled state rather than treating
        // all rows alike.
        return false;
    }

    @Override
    @Nullable
    public View getGroupView(int i, boolean isExpanded, @Nullable View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ExpandableItem item = items.get(i);
        if (item.getType() == 1) {
            SelectableItem selectableItem = (SelectableItem) item;
            // A recycled view's Boolean tag holds the secondary flag it was inflated for. When
            // that differs from this item's flag, the other layout is inflated.
            if (view == null || (view.getTag() instanceof Boolean
                    && ((Boolean) view.getTag()).booleanValue() != selectableItem.isSecondary())) {
                view = inflater.inflate(selectableItem.isSecondary()
                        ? R.layout.drawer_list_item_secondary
                        : R.layout.drawer_list_item, viewGroup, false);
            }
            if (view == null) return null;

            view.setTag(Boolean.valueOf(selectableItem.isSecondary()));
            TextView text1 = (TextView) view.findViewById(android.R.id.text1);
            text1.setText(selectableItem.getTitle());
            ViewCompatFactory.impl.setCompoundDrawables(text1, selectableItem.getIcon(), null,
                    null, null);
            text1.setSelected(true);  // enable marquee
            // For example, with selectedId 5, this row is bold if its own id is 5, if it contains
            // a SubItem with id 5, or if its parent has id 5.
            final boolean selected = selectedId == item.getId()
                    || item.findSubItem(selectedId) instanceof SubItem
                    || (item.getParent() != null && selectedId == item.getParent().getId());
            text1.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            text1.setTypeface(TypefaceCache.getTypefaceWithStyle(view.getContext(),
                    2, text1.getTypeface()));

        } else if (item.getType() == 3) {
            if (view == null || view.getTag() == null
                    || !"infoItem".equals(view.getTag())) {
                view = inflater.inflate(R.layout.drawer_list_item_info, viewGroup, false);
            }
            TextView information = (TextView) view.findViewById(R.id.information);
            information.setTypeface(TypefaceCache.getTypefaceWithStyle(view.getContext(),
                    2, information.getTypeface()));
            information.setText(item.getTitle());
            // Unlike the other rows, the icon goes into the third drawable slot rather than the
            // first.
            ViewCompatFactory.impl.setCompoundDrawables(information, null, null,
                    item.getIcon(), null);

        } else {
            // An empty title selects the spacer layout, and any other title selects a section
            // header. The Boolean tag records which one was used so recycling can tell them apart.
            boolean isEmpty = TextUtils.isEmpty(item.getTitle());
            if (view == null
                    || (view.getTag() instanceof Boolean
                    && ((Boolean) view.getTag()).booleanValue() != isEmpty)) {
                view = inflater.inflate(isEmpty ? R.layout.drawer_list_item_spacer
                        : R.layout.drawer_section_header, viewGroup, false);
            }
            view.setTag(Boolean.valueOf(isEmpty));

            if (!isEmpty) {
                TextView text1 = (TextView) view.findViewById(android.R.id.title);
                text1.setText(item.getTitle());
            }
        }

        // An existing description is kept. For ids outside 0 to 12 the key is empty, so the
        // description stays empty.
        if (TextUtils.isEmpty(view.getContentDescription())) {
            view.setContentDescription(getItemKey(item.getId()));
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids come straight from item ids, which lets the list keep expansion and selection
        // across data changes.
        return true;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // This tests the group's type, so every child of a type-1 group is selectable and all
        // others are not.
        return items.get(i).getType() == 1;
    }

    @NonNull
    private static String getItemKey(int id) {
        // Maps the fixed drawer ids 0 to 12 to stable keys; any other id falls through to an empty
        // string.
        switch (id) {
            case 0: return "drawer_home";
            case 1: return "drawer_diary";
            case 2: return "drawer_chart";
            case 3: return "drawer_statistics";
            case 4: return "drawer_stock";
            case 5: return "drawer_foods";
            case 6: return "drawer_settings";
            case 7: return "drawer_tips";
            case 8: return "drawer_help";
            case 9: return "drawer_buy";
            case 10: return "drawer_feedback";
            case 11: return "drawer_rate";
            case 12: return "drawer_info";
        }

        return "";
    }
}
