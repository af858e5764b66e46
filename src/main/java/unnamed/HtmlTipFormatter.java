/*
 * Turns a tip string into styled text with Html.fromHtml, passing the optional image getter and
 * tag handler straight through.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

final class HtmlTipFormatter implements TipFormatter {

    @Override
    public CharSequence format(@NonNull String tip, @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler) {
        return Html.fromHtml(tip, imageGetter, tagHandler);
    }
}
