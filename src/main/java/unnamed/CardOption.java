/*
 * Describes one option on a card. It holds a theme attribute and a title string resource, which
 * are fixed at construction, and an enabled flag and a click listener, which can change later. The
 * fields are public, so they are read directly rather than through getters.
 */
package unnamed;

import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;

public class CardOption {
    @AttrRes
    public final int themeAttr;

    @StringRes
    public final int titleRes;

    /**
     * Defaults to true, so an option stays enabled until setEnabled(false) is called.
     */
    public boolean enabled = true;

    @Nullable
    public View.OnClickListener clickListener;

    public CardOption(@AttrRes int themeAttr, @StringRes int titleRes) {
        // Leaves the listener null, so it must be supplied later through setClickListener.
        this(themeAttr, titleRes, null);
    }

    public CardOption(@AttrRes int themeAttr, @StringRes int titleRes, @NonNull View.OnClickListener clickListener) {
        this.themeAttr = themeAttr;
        this.titleRes = titleRes;
        this.clickListener = clickListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setClickListener(@Nullable View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
