/*
 * A selectable item that keeps an ordered list of child items and finds, indexes and removes them
 * by id. Adding a child replaces any child with the same id at its old position. Otherwise it
 * inserts the child before the first child with a larger id. Each add sets the child's parent
 * link, and each removal clears it.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupItem extends SelectableItem {
    @NonNull
    final List<SelectableItem> children;

    public GroupItem(@NonNull Context context, int id, int titleId, int iconId, int _iconId,
                     boolean secondary, int initialChildListCapacity,
                     @Nullable FragmentEventListener listener) {
        super(context, id, titleId, iconId, _iconId, secondary, listener);
        // The capacity only presizes the list and does not limit how many children it can hold.
        this.children = new ArrayList<>(initialChildListCapacity);
    }

    @Override
    @Nullable
    public SelectableItem findSubItem(int id) {
        for (SelectableItem e : children) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    public int indexOfChild(int id) {
        int i = 0;
        for (SelectableItem e : children) {
            if (e.getId() == id) return i;
            ++i;
        }
        return -1;
    }

    public SelectableItem getChild(int index) {
        return children.get(index);
    }

    @Override
    @NonNull
    public List<SelectableItem> getSubItems() {
        // Returns the live list, so changes made through it skip the parent linking and placement
        // done by addChild.
        return children;
    }

    public int removeChild(int id) {
        int i = 0;
        Iterator<SelectableItem> iterator = children.iterator();
        // i tracks the position, so the result is the removed child's former index, or -1 when no
        // id matches; only the first match is removed.
        for (SelectableItem e; iterator.hasNext(); ++i) {
            e = iterator.next();
            if (e.getId() == id) {
                e.parent = null;
                iterator.remove();
                return i;
            }
        }
        return -1;
    }

    public void addChild(@NonNull SelectableItem e) {
        // Removing first replaces a duplicate in place: with ids [1,3,5], adding a new 3 removes
        // the old one at index 1 and inserts the new one there.
        int insertionIndex = removeChild(e.getId());
        if (insertionIndex >= 0) {
            children.add(insertionIndex, e);
        } else if (!children.isEmpty()) {
            insertionIndex = 0;
            // With ids [1,3,5], adding 4 stops at 5 with index 2, giving [1,3,4,5]; an id larger
            // than every child ends at the end.
            for (SelectableItem e2 : children) {
                if (e.getId() < e2.getId()) break;
                ++insertionIndex;
            }
            children.add(insertionIndex, e);
        } else {
            children.add(e);
        }
        e.parent = this;
    }
}
