package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.free.R;

/**
 * Shows one help topic, looked up by the "item_id" argument, with its icon above the text and "#"
 * links routed to HelpLinkSpan.
 */
public class HelpSubjectDetailFragment extends Fragment {

    private HelpItem subject;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_helpsubject_detail, container, false);

        CharSequence subjectText = null;
        FragmentActivity activity = getActivity();
        // The topic is looked up only once per instance; getArguments() must be non-null here or
        // containsKey throws.
        if ((subject == null) && getArguments().containsKey("item_id")) {
            // Load the help item specified by the fragment arguments.
            subject = HelpRegistry.getItemsById(activity).get(getArguments().getString("item_id"));
        }
        TextView subjectView = (TextView) rootView.findViewById(R.id.helpsubject_detail);
        // Show the requested content
        if (subject == null) {
            subjectText = Html.fromHtml(getString(R.string.help_not_found));
            subjectView.setText(subjectText);
            Linkify.addLinks(subjectView, MainActivity.hashtagPattern, null);
            subjectView.setMovementMethod(LinkMovementMethod.getInstance());
            activity.setTitle(getString(R.string.title_not_found));
            subjectView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            subjectView.setTypeface(TypefaceCache.getTypeface(activity, 2));

            // Process the topic text
            subjectText = subject.summary;
            if (subjectText == null)
                subjectText = Html.fromHtml(getString(R.string.help_not_found));

            // Set the title to the name of the topic, if possible including its parent
            if ((subject.getParent() == null) || (!TextUtils.isEmpty(subject.plainTitle) && subject.plainTitle.contains(": "))) {
                activity.setTitle(subject.plainTitle);
            } else {
                final String parent = subject.getParent().plainTitle;
                activity.setTitle(parent + ": " + subject.plainTitle);
            }

            // Set the icon top of the text
            subjectView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.default_padding_more));
            subjectView.setCompoundDrawablesWithIntrinsicBounds(null, subject.icon, null, null);
        }
        subjectView.setText(subjectText);
        // With a null scheme each hashtag match becomes a URLSpan whose URL is the matched text,
        // so "#topic" stays a "#" link.
        Linkify.addLinks(subjectView, MainActivity.hashtagPattern, null);
        subjectView.setMovementMethod(LinkMovementMethod.getInstance());


        // Post processing of the content: Redirect all spans with a reference tag to our local span, inject navigation code
        if ((subjectView.getText() instanceof Spannable)) {
            // Offsets read from content are applied to a copy of subjectText; both hold the same
            // characters, so starts and ends map one to one.
            final int end = subjectText.length();
            Spannable content = (Spannable) subjectView.getText();
            URLSpan[] spans = content.getSpans(0, end, URLSpan.class);
            if ((spans != null) && (spans.length > 0)) {
                // The builder copies subjectText with its spans; removeSpan is a no-op for spans
                // it does not hold.
                SpannableStringBuilder ssb = new SpannableStringBuilder(subjectText);

                HelpLinkListener helpLinkListener = HelpRegistry.createNavigator(activity);

                // Remove the old span and add the custom, clickable span
                for (URLSpan span : spans) {
                    // Only references starting with "#" are redirected; other URLs get no
                    // HelpLinkSpan.
                    if (!TextUtils.isEmpty(span.getURL()) && span.getURL().startsWith("#")) {
                        ssb.removeSpan(span);
                        ssb.setSpan(new HelpLinkSpan(span.getURL(), helpLinkListener), content.getSpanStart(span), content.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Set the updated content
                subjectView.setText(ssb);
            }
        }


        return rootView;
    }


    /**
     * Same hashtag linking and "#" redirection for any TextView. Empty text returns early and
     * leaves the view's current text untouched.
     */
    public static void linkifyText (@NonNull Context context, @NonNull TextView view, @NonNull CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            // Linkify escpecially Hashtags
            if (!view.getLinksClickable()) {
                view.setLinksClickable(true);
                // Set the link color to the accent color, if possible
                TypedArray colorTypedArray = context.obtainStyledAttributes(new int[]{R.attr.colorAccent});
                // The second argument is used when the theme defines no colorAccent.
                int highlightColor = colorTypedArray.getColor(0, -16776961);
                colorTypedArray.recycle();
                view.setLinkTextColor(highlightColor);
            }
            view.setText(text);
            Linkify.addLinks(view, MainActivity.hashtagPattern, null);
            view.setMovementMethod(LinkMovementMethod.getInstance());


            // Post processing of the content: Redirect all spans with a reference tag to our local span, inject navigation code
            if ((view.getText() instanceof Spannable)) {
                final int end = text.length();
                Spannable content = (Spannable) view.getText();
                URLSpan[] spans = content.getSpans(0, end, URLSpan.class);
                if ((spans != null) && (spans.length > 0)) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);

                    HelpLinkListener helpLinkListener = HelpRegistry.createNavigator(context);

                    // Remove the old span and add the custom, clickable span
                    for (URLSpan span : spans) {
                        if (!TextUtils.isEmpty(span.getURL()) && span.getURL().startsWith("#")) {
                            ssb.removeSpan(span);
                            ssb.setSpan(new HelpLinkSpan(span.getURL(), helpLinkListener), content.getSpanStart(span), content.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Set the updated content
                    view.setText(ssb);
                }
            }
        }
    }

}
