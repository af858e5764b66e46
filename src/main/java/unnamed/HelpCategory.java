/*
 * Makes a help node with a null summary that holds the given child list as is, without a copy, and
 * sets this category as the parent of each child.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class HelpCategory extends HelpItem {
    @NonNull
    public final List<HelpItem> children;

    public HelpCategory(@NonNull String id, @NonNull List<HelpItem> children, @NonNull CharSequence title, @Nullable Drawable icon) {
        this(id, children, title.toString(), title, icon);
    }

    public HelpCategory(@NonNull String id, @NonNull List<HelpItem> children, @NonNull String plainTitle, @NonNull CharSequence title, @Nullable Drawable icon) {
        super(id, plainTitle, title, null, icon);
        this.children = children;
        // Only children present at construction are re-parented; items added to the list later
        // keep their old parent.
        for (HelpItem child : children)
            child.parent = this;
    }
}
