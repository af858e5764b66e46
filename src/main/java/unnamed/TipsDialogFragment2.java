/*
 * Shows a paged dialog of tips. Subclasses supply the tip strings, image getter, tag handler and
 * settings activity. The fragment merges the two tip arrays, shuffles them unless the arguments
 * say otherwise, and feeds them to a TipsPagerAdapter on the ViewPager from its layout. The pager
 * field is assigned in onViewCreated, and refreshPager and resetPager leave the pager alone until
 * it is set. Keys in the fragment's argument Bundle control the tips-level spinner, shuffling and
 * a special label for the last page's next button. The static helpers split an encoded tip string
 * into title, optional icon, body and trailing actions, and pack the result for one tip page.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import com.bralatia.diabetescoach.free.R;

public abstract class TipsDialogFragment2 extends DialogFragment implements IconResolver {

    /**
     * Shared default formatter for tip body text, passed on by buildTipArguments; it is assigned
     * once in the static block below.
     */
    public static final TipFormatter tipFormatter;

    /**
     * Null until onViewCreated runs; refreshPager and resetPager do nothing to the pager while it
     * is null.
     */
    ViewPager pager;

    static {
        tipFormatter = new HtmlTipFormatter();
    }

    protected void close() {
        this.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_tips, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Before Honeycomb the root view is painted from the theme's background color, falling
        // back to dark gray when the attribute is not set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            TypedArray attrs = this.getActivity().obtainStyledAttributes(new int[]{AttributeIds.colorBackground});
            view.setBackgroundColor(attrs.getColor(0, Color.DKGRAY));
            attrs.recycle();
        }

        Button close = (Button)view.findViewById(ViewIds.close);
        Button next = (Button)view.findViewById(ViewIds.next);
        ViewPager pager = (ViewPager)view.findViewById(ViewIds.pager);
        Spinner showTipsLevel = (Spinner)view.findViewById(ViewIds.showTipsLevel);

        this.pager = pager;

        Bundle args = this.getArguments();
        // Only the presence of the last-tip button text key matters here, not its value. It
        // decides whether the next button gets a page listener that relabels it on the last page.
        final boolean lastTipButton = (args != null && args.containsKey("com.example.base/last_tip_positive_button_text"));
        close.setOnClickListener(new DismissClickListener(this));
        next.setOnClickListener(new NextButtonClickListener(this, lastTipButton));

        // The spinner stays visible unless the arguments explicitly set the flag to false. With no
        // arguments, or no key, the default true applies and the spinner is seeded from the stored
        // tips level.
        if (args != null && !args.getBoolean("com.example.base/show_tips_level_spinner", true)) {
            showTipsLevel.setVisibility(View.GONE);
        } else {
            Settings2 settings = Settings2.getInstance(this.getActivity());
            showTipsLevel.setSelection(settings.getTipsLevel());
            showTipsLevel.setOnItemSelectedListener(new TipsLevelSelectedListener(this));
        }

        // Must run after this.pager is assigned above, otherwise refreshPager finds no pager and
        // builds no adapter.
        this.refreshPager();

        // Attached after the adapter exists, because the listener reads the adapter's count on
        // every page selection.
        if (lastTipButton)
            pager.setOnPageChangeListener(new TipsPageChangeListener(this, next));

        pager.setCurrentItem(0);
    }

    /**
     * Rebuilds the tip list, which reshuffles it when shuffling is on, and jumps back to the first
     * page. Before the view exists it changes nothing.
     */
    protected void resetPager() {
        ViewPager pager = this.pager;
        this.refreshPager();
        if (pager != null)
            pager.setCurrentItem(0);
    }

    /**
     * Extra tips come first and regular tips after them, so tips {a, b} with extraTips {x} gives
     * [x, a, b]. A null extraTips counts as empty. The returned list is backed by a fixed-size
     * array, so it can be shuffled in place but not grown or shrunk.
     */
    public static List<String> combineTips(@NonNull String[] tips, @Nullable String[] extraTips) {
        int tipsCount = tips.length;
        int extraTipsCount = extraTips == null ? 0 : extraTips.length;
        String[] allTips = new String[tipsCount + extraTipsCount];
        if (extraTipsCount > 0)
            System.arraycopy(extraTips, 0, allTips, 0, extraTipsCount);
        System.arraycopy(tips, 0, allTips, extraTipsCount, tipsCount);
        return Arrays.asList(allTips);
    }

    private void refreshPager() {
        ViewPager pager = this.pager;
        if (pager != null) {
            String[] tips = this.getTips();
            String[] extraTips = this.getExtraTips();
            int tipsCount = tips.length;
            int extraTipsCount = extraTips == null ? 0 : extraTips.length;
            // The counts come from the unshuffled arrays and are handed to the adapter alongside
            // the list.
            List<String> allTips = combineTips(tips, extraTips);

            Bundle args = this.getArguments();
            // Shuffles by default, including when there are no arguments. Only an explicit false
            // for the shuffle key keeps extra tips ahead of regular ones.
            if (args == null || args.getBoolean("com.example.base/shuffle_tips", true))
                Collections.shuffle(allTips);

            PagerAdapter adapter = pager.getAdapter();
            // Later refreshes update the existing TipsPagerAdapter in place. When the pager holds
            // no such adapter, a new one is created with this fragment's image getter and tag
            // handler.
            if (adapter instanceof TipsPagerAdapter) {
                ((TipsPagerAdapter)adapter).setTips(allTips, tipsCount, extraTipsCount);
            } else {
                TipsPagerAdapter currentAdapter = new TipsPagerAdapter(this, allTips, tipsCount, extraTipsCount, this.getImageGetter(), this.getTagHandler());
                pager.setAdapter(currentAdapter);
            }
        }
    }

    protected CharSequence getTipTitle() {
        return this.getString(R.string.title_tips);
    }

    protected Drawable getIconDrawable() {
        // The drawable is resolved from the activity theme through getIconAttr, so subclasses can
        // change the attribute. TypedArray.getDrawable gives null when the theme does not define
        // it.
        TypedArray attrs = this.getActivity().obtainStyledAttributes(new int[] { this.getIconAttr() });
        Drawable info = attrs.getDrawable(0);
        attrs.recycle();
        return info;
    }

    protected int getIconAttr() {
        return AttributeIds.iconInfo;
    }

    protected abstract String[] getTips();

    protected abstract String[] getExtraTips();

    protected abstract Class<? extends PreferenceActivity> getSettingsActivity();

    protected abstract Html.ImageGetter getImageGetter();

    protected abstract Html.TagHandler getTagHandler();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = this.getActivity();

        Settings2 settings = Settings2.createSettings(activity);

        Dialog dialog = new Dialog(activity, settings.getTipsLevelLimit());
        dialog.setTitle(this.getTipTitle());
        // Window features must be requested before content is set, which DialogFragment does only
        // after onCreateDialog returns. The icon drawable itself is applied later, in onStart.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The left icon is skipped on API level 20. On other levels it is applied only when a
        // dialog exists, and getDialog is null when the fragment is not shown as a dialog.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT_WATCH) {
            Dialog dialog = this.getDialog();
            if (dialog != null)
                dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, this.getIconDrawable());
        }
    }

    protected TipFragment createTipFragment() {
        return new TipFragment();
    }

    /**
     * Splits a tip like the first steps of buildTipArgumentsWithFormatter but returns a TipItem.
     * Text before the first five-underscore marker is the title, an optional icon: section names
     * the icon, and the text stops at the next marker. For example,
     * "Hi_____icon:star_____Body_____market:..." gives title Hi, icon star and text Body. With no
     * marker at all, the title is empty and the whole string is the text.
     */
    public static TipItem parseTip(String tip) {
        int titleEndPos = tip.indexOf("_____");
        String title;

        if (titleEndPos >= 0) {
            title = tip.substring(0, titleEndPos).trim();
            tip = tip.substring(titleEndPos + 5).trim();
        } else {
            Log.e("TipsDialogFragment", "getItem() Could not decode tip text: " + tip);
            title = "";
        }

        Bundle args = new Bundle(3);

        String icon = null;
        if (tip.startsWith("icon:")) {
            int iconEndPos = tip.indexOf("_____");
            if (iconEndPos >= 0) {
                icon = tip.substring(5, iconEndPos).trim();
                tip = tip.substring(iconEndPos + 5).trim();
            }
        }

        int pos = tip.indexOf("_____");
        String text = tip;
        // A marker at index 0, or no marker, leaves the text whole.
        if (pos > 0)
            text = tip.substring(0, pos);

        return new TipItem(title, text, icon);
    }

    @NonNull
    public static Bundle buildTipArguments(@NonNull String tip, @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler,
                                           @NonNull IconResolver resolver, @NonNull Context context,
                                           @NonNull Class<?> settingsActivity)
    {
        // Delegates using the shared static formatter.
        return buildTipArgumentsWithFormatter(tip, imageGetter, tagHandler, resolver, context, settingsActivity, tipFormatter);
    }

    // Tip format: "<title>_____[icon:<name>_____]<text>[_____<action>]...", actions are parsed from the end
    @NonNull
    public static Bundle buildTipArgumentsWithFormatter(@NonNull String tip, @Nullable Html.ImageGetter imageGetter, @Nullable Html.TagHandler tagHandler,
                                                        @NonNull IconResolver resolver, @NonNull Context context,
                                                        @NonNull Class<?> settingsActivity, @NonNull TipFormatter tipFormatter)
    {
        // Worked example: "Tip_____icon:bulb_____Eat
        // well_____image:plate_____settings:Open:gear:prefs" gives title Tip and icon bulb. The
        // loop then peels settings into action slot 1, then image into tip_image, leaving the text
        // "Eat well". The + 5 offsets throughout skip the five-underscore marker.
        int titleEndPos = tip.indexOf("_____");
        String title;
        String text;

        if (titleEndPos >= 0) {
            title = tip.substring(0, titleEndPos).trim();
            text = tip.substring(titleEndPos + 5).trim();
        } else {
            Log.e("TipsDialogFragment", "getItem() Could not decode tip text: " + tip);
            title = "";
            // With no marker, the title is empty and the untrimmed string becomes the text.
            text = tip;
        }

        Bundle args = new Bundle(3);

        if (text.startsWith("icon:")) {
            int iconEndPos = text.indexOf("_____");
            if (iconEndPos >= 0) {
                String iconName = text.substring(5, iconEndPos).trim();
                text = text.substring(iconEndPos + 5).trim();
                args.putInt("tip_icon", resolver.getNormalIconRes(iconName));
                args.putString("tip_icon_name", iconName);
            } else {
                // The icon: prefix stays in the text. Since the text then holds no marker, the
                // action loop below does nothing either.
                Log.e("TipsDialogFragment", "getItem() Could not decode tip icon: " + tip);
            }
        }

        int actionCount = 0;
        int listIndex;

        // Each pass cuts the text at its last marker, so the rightmost action fills slot 1 and the
        // one before it fills slot 2. Every pass increments actionCount, including image and
        // unknown types, so only the last two markers can fill action slots.
        while ((listIndex = text.lastIndexOf("_____")) >= 0) {
            String actionString = text.substring(listIndex + 5);
            // split(":") drops trailing empty tokens, so "market:Buy:cart:" yields three tokens.
            // Any extra colon inside a token also changes the count.
            String[] currentTokens = actionString.split(":");
            text = text.substring(0, listIndex);
            String actionType = currentTokens[0].trim();

            if (actionCount < 2 && "market".equals(actionType)) {
                if (currentTokens.length != 4) {
                    // A malformed action aborts the whole Bundle build with this exception instead
                    // of being skipped.
                    throw new IllegalStateException("Invalid tip action 'market' encoding: \"" + actionString + "\". Excepted this syntax: \"<action type>:<text>:<icon>:<data>\"");
                } else {
                    String actionText = currentTokens[1].trim();
                    String actionIconName = currentTokens[2].trim();

                    // Prefers the selected icon variant and falls back to the normal one when the
                    // resolver returns 0.
                    int actionIcon = resolver.getSelectedIconRes(actionIconName);
                    if (actionIcon == 0)
                        actionIcon = resolver.getNormalIconRes(actionIconName);

                    String actionPackageName = currentTokens[3].trim();

                    if (actionCount == 0) {
                        args.putString("action_text1", actionText);
                        args.putInt("action_icon1", actionIcon);
                        args.putString("action_package_name1", actionPackageName);
                    } else if (actionCount == 1) {
                        args.putString("action_text2", actionText);
                        args.putInt("action_icon2", actionIcon);
                        args.putString("action_package_name2", actionPackageName);
                    }
                }
            } else if (actionCount < 2 && "settings".equals(actionType)) {
                if (currentTokens.length < 3) {
                    throw new IllegalStateException("Invalid tip action 'settings' encoding: \"" + actionString + "\". Excepted this syntax: \"<action type>:<text>:<icon>(:<data>)\"");
                } else {
                    String actionText = currentTokens[1].trim();
                    String actionIconName = currentTokens[2].trim();

                    int actionIconx = resolver.getSelectedIconRes(actionIconName);
                    if (actionIconx == 0)
                        actionIconx = resolver.getNormalIconRes(actionIconName);

                    // The optional fourth token names a settings fragment. From Honeycomb on, it
                    // is sent as the :android:show_fragment extra, which PreferenceActivity reads
                    // to open that fragment directly.
                    String actionTag = currentTokens.length < 4 ? null : currentTokens[3].trim();

                    Intent actionIntent = new Intent(context, settingsActivity);
                    if (!TextUtils.isEmpty(actionTag) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        actionIntent.putExtra(":android:show_fragment", actionTag);
                    }

                    if (actionCount == 0) {
                        args.putString("action_text1", actionText);
                        args.putInt("action_icon1", actionIconx);
                        args.putParcelable("action_intent1", actionIntent);

                    } else if (actionCount == 1) {
                        args.putString("action_text2", actionText);
                        args.putInt("action_icon2", actionIconx);
                        args.putParcelable("action_intent2", actionIntent);
                    }
                }
            } else if ("image".equals(actionType)) {
                // An image action needs a second token; without one, this index throws
                // ArrayIndexOutOfBoundsException. Images are accepted in any pass, and the
                // leftmost one is processed last, so its resource ends up in tip_image.
                String imageName = currentTokens[1].trim();
                // Tries the disabled icon variant first, then the normal one; 0 from both means no
                // matching image.
                int imageRes = resolver.getDisabledIconRes(imageName);

                if (imageRes == 0)
                    imageRes = resolver.getNormalIconRes(imageName);

                if (imageRes == 0) {
                    Log.e("TipsDialogFragment", "Did not find image with name \"" + imageName + "\" in tips string");
                } else {
                    args.putInt("tip_image", imageRes);
                }
            }
            ++actionCount;
        }

        // The title goes through the plain HTML parser, while the body uses the given formatter.
        // The raw body, with all markers removed, is also kept under tip_text_code.
        CharSequence titleSequence = Html.fromHtml(title, imageGetter, tagHandler);

        args.putCharSequence("tip_title", titleSequence);
        args.putString("tip_text_code", text);
        CharSequence textSequence= tipFormatter.format(text, imageGetter, tagHandler);
        args.putCharSequence("tip_text", textSequence);
        return args;
    }
}
