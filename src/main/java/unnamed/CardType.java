/*
 * Describes one kind of card: its title strings, content layout, column ids, preferred width and
 * help text. Layout code asks it which layout, width and title to use for a card's available
 * width. fitsWidth turns that width into bit 2 of a flags value, and getWidth, getLayoutResource
 * and getTitleFor read the bit back. The base class has no secondary or expandable layout, so the
 * bit only changes the title here. Subclasses override the hooks to switch layouts.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.bralatia.diabetescoach.dynamiclayout.Card;

public class CardType {
    @NonNull
    public final CardType2 type;
    @Nullable
    protected final String title;
    @Nullable
    protected final String subtitle;
    @LayoutRes
    protected final int layoutRes;
    protected final int[] columnIds;
    public final int width;
    protected final boolean fullWidth;
    @StringRes
    protected final int helpRes;

    public CardType(@NonNull Resources res, @NonNull CardType2 type, @StringRes int titleRes, @StringRes int subtitleRes, @LayoutRes int layoutRes, int[] columnIds, int width, boolean isFullWidth, @StringRes int helpRes) {
        // A subtitleRes of -1 means no subtitle and gives null. titleRes is always looked up.
        this(type, res.getString(titleRes), subtitleRes == -1?null:res.getString(subtitleRes), layoutRes, columnIds, width, isFullWidth, helpRes);
    }

    CardType(@NonNull CardType2 type, @Nullable String title, @Nullable String subtitle, @LayoutRes int layoutRes, @NonNull int[] columnIds, int width, boolean fullWidth, @StringRes int helpRes) {
        // -1 marks a missing layout, and no card type can be built without a content layout.
        if(layoutRes == -1) {
            throw new IllegalArgumentException("Invalid content layout resource ID");
        } else {
            this.type = type;
            this.title = title;
            this.subtitle = subtitle;
            this.layoutRes = layoutRes;
            this.columnIds = columnIds;
            this.width = width;
            this.fullWidth = fullWidth;
            this.helpRes = helpRes;
        }
    }

    @NonNull
    public CardType2 getType() {
        return this.type;
    }

    @Nullable
    public String toString() {
        // In the base class isMultiColumn is false, so this returns the title, which may be null.
        return this.isMultiColumn()?this.getSubtitle() + " – " + this.getSecondSubtitle():this.title;
    }

    public boolean isFullWidth() {
        return this.fullWidth;
    }

    public boolean isMultiColumn() {
        return false;
    }

    public boolean hasSecondaryLayout() {
        return false;
    }

    boolean isExpandable() {
        return false;
    }

    final boolean usesSecondaryLayout() {
        return this.hasSecondaryLayout() || this.isExpandable();
    }

    /**
     * True when a known, positive width is narrower than the preferred width. For example, with
     * width 300 a card 250 wide fits (the narrow case), while 0 or 300 does not.
     */
    public boolean fitsWidth(int width) {
        return width > 0 && width < this.width;
    }

    int widthFlags(int flags, int width) {
        // Sets bit 2 and keeps the other bits of flags. For width 300 and a card 250 wide, flags 0
        // becomes 2.
        return this.fitsWidth(width)?flags | 2:flags;
    }

    final int widthFlagsFor(int cardWidth) {
        return this.widthFlags(0, cardWidth);
    }

    public int getWidth(int widthFlags) {
        return this.width;
    }

    final int getPreferredWidth(int parentWidth) {
        // A zero width only logs an error. fitsWidth(0) is false, so the default width is used.
        if(parentWidth == 0) {
            Log.e("CardType", "getPreferredWidthFromParentWidth() Got zero parent width, this method should only be called when the layout is ready");
        }

        // Types with no secondary or expandable layout skip the width test and always take
        // getWidth(0).
        return this.usesSecondaryLayout()?this.getWidth(this.widthFlagsFor(parentWidth)):this.getWidth(0);
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final String getTitleFor(int widthFlags) {
        // The subtitle replaces the title only when bit 2 is set and the subtitle is not empty.
        // With flags 2 and a null subtitle, the title is returned.
        return !TextUtils.isEmpty(this.subtitle) && (widthFlags & 2) == 2?this.subtitle:this.title;
    }

    @Nullable
    public String getSubtitle() {
        return null;
    }

    @Nullable
    public String getSecondSubtitle() {
        return null;
    }

    public int getLayoutResource(int widthFlags) {
        return this.layoutRes;
    }

    public int getSecondLayoutResource(int widthFlags) {
        return -1;
    }

    public int[] getColumnIds() {
        return this.columnIds;
    }

    @Nullable
    public int[] getSecondColumnIds() {
        return null;
    }

    @Nullable
    public CharSequence getHelpMessage2(@NonNull Context context) {
        // A helpRes of 0 means no help text.
        if(this.helpRes == 0) {
            return null;
        } else {
            try {
                // The string resource is read as HTML. A failed lookup is logged and gives an
                // empty string rather than null.
                return Html.fromHtml(context.getString(this.helpRes));
            } catch (Exception e) {
                Log.w("CardType", "getHelpMessage() No string found with ID " + this.helpRes);
                return "";
            }
        }
    }

    public boolean hasHelp() {
        // Info cards never report help, whatever their helpRes.
        return this.type != CardType2.CARD_INFO && this.helpRes != -1;
    }

    public final boolean fitsCard(@Nullable Card card) {
        return card != null && this.fitsWidth(card.getAvailableWidth());
    }
}
