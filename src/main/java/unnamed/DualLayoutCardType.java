/*
 * Card type with an optional second layout for narrow cards. When a card is narrower than maxWidth
 * in pixels, bit 2 is set, and the second layout and secondWidth replace the first.
 */
package unnamed;

import android.content.res.Resources;
import android.support.annotation.DimenRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public class DualLayoutCardType extends CardType {
    protected final int secondLayoutRes;
    protected final int secondWidth;
    protected final int maxWidth;

    public DualLayoutCardType(@NonNull Resources res, @NonNull CardType2 type, @StringRes int titleRes, @StringRes int subtitleRes, int layoutRes, int[] columnIds, int width, @LayoutRes int secondLayoutRes, int secondWidth, @DimenRes int maxWidthRes, boolean isFullWidth, @StringRes int helpRes) {
        // maxWidthRes is resolved to a pixel size here, so the other constructor receives pixels.
        this(type, res.getString(titleRes), subtitleRes == -1?null:res.getString(subtitleRes), layoutRes, columnIds, width, secondLayoutRes, secondWidth, res.getDimensionPixelSize(maxWidthRes), isFullWidth, helpRes);
    }

    DualLayoutCardType(@NonNull CardType2 type, @Nullable String title, @Nullable String subtitle, @LayoutRes int layoutRes, int[] columnIds, int width, @LayoutRes int secondLayoutRes, int secondWidth, @DimenRes int maxWidth, boolean isFullWidth, @StringRes int helpRes) {
        super(type, title, subtitle, layoutRes, columnIds, width, isFullWidth, helpRes);
        this.secondLayoutRes = secondLayoutRes;
        this.secondWidth = secondWidth;
        this.maxWidth = maxWidth;
    }

    public boolean hasSecondaryLayout() {
        // -1 means there is no second layout. getPreferredWidth then skips the width test and
        // always uses width.
        return this.secondLayoutRes != -1;
    }

    public boolean fitsWidth(int width) {
        // The threshold is maxWidth, not width. For maxWidth 400, a card 350 wide fits and a card
        // 400 wide does not.
        return width > 0 && width < this.maxWidth;
    }

    public int getWidth(int widthFlags) {
        // The second width is used only when a second layout exists and bit 2 is set. With flags 2
        // it is secondWidth, otherwise width.
        return this.secondLayoutRes != -1 && (widthFlags & 2) == 2?this.secondWidth:this.width;
    }

    public int getLayoutResource(int widthFlags) {
        // The same rule picks the layout, so the width and the layout always switch together.
        return this.secondLayoutRes != -1 && (widthFlags & 2) == 2?this.secondLayoutRes:this.layoutRes;
    }
}
