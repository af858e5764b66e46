/*
 * Describes a card type that has a second column, extending the dual-layout type with a second
 * title and subtitle, the view ids for the second column, and an optional third layout. The public
 * constructor turns resource ids into strings and a pixel size, then hands off to the package
 * constructor, which requires a valid second-column layout. Which of the two extra layouts is used
 * depends on width flags passed in at lookup time.
 */
package unnamed;

import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public class TwoColumnCardType extends DualLayoutCardType {
    @Nullable
    final String secondTitle;
    @Nullable
    final String secondSubtitle;
    final int[] secondColumnIds;
    final int secondColumnLayoutRes;
    final int thirdColumnLayoutRes;

    public TwoColumnCardType(@NonNull Resources res, @NonNull CardType2 type, @StringRes int titleRes, @StringRes int subtitleRes, @StringRes int secondTitleRes, @LayoutRes int layoutRes, int[] columnIds, int width, @LayoutRes int secondLayoutRes, int secondWidth, int maxWidthRes, @StringRes int secondSubtitleRes, @LayoutRes int secondColumnLayoutRes, int[] secondColumnIds, @LayoutRes int thirdColumnLayoutRes, boolean isFullWidth, @StringRes int helpRes) {
        // A subtitle resource id of -1 means no subtitle, and becomes null without calling
        // getString. maxWidthRes is a dimension resource, resolved to pixels here.
        this(type, res.getString(titleRes), subtitleRes == -1?null:res.getString(subtitleRes), res.getString(secondTitleRes), layoutRes, columnIds, width, secondLayoutRes, secondWidth, res.getDimensionPixelSize(maxWidthRes), secondSubtitleRes == -1?null:res.getString(secondSubtitleRes), secondColumnLayoutRes, secondColumnIds, thirdColumnLayoutRes, isFullWidth, helpRes);
    }

    TwoColumnCardType(@NonNull CardType2 type, @Nullable String title, @Nullable String subtitle, @Nullable String secondTitle, @LayoutRes int layoutRes, int[] columnIds, int width, @LayoutRes int secondLayoutRes, int secondWidth, int maxWidth, @Nullable String secondSubtitle, @LayoutRes int secondColumnLayoutRes, int[] secondColumnIds, @LayoutRes int thirdColumnLayoutRes, boolean fullWidth, @StringRes int helpRes) {
        super(type, title, subtitle, layoutRes, columnIds, width, secondLayoutRes, secondWidth, maxWidth, fullWidth, helpRes);
        // -1 marks an absent layout, and a second-column layout is mandatory. thirdColumnLayoutRes
        // may be -1, and then the second-column layout serves all widths.
        if(secondColumnLayoutRes == -1) {
            throw new IllegalArgumentException("Invalid layout resource ID for second column");
        } else {
            this.secondTitle = secondTitle;
            this.secondSubtitle = secondSubtitle;
            this.secondColumnIds = secondColumnIds;
            this.secondColumnLayoutRes = secondColumnLayoutRes;
            this.thirdColumnLayoutRes = thirdColumnLayoutRes;
        }
    }

    public String getSubtitle() {
        // Returns secondTitle, not the subtitle passed to the superclass, so callers of
        // getSubtitle see the second column's title.
        return this.secondTitle;
    }

    public String getSecondSubtitle() {
        return this.secondSubtitle;
    }

    public boolean hasSecondaryLayout() {
        // True when either the superclass's second layout or the third-column layout is set; -1
        // means unset for both.
        return this.secondLayoutRes != -1 || this.thirdColumnLayoutRes != -1;
    }

    boolean isExpandable() {
        return true;
    }

    public boolean isMultiColumn() {
        return true;
    }

    public int getSecondLayoutResource(int widthFlags) {
        // The third layout is chosen only if it exists and bit 2 of widthFlags is set. For
        // example, flags 3 give 3&2=2 and pick the third layout, while flags 1 give 0 and fall
        // back to the second-column layout.
        return this.thirdColumnLayoutRes != -1 && (widthFlags & 2) == 2?this.thirdColumnLayoutRes:this.secondColumnLayoutRes;
    }

    public int[] getSecondColumnIds() {
        return this.secondColumnIds;
    }
}
