/*
 * Tip page that renders tip code as HTML, with images sized to tip text and lists handled by
 * HtmlListTagHandler, then linkifies the result into the TextView.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

public class TipHtmlRenderer extends TipFragment {
    @Override
    protected boolean renderTextCode(@NonNull TextView textView, @NonNull String code) {
        final Context context = getActivity();
        // Fresh helpers are built on each call, unlike the dialogs' cached ones.
        IconImageGetter imageGetter = new IconImageGetter(context, getResources().getDimensionPixelSize(R.dimen.tip_image_getter_text_size));
        HelpSubjectDetailFragment.linkifyText(context, textView, Html.fromHtml(code, imageGetter, new HtmlListTagHandler()));
        return true;
    }
}
