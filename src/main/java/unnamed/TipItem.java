/*
 * Holds one tip's title, text and optional icon name as final fields, leaving the decoding of the
 * string form to other code.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A tip decoded from its string form "title_____[icon:name_____]text[_____action...]".
 */
public class TipItem {
    @NonNull
    public final String title;
    @NonNull
    public final String text;
    /**
     * The only field allowed to be null; title and text are marked non-null.
     */
    @Nullable
    public final String iconName;

    public TipItem(@NonNull String title, @NonNull String text, @Nullable String iconName) {
        this.title = title;
        this.text = text;
        this.iconName = iconName;
    }
}
