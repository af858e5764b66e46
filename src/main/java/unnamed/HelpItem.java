/*
 * Holds one node of the help tree: an id, a plain-text title, a possibly styled title, an optional
 * summary and icon, and a link to the category that contains it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class HelpItem {
    /**
     * Null for top-level nodes; the HelpCategory constructor sets it, so a node placed in several
     * categories keeps the one built last.
     */
    @Nullable
    HelpItem parent;

    @NonNull
    public final String id;

    @NonNull
    public final String plainTitle;

    @NonNull
    public final CharSequence title;

    @Nullable
    public final CharSequence summary;

    @Nullable
    public final Drawable icon;

    public HelpItem(@NonNull String id, @NonNull CharSequence title, @Nullable CharSequence summary) {
        this(id, title.toString(), title, summary, null);
    }

    public HelpItem(@NonNull String id, @NonNull String plainTitle, @NonNull CharSequence title, @Nullable CharSequence summary, @Nullable Drawable icon) {
        this.id = id;
        this.plainTitle = plainTitle;
        this.title = title;
        this.summary = summary;
        this.icon = icon;
    }

    @Nullable
    public HelpItem getParent() {
        return parent;
    }

    @NonNull
    @Override
    public String toString() {
        return title.toString();
    }
}
