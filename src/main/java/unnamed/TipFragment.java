/*
 * Displays one tip page from its arguments: a title, text that subclasses may render from a text
 * code, an optional icon beside the title, an optional image below the text and up to two action
 * buttons. All views are filled in onViewCreated, and a missing title or text argument throws
 * IllegalStateException. The title icon comes from a resource id, or, when that yields no
 * drawable, from the parent TipsDialogFragment2's image getter by name. Each action carries either
 * an intent or, if no intent is given, a package name, and TipActionClickListener acts on
 * whichever one is set.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

public class TipFragment extends Fragment {

    protected TextView textView;

    /**
     * Hook for subclasses: return true after filling textView from the code, or false so the plain
     * tip_text argument is shown instead.
     */
    protected boolean renderTextCode(@NonNull TextView textView, @NonNull String textCode) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_tip, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle extras = this.getArguments();

        // A title is required, plus either plain text or a text code; otherwise the else branch
        // throws.
        if (extras != null && extras.containsKey("tip_title")
                && (extras.containsKey("tip_text") || extras.containsKey("tip_text_code")))
        {
            TextView titleView = (TextView)view.findViewById(android.R.id.title);
            TextView textView = (TextView)view.findViewById(android.R.id.text1);

            // Title and text share one typeface from TypefaceCache.
            Typeface typeface = TypefaceCache.getTypeface(view.getContext(), 2);
            titleView.setTypeface(typeface);
            textView.setTypeface(typeface);
            CharSequence title = extras.getCharSequence("tip_title");
            titleView.setText(title);

            // If renderTextCode returns false, tip_text is used; when tip_text is absent,
            // getCharSequence returns null and the text view ends up empty.
            if (!extras.containsKey("tip_text_code") || !this.renderTextCode(textView, extras.getString("tip_text_code")))
                textView.setText(extras.getCharSequence("tip_text"));

            // Available to subclasses only while the view exists; onDestroyView clears it.
            this.textView = textView;

            // Add the tip icon to the title, nine-patch icons get a fixed size
            Resources resources = this.getResources();
            int icon = extras.getInt("tip_icon", 0);
            String iconName = extras.getString("tip_icon_name");
            Fragment parent = this.getParentFragment();

            // An icon id of 0 means there is no resource icon.
            Drawable drawable = icon == 0 ? null : ViewCompatFactory.impl.getDrawable2(this.getActivity(), icon);

            if (drawable instanceof NinePatchDrawable) {
                int iconSize = resources.getDimensionPixelSize(DimenResourceIds.tips_icon_nine_patch_size);
                drawable.setBounds(0, 0, iconSize, iconSize);
            }

            // Fall back to the parent's image getter for icons without a resource
            if (!TextUtils.isEmpty(iconName) && drawable == null && parent instanceof TipsDialogFragment2) {
                Html.ImageGetter imageGetter = ((TipsDialogFragment2) parent).getImageGetter();
                // A null image getter, or a null result from it, leaves the title without an icon.
                if (imageGetter != null)
                    drawable = imageGetter.getDrawable(iconName);
            }

            // The icon goes in the right-hand slot of the title; a null drawable leaves that slot
            // empty.
            ViewCompatFactory.impl.setCompoundDrawablesWithIntrinsicBounds(titleView, null, null, drawable, null);

            int image = extras.getInt("tip_image", 0);
            if (image != 0) {
                drawable = ViewCompatFactory.impl.getDrawable2(this.getActivity(), image);
                // The image goes in the bottom slot of the text view.
                ViewCompatFactory.impl.setCompoundDrawablesWithIntrinsicBounds(textView, null, null, null, drawable);
            }

            // Set up the action buttons, either opening a market page or starting an intent
            Intent action1Intent = extras.getParcelable("action_intent1");
            String packageName1 = null;
            // The intent takes precedence: the package name is read only when there is no intent,
            // so the listener gets at most one of the two.
            if (action1Intent == null)
                packageName1 = extras.getString("action_package_name1");

            // Buttons are inflated only when a first action exists; a second action alone is never
            // shown.
            if (action1Intent != null || packageName1 != null) {
                ViewStub buttonsStub = (ViewStub)view.findViewById(ViewIds.actionButtonsStub);
                View buttons = buttonsStub.inflate();
                Button action1Button = (Button)buttons.findViewById(ViewIds.action_button1);
                Button action2Button = (Button)buttons.findViewById(ViewIds.action_button2);
                action1Button.setText(extras.getString("action_text1"));

                int action1Icon = extras.getInt("action_icon1", 0);

                if (action1Icon != 0) {
                    drawable = ViewCompatFactory.impl.getDrawable2(this.getActivity(), action1Icon);
                    // Action icons are wrapped by TintDrawable before being placed at the start of
                    // the button.
                    drawable = TintDrawable.wrap(this.getActivity(), drawable);
                    ViewCompatFactory.impl.setCompoundDrawablesWithIntrinsicBounds(action1Button, drawable, null, null, null);
                }

                action1Button.setOnClickListener(new TipActionClickListener(this, packageName1, action1Intent));
                Intent action2Intent = extras.getParcelable("action_intent2");
                String packageName2 = null;
                if (action2Intent == null)
                    packageName2 = extras.getString("action_package_name2");

                if (action2Intent != null || packageName2 != null) {
                    action2Button.setText(extras.getString("action_text2"));
                    int action2Icon = extras.getInt("action_icon2", 0);

                    if (action2Icon != 0) {
                        drawable = ViewCompatFactory.impl.getDrawable2(this.getActivity(), action2Icon);
                        drawable = TintDrawable.wrap(this.getActivity(), drawable);
                        ViewCompatFactory.impl.setCompoundDrawablesWithIntrinsicBounds(action2Button, drawable, null, null, null);
                    }

                    action2Button.setOnClickListener(new TipActionClickListener(this, packageName2, action2Intent));
                } else {
                    // Without a second action its button is removed from the layout, leaving only
                    // the first.
                    action2Button.setVisibility(View.GONE);
                }
            }

        } else {
            throw new IllegalStateException("No EXTRA_TITLE or EXTRA_TIP argument given");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the destroyed view is not kept while the fragment itself stays
        // alive.
        this.textView = null;
    }
}
