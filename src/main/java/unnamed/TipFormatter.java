package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

/**
 * Turns the text code of a tip into the text that is shown.
 */
public interface TipFormatter {
    CharSequence format(@NonNull String tip, @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler);
}
