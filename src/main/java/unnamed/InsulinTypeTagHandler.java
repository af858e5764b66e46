/*
 * Html tag handler that turns the custom smallbr tag into a newline drawn at 8 dp; it leaves all
 * other tags untouched.
 */
package unnamed;

import android.text.Editable;
import android.text.Html;
import android.text.style.AbsoluteSizeSpan;

import com.bralatia.diabetescoach.preferences.InsulinTypePreference;

import org.xml.sax.XMLReader;

public class InsulinTypeTagHandler implements Html.TagHandler {

    final InsulinTypePreference preference;

    public InsulinTypeTagHandler(InsulinTypePreference preference) {
        this.preference = preference;
    }

    @Override
    public void handleTag(boolean opening, String tag, final Editable output, final XMLReader xmlReader) {

        if ("smallbr".equals(tag)) {
            // The start is taken before appending, so the span begins at the new character.
            final int spanStart = Math.max(0, output.length());
            output.append("\n");
            final int spanEnd = output.length();
            // True means 8 density-independent pixels, which shrinks the height of just this
            // newline.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(8, true);
            output.setSpan(sizeSpan, spanStart, spanEnd, 0);
        }
    }
}
