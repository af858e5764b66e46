/*
 * Handles list and code tags for Html.fromHtml, which hands tags it does not render itself to this
 * handler. Opening ul, ol or dd pushes the tag and the current item number onto two stacks;
 * closing them pops both, so a nested ordered list restarts its count and the parent resumes its
 * own. Closing li marks the text just written as a bulleted or numbered item, indented 15 per open
 * list level, and code tags wrap their text in a monospace span.
 */
package unnamed;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.TypefaceSpan;

import java.util.Vector;

import org.xml.sax.XMLReader;

public class HtmlListTagHandler implements Html.TagHandler {

    private int orderedIndex = 0;
    private Vector<String> openTags = new Vector<String>();
    private Vector<Integer> savedIndexes = new Vector<Integer>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul".equals(tag) || "ol".equals(tag) || "dd".equals(tag)) {
            if (opening) {
                openTags.add(tag);
                savedIndexes.add(orderedIndex);
                // Each new list numbers its items from 1, since appendListItem increments before
                // use.
                orderedIndex = 0;
            } else {
                openTags.remove(tag);
                orderedIndex = savedIndexes.isEmpty() ? 0 : savedIndexes.remove(savedIndexes.size() - 1);
            }
        } else if ("li".equals(tag) && !opening) {
            appendListItem(output);
        } else if ("code".equalsIgnoreCase(tag)) {
            if (opening) {
                // A zero-length mark at the current end records where the code text starts, so the
                // closing tag can find it.
                output.setSpan(new TypefaceSpan("monospace"), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                TypefaceSpan sf = (TypefaceSpan) findSpanWithFlag(output, TypefaceSpan.class);
                int where = output.getSpanStart(sf);
                output.setSpan(new TypefaceSpan("monospace"), where, output.length(), 0);
            }
        }
    }

    /**
     * Example: "a\nitem" becomes "a\nitem\n" of length 7; split drops the trailing empty part, so
     * the last line is "item" and start is 7 - 4 - 1 = 2, its first letter. Nothing is added when
     * dd is innermost, and with no open list lastElement throws NoSuchElementException.
     */
    private void appendListItem(Editable output) {
        if (openTags.lastElement().equals("ul")) {
            output.append("\n");
            String[] split = output.toString().split("\n");
            int lastIndex = split.length - 1;
            int start = output.length() - split[lastIndex].length() - 1;
            output.setSpan(new BulletSpan(openTags.size() * 15), start, output.length(), 0);
        } else if (openTags.lastElement().equals("ol")) {
            orderedIndex++;
            output.append("\n");
            String[] split = output.toString().split("\n");
            int lastIndex = split.length - 1;
            int start = output.length() - split[lastIndex].length() - 1;
            output.insert(start, orderedIndex + ". ");
            output.setSpan(new LeadingMarginSpan.Standard(openTags.size() * 15), start, output.length(), 0);
        }
    }

    /**
     * Scans from the last span backwards and returns the latest one flagged SPAN_MARK_MARK, or
     * null when there is none.
     */
    private Object findSpanWithFlag(Editable output, Class clazz) {
        Object objs[] = output.getSpans(0, output.length(), clazz);
        if (objs.length == 0) {
            return null;
        } else {
            for (int i = objs.length; i > 0; i--) {
                if (output.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                    return objs[i - 1];
                }
            }
            return null;
        }
    }
}
