/*
 * Supplies the changelog dialog with its content: the resource array of names, a string array
 * picked by index, the settings activity class, an HTML image getter and tag handler that are
 * cached after first use, and drawables looked up by short icon name. Icon lookup tries fixed
 * drawables first, then a per-package launcher icon, then theme attributes resolved against the
 * host activity. Each start reports the screen to the application for tracking. Instances are
 * built through newInstance so their arguments are set.
 */
package unnamed;

import android.content.res.TypedArray;
import android.preference.PreferenceActivity;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.activities.SettingsActivity;
import com.bralatia.diabetescoach.free.R;

public class ChangelogDialogFragment extends ChangelogFragment
{
	/**
	 * Null until the first getImageGetter call, then reused for the life of this fragment
	 * instance.
	 */
	@Nullable
	Html.ImageGetter imageGetter;

	/**
	 * Cached the same way by getTagHandler.
	 */
	@Nullable
	Html.TagHandler tagHandler;

	@Override
	public int getVersionNamesArrayResId()
	{
		return R.array.changelog_versions;
	}

	@Override
	@NonNull
	protected String[] getVersionNames(int index)
	{
		// Indexes 1 to 17 each pick a fixed array; 0, negative or larger indexes all fall to the
		// default branch, so an out-of-range index does not throw here.
		switch (index)
		{
			case 1:
				return getResources().getStringArray(R.array.changelog_2_5);

			case 2:
				return getResources().getStringArray(R.array.changelog_2_4_1);

			case 3:
				return getResources().getStringArray(R.array.changelog_2_4);

			case 4:
				return getResources().getStringArray(R.array.changelog_2_3_2);

			case 5:
				return getResources().getStringArray(R.array.changelog_2_3_1);

			case 6:
				return getResources().getStringArray(R.array.changelog_2_3);

			case 7:
				return getResources().getStringArray(R.array.changelog_2_2);

			case 8:
				return getResources().getStringArray(R.array.changelog_2_1);

			case 9:
				return getResources().getStringArray(R.array.changelog_2_0);

			case 10:
				return getResources().getStringArray(R.array.changelog_1_4);

			case 11:
				return getResources().getStringArray(R.array.changelog_1_3);

			case 12:
				return getResources().getStringArray(R.array.changelog_1_2_2);

			case 13:
				return getResources().getStringArray(R.array.changelog_1_2_1);

			case 14:
				return getResources().getStringArray(R.array.changelog_1_2);

			case 15:
				return getResources().getStringArray(R.array.changelog_1_1);

			case 16:
				return getResources().getStringArray(R.array.changelog_1_0_2);

			case 17:
				return getResources().getStringArray(R.array.changelog_1_0_1);

			default:
				return getResources().getStringArray(R.array.changelog_2_5_1);
		}
	}

	@Nullable
	@Override
	protected Class<? extends PreferenceActivity> getSettingsActivity()
	{
		return SettingsActivity.class;
	}

	@Nullable
	@Override
	protected Html.ImageGetter getImageGetter()
	{
		Html.ImageGetter result = imageGetter;
		if (result == null)
		{
			// Built from the host activity and a text size in pixels, so getActivity must not be
			// null the first time this runs.
			result = new IconImageGetter(getActivity(), getResources().getDimensionPixelSize(R.dimen.tip_image_getter_text_size));
			imageGetter = result;
		}
		return result;
	}

	@Nullable
	@Override
	protected Html.TagHandler getTagHandler()
	{
		Html.TagHandler result = tagHandler;
		if (result == null)
		{
			result = new HtmlListTagHandler();
			tagHandler = result;
		}
		return result;
	}

	@Override
	@DrawableRes
	public int getSelectedIconRes(@NonNull String icon)
	{
		switch (icon)
		{
			case "nutrator":
				return R.drawable.ic_nutrator;

			case "nutrator_pro":
				return R.drawable.ic_nutrator_pro;

			case "launcher":
				return R.drawable.ic_launcher;

			default:
				// A non-zero package lookup wins; 0 means no launcher icon, so the name is tried
				// as a theme attribute next.
				int launcherIcon = ProRestrictions.getLauncherIconForPackage(icon);
				if (launcherIcon != 0)
					return launcherIcon;

				int iconResource;
				switch (icon)
				{
					case "translate":
						iconResource = R.attr.iconTranslate;
						break;

					case "diary":
						iconResource = R.attr.iconDiary;
						break;

					case "send":
						iconResource = R.attr.iconSend;
						break;

					case "correction_insulin":
						iconResource = R.attr.iconInsulinPenCorrection;
						break;

					case "favorite":
						iconResource = R.attr.iconFavorite;
						break;

					// Both "favorite" and "star" resolve to the same attribute.
					case "star":
						iconResource = R.attr.iconFavorite;
						break;

					case "food":
						iconResource = R.attr.iconFoodBig;
						break;

					case "filter":
						iconResource = R.attr.iconFilter;
						break;

					case "add":
						iconResource = R.attr.iconAdd;
						break;

					case "sync":
						iconResource = R.attr.iconSync;
						break;

					case "card":
						iconResource = R.attr.contentBackgroundSelected;
						break;

					case "style":
						iconResource = R.attr.iconStyle;
						break;

					case "share":
						iconResource = R.attr.iconShare;
						break;

					case "stock":
						iconResource = R.attr.iconStock;
						break;

					case "guess":
						iconResource = R.attr.iconBloodsugarUnknown;
						break;

					case "pump":
						iconResource = R.attr.iconInsulinPump;
						break;

					case "bug":
						iconResource = R.attr.iconBug;
						break;

					case "doctor":
						iconResource = R.attr.iconDoctor;
						break;

					case "info":
						iconResource = R.attr.iconInfo;
						break;

					case "settings":
						iconResource = R.attr.iconSettings;
						break;

					case "therapy":
						iconResource = R.attr.iconTherapy;
						break;

					case "rate":
						iconResource = R.attr.iconRate;
						break;

					case "time":
						iconResource = R.attr.iconTime;
						break;

					// Unknown names give 0, meaning no icon.
					default:
						return 0;
				}

				// The attribute is resolved against the activity's current theme, so one name can
				// give a different drawable per theme; getResourceId returns 0 when the theme does
				// not define it.
				TypedArray a = getActivity().obtainStyledAttributes(new int[] {iconResource});
				int resource = a.getResourceId(0, 0);
				// The id is read out before the TypedArray is recycled, which must happen after
				// use.
				a.recycle();

				return resource;
		}
	}

	/**
	 * Only the selected state has icons; disabled and normal lookups always return 0.
	 */
	@Override
	@DrawableRes
	public int getDisabledIconRes(@NonNull String icon)
	{
		return 0;
	}

	@Override
	public int getNormalIconRes(@NonNull String icon)
	{
		return 0;
	}

	/**
	 * Runs on every start, not only the first; the cast throws ClassCastException if the
	 * Application is not a TrackingApplication.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		// tracking
		((TrackingApplication)getActivity().getApplication()).onSuccess(getActivity(), getTrackingScreenName());
	}

	private String getTrackingScreenName()
	{
		return "Changelog dialog"; //$NON-NLS-1$
	}

	/**
	 * The flag goes into the fragment arguments, so it is kept when the system re-creates the
	 * fragment.
	 */
	public static ChangelogDialogFragment newInstance(boolean showSettings)
	{
		ChangelogDialogFragment instance = new ChangelogDialogFragment();
		
		instance.setArguments(createArguments(showSettings));
		
		return instance;
	}
}
