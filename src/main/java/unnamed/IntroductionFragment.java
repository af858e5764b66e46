/*
 * Introduction dialog built on the tips dialog: it shows the introduction string array in fixed
 * order with no level spinner and renders the tip HTML through a lazily created image getter and
 * list tag handler. It also resolves icon keys to drawables. When the dialog is dismissed it asks
 * whether to synchronize, and each start reports a fixed label to the application.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

public class IntroductionFragment extends TipsDialogFragment {

    /**
     * Arguments are set here so the tips base class can read them later; a new fragment has no
     * arguments yet, so a fresh bundle is usually created, and the last tip's positive button gets
     * the start text and the launcher icon.
     */
    public IntroductionFragment() {
        Bundle arguments = getArguments();
        if (arguments == null)
            arguments = new Bundle(2);
        arguments.putBoolean("com.example.base/show_tips_level_spinner", false);
        arguments.putBoolean("com.example.base/shuffle_tips", false);
        arguments.putInt("com.example.base/last_tip_positive_button_text", R.string.action_start);
        arguments.putInt("com.example.base/last_tip_positive_button_icon_attr_id", R.attr.iconLauncher);
        setArguments(arguments);
    }
    
    @Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		// The base dismissal runs first; the sync question is skipped when the fragment is no
		// longer attached to an activity, and declining simply closes it.
		super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        BaseUtils.createDialogBuilder(activity)
        	.setTitle(R.string.pref_title_sync_with_google)
        	.setMessage(R.string.pref_question_sync_with_google)
        	.setPositiveButton(R.string.action_synchronize, new IntroductionSyncListener(this, activity))
        	.setNegativeButton(R.string.action_do_not_synchronize, null)
        	.show();
	}

	@Nullable
    Html.ImageGetter imageGetter2;

    @Nullable
    Html.TagHandler tagHandler2;

    @Override
    @Nullable
    protected Html.ImageGetter getImageGetter() {
        // Created on the first request and cached, so later calls reuse one getter whose icon size
        // comes from the tip text size dimension.
        Html.ImageGetter imageGetter = this.imageGetter2;
        if (imageGetter == null) {
            imageGetter = new IconImageGetter(getActivity(), getResources().getDimensionPixelSize(R.dimen.tip_image_getter_text_size));
            this.imageGetter2 = imageGetter;
        }
        return imageGetter;
    }

    @Override
    @Nullable
    protected Html.TagHandler getTagHandler() {
        Html.TagHandler tagHandler = this.tagHandler2;
        if (tagHandler == null) {
            tagHandler = new HtmlListTagHandler();
            this.tagHandler2 = tagHandler;
        }
        return tagHandler;
    }

    @Override
    @NonNull
    protected String[] getTips() {
        return getResources().getStringArray(R.array.introduction);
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

    @Override
    protected CharSequence getTipTitle() {
        return getString(R.string.introduction);
    }

    @Override
    protected Drawable getIconDrawable() {
        return getResources().getDrawable(R.drawable.ic_launcher);
    }

    /**
     * Returns no normal or disabled icon for any key; only the selected variant is resolved.
     */
    @Override
    public int getNormalIconRes(@NonNull String key) {
        return 0;
    }

    @Override
    public int getDisabledIconRes(@NonNull String key) {
        return 0;
    }

    @Override
    public int getSelectedIconRes(@NonNull String key) {
        int resId;
        // The launcher key returns its drawable directly; other keys first try a package-specific
        // launcher icon, then a theme attribute, and finally fall back to 0.
        if ("launcher".equals(key))
        	return R.drawable.ic_launcher;
        resId = ProRestrictions.getLauncherIconForPackage(key);
        if (resId != 0)
            return resId;
        int attrId;
        switch (key) {
            case "arrowRight":
                attrId = R.attr.arrowRight;
                break;
            case "card":
                attrId = R.attr.contentBackgroundSelected;
                break;
            case "launcher":
                attrId = R.attr.contentBackgroundSelected;
                break;
            case "add":
                attrId = R.attr.iconAdd;
                break;
            case "settings":
                attrId = R.attr.iconSettings;
                break;
            default:
                attrId = 0;
        }
        if (attrId == 0)
            return 0;
        // Resolves the attribute against the activity's theme; getResourceId yields 0 if the theme
        // lacks it, and the typed array is recycled because it is pooled.
        TypedArray a = getActivity().obtainStyledAttributes(new int[] {attrId});
        resId = a.getResourceId(0, 0);
        a.recycle();
        return resId;
    }

    @Override
    public void onStart() {
        // After the base start runs, the fixed label from refreshPager is reported to the
        // application on every start.
        super.onStart();
        ((TrackingApplication) getActivity().getApplication()).onSuccess(getActivity(), refreshPager());
    }

    private String refreshPager() {
        return "Introduction dialog";
    }

}
