/*
 * General tips dialog that takes its tips from the tips and flavor_specific_tips string arrays and
 * shows each page through TipHtmlRenderer. It maps each tip ID to an icon drawable by trying fixed
 * drawables, then the pro launcher lookup, then theme attributes, with 0 meaning no icon. Each
 * time it starts, it passes "Tips dialog" to TrackingApplication.onSuccess. The static helpers
 * read and merge the same two arrays from any Context without a dialog instance. The HTML image
 * getter and tag handler are created lazily and kept for the fragment's lifetime.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceActivity;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

import java.util.List;

public class TipsDialogFragment extends TipsDialogFragment2 {
    @Nullable
    Html.ImageGetter imageGetter;
    @Nullable
    Html.TagHandler tagHandler;

    /**
     * Uses the same two arrays as getTips and getExtraTips and merges them through combineTips.
     */
    @NonNull
    public static List<String> getMergedTips(@NonNull Context context) {
        return combineTips(getTipsArray(context), getFlavorTipsArray(context));
    }

    @NonNull
    public static String[] getTipsArray(@NonNull Context context) {
        return context.getResources().getStringArray(R.array.tips);
    }

    @Nullable
    public static String[] getFlavorTipsArray(@NonNull Context context) {
        return context.getResources().getStringArray(R.array.flavor_specific_tips);
    }

    @Override
    @NonNull
    protected String[] getTips() {
        return getResources().getStringArray(R.array.tips);
    }

    @Override
    @Nullable
    protected String[] getExtraTips() {
        return getResources().getStringArray(R.array.flavor_specific_tips);
    }

    @Override
    @Nullable
    protected Class<? extends PreferenceActivity> getSettingsActivity() {
        return SettingsActivity.class;
    }

    @DrawableRes
    @Override
    public int getNormalIconRes(@NonNull String tipId) {
        return getSelectedIconRes(tipId);
    }

    @DrawableRes
    @Override
    public int getSelectedIconRes(@NonNull String tipId) {
        // Fixed app icons come first; for example, launcher returns ic_launcher without consulting
        // the pro lookup.
        switch (tipId) {
            case "nutrator":
                return R.drawable.ic_nutrator;
            case "nutrator_pro":
                return R.drawable.ic_nutrator_pro;
            case "launcher":
                return R.drawable.ic_launcher;
        }
        // Then comes the pro launcher lookup; any nonzero result wins over the theme attributes
        // below.
        int drawableId = ProRestrictions.getLauncherIconForPackage(tipId);
        if (drawableId != 0) {
            return drawableId;
        }
        // Other icons are resolved through theme attributes
        int iconAttrId;
        switch (tipId) {
            case "settings":
                iconAttrId = R.attr.iconSettings;
                break;
            case "card":
                // card resolves to a background attribute, not an icon one.
                iconAttrId = R.attr.contentBackgroundSelected;
                break;
            case "time":
                iconAttrId = R.attr.iconTime;
                break;
            case "favorite":
                iconAttrId = R.attr.iconFavorite;
                break;
            case "stock":
                iconAttrId = R.attr.iconStock;
                break;
            case "doctor":
                iconAttrId = R.attr.iconDoctor;
                break;
            case "correction_insulin":
                iconAttrId = R.attr.iconInsulinPenCorrection;
                break;
            case "share":
                iconAttrId = R.attr.iconShare;
                break;
            case "guess":
                iconAttrId = R.attr.iconBloodsugarUnknown;
                break;
            case "food":
                iconAttrId = R.attr.iconFoodBig;
                break;
            case "diary":
                iconAttrId = R.attr.iconDiary;
                break;
            case "send":
                iconAttrId = R.attr.iconSend;
                break;
            // star and favorite share iconFavorite.
            case "star":
                iconAttrId = R.attr.iconFavorite;
                break;
            case "rate":
                iconAttrId = R.attr.iconRate;
                break;
            case "pump":
                iconAttrId = R.attr.iconInsulinPump;
                break;
            case "style":
                iconAttrId = R.attr.iconStyle;
                break;
            case "add":
                iconAttrId = R.attr.iconAdd;
                break;
            default:
                iconAttrId = 0;
                break;
        }
        // Unknown IDs end here with 0, so the theme is never queried for them.
        if (iconAttrId == 0) {
            return 0;
        }
        // Looks the attribute up in the activity theme; getResourceId gives 0 if the theme lacks
        // it, and the array is recycled after the single read.
        TypedArray a = getActivity().obtainStyledAttributes(new int[]{iconAttrId});
        drawableId = a.getResourceId(0, 0);
        a.recycle();
        return drawableId;
    }

    @DrawableRes
    @Override
    public int getDisabledIconRes(@NonNull String tipId) {
        // Only screenshot_todo_drawer has a disabled icon; every other ID gets 0.
        if ("screenshot_todo_drawer".equals(tipId)) {
            return R.drawable.screenshot_todo_drawer;
        } else {
            return 0;
        }
    }

    @Override
    @NonNull
    protected TipFragment createTipFragment() {
        // Each page is a TipHtmlRenderer, so tip code goes through its HTML rendering.
        return new TipHtmlRenderer();
    }

    @Override
    public void onStart() {
        // After the base start, it reports the fixed name from refreshPager, "Tips dialog", to
        // TrackingApplication.onSuccess along with the host activity.
        super.onStart();
        ((TrackingApplication) getActivity().getApplication()).onSuccess(getActivity(), refreshPager());
    }

    private String refreshPager() {
        return "Tips dialog";
    }

    @Override
    @Nullable
    protected Html.ImageGetter getImageGetter() {
        // Created on first request while an activity is attached, then reused for the fragment's
        // lifetime.
        if (imageGetter == null) {
            imageGetter = new IconImageGetter(getActivity(), getResources().getDimensionPixelSize(R.dimen.tip_image_getter_text_size));
        }
        return imageGetter;
    }

    @Override
    @Nullable
    protected Html.TagHandler getTagHandler() {
        // Same lazy pattern, giving one HtmlListTagHandler per fragment.
        if (tagHandler == null) {
            tagHandler = new HtmlListTagHandler();
        }
        return tagHandler;
    }
}
