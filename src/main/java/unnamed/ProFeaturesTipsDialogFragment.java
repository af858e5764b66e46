/*
 * Tips dialog that presents pro features. Its tips come from the pro_features array with no
 * extras, the level spinner and shuffling are off, and the last tip's positive button gets the buy
 * text and the launcher icon attribute. Any close first calls GooglePlayLauncher, and a dismiss
 * inside ProFeaturesActivity also finishes that activity. Icons come from the pro launcher icon
 * lookup or from theme attributes, and the HTML helpers are built lazily once.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;

import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.ProFeaturesActivity;
import com.bralatia.diabetescoach.free.R;

public class ProFeaturesTipsDialogFragment extends TipsDialogFragment {
    @Nullable
    Html.ImageGetter imageGetter3;
    @Nullable
    Html.TagHandler tagHandler3;

    public ProFeaturesTipsDialogFragment() {
        super();
        // Reuses any arguments already set, so only these four keys are replaced.
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle(2);
        args.putBoolean("com.example.base/show_tips_level_spinner", false);
        args.putBoolean("com.example.base/shuffle_tips", false);
        args.putInt("com.example.base/last_tip_positive_button_text", R.string.action_buy);
        args.putInt("com.example.base/last_tip_positive_button_icon_attr_id", R.attr.iconLauncher);
        // This runs in the constructor, before the fragment is added, while setArguments is still
        // allowed.
        setArguments(args);
    }

    @Override
    protected void close() {
        // Every close goes through the store launch before the base close.
        GooglePlayLauncher.launch(getActivity());
        super.close();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // Other hosts stay open after dismissal; ProFeaturesActivity finishes with its exit
        // transition.
        if (activity instanceof ProFeaturesActivity) {
            activity.supportFinishAfterTransition();
        }
    }

    @Override
    @NonNull
    protected String[] getTips() {
        return getResources().getStringArray(R.array.pro_features);
    }

    @Override
    @Nullable
    protected String[] getExtraTips() {
        return null;
    }

    @Override
    @Nullable
    protected Class<? extends PreferenceActivity> getSettingsActivity() {
        return SettingsActivity.class;
    }

    @Nullable
    @Override
    protected Html.ImageGetter getImageGetter() {
        // Built on first request and then reused; it needs an attached activity to read resources.
        if (imageGetter3 == null) {
            imageGetter3 = new IconImageGetter(getActivity(), getResources().getDimensionPixelSize(R.dimen.tip_image_getter_text_size));
        }
        return imageGetter3;
    }

    @Override
    @Nullable
    protected Html.TagHandler getTagHandler() {
        if (tagHandler3 == null) {
            tagHandler3 = new HtmlListTagHandler();
        }
        return tagHandler3;
    }

    @NonNull
    @Override
    protected CharSequence getTipTitle() {
        return getString(R.string.title_pro_features);
    }

    @NonNull
    @Override
    protected Drawable getIconDrawable() {
        return getResources().getDrawable(R.drawable.ic_launcher_pro);
    }

    @DrawableRes
    @Override
    public int getDisabledIconRes(@NonNull String tipId) {
        // Only this tip ID has a disabled icon; 0 means none.
        if ("screenshot_todo_drawer".equals(tipId)) {
            return R.drawable.screenshot_todo_drawer;
        } else {
            return 0;
        }
    }
    @DrawableRes
    @Override
    public int getSelectedIconRes(@NonNull String tipId) {
        // The pro launcher lookup wins; a tip ID such as doctor reaches its theme attribute only
        // when that lookup returns 0.
        int iconId = ProRestrictions.getLauncherIconForPackage(tipId);
        if (iconId != 0) {
            return iconId;
        } else {
            @AttrRes
            int iconAttrId;
            if ("doctor".equals(tipId)) {
                iconAttrId = R.attr.iconDoctor;
            } else if ("export".equals(tipId)) {
                iconAttrId = R.attr.iconImportExport;
            } else {
                iconAttrId = 0;
            }
            if (iconAttrId != 0) {
                // Resolves the attribute in the activity theme; getResourceId gives 0 if the theme
                // lacks it, and recycle releases the array.
                TypedArray a = getActivity().obtainStyledAttributes(new int[]{iconAttrId});
                iconId = a.getResourceId(0, 0);
                a.recycle();
                return iconId;
            } else {
                return 0;
            }
        }
    }
}
