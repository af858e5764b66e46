/*
 * Gates features behind limits. Static checks report whether tabs or cards are restricted.
 * checkLimitAndShowDialog counts stored rows and shows a buy dialog when a cap is hit. Other
 * helpers pick pro icons, show the pro features dialog and hand list or grid views to AdViewUtils
 * for ad insertion. The limit check reads Settings for the active food database and queries the
 * ContentResolver, and callers such as FoodFavoriteUpdater stop their action whenever it returns
 * true.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.widgets.TwoWayGridView;

import java.util.List;

public final class ProRestrictions
{
    public static boolean isLimited()
    {
        // Constant false; no state is consulted.
        return false;
    }

    public static boolean isRestricted(@NonNull FavoriteTab tab)
    {
        return isRestrictedType(tab);
    }

    private static boolean isRestrictedType(@NonNull FavoriteTab type)
    {
        // The switch has only a default branch, so every tab is unrestricted.
        switch (type)
        {
            default:
                return false;
        }
    }

    /**
     * Checks if the user may add new data of the type specified and shows a
     * dialog offering the pro version if the limit is reached.
     *
     * @param restriction The type of data.
     * @return True if the user reached the limit; false otherwise.
     */
    public static boolean checkLimitAndShowDialog(@NonNull Context context, int restriction)
    {
        switch (restriction)
        {
            // favorite foods
            case 0:
            {
                // While the second food database is in use, favorites are not capped.
                Settings settings = new Settings(context);
                if (settings.usesSecondFoodDatabase())
                {
                    return false;
                }

                FoodUris foodUris = settings.getFoodDatabase();

                Cursor cursor;
                try
                {
                    // Counts rows flagged is_favorite=1 behind the active database's statistics
                    // URI.
                    cursor = context.getContentResolver().query(
                            foodUris.getStatisticsUri(), new String[] {
                                    "COUNT(*)"
                            }, "is_favorite=1", null,
                            "name ASC LIMIT 5");
                } catch (Exception e)
                {
                    // A failed query counts as limit reached, so the caller blocks the action, and
                    // no dialog is shown.
                    return true;
                }

                if (cursor == null)
                {
                    return true;
                }

                // An empty result is handled the same way: the cursor is closed and the limit is
                // reported as reached.
                if (!cursor.moveToFirst())
                {
                    cursor.close();

                    return true;
                }

                int count = cursor.getInt(0);
                cursor.close();

                // The cap is 5. With 4 favorites the method returns false; with 5 it shows the
                // dialog and returns true, so a sixth is refused.
                if (count >= 5)
                {
                    // The string takes the cap as a format argument, and Html.fromHtml renders its
                    // markup.
                    CharSequence message = Html.fromHtml(context.getString(
                            R.string.message_require_pro_flavor_favorite_foods,
                            5));

                    // Close only dismisses; the buy button opens the store through
                    // BuyProClickListener.
                    BaseUtils.createDialogBuilder(context)
                            .setTitle(R.string.title_require_pro_flavor)
                            .setMessage(message)
                            .setNegativeButton(R.string.close, null)
                            .setPositiveButton(R.string.action_buy_app_on_google_play,
                                    new BuyProClickListener(context))
                            .show();

                    return true;
                }

                return false;
            }
            // custom foods
            case 1:
            {
                Settings settings = new Settings(context);
                if (settings.usesSecondFoodDatabase())
                {
                    return false;
                }

                FoodUris foodUris = settings.getFoodDatabase();

                Cursor cursor;
                try
                {
                    // Counts all rows behind the bolus URI with no selection, and applies the same
                    // cap of 5 and the same failure rules as case 0.
                    cursor = context.getContentResolver().query(
                            foodUris.getBolusUri(), new String[] {
                                    "COUNT(*)"
                            }, null, null,
                            "name ASC LIMIT 5");
                } catch (Exception e)
                {
                    return true;
                }

                if (cursor == null)
                {
                    return true;
                }

                if (!cursor.moveToFirst())
                {
                    cursor.close();

                    return true;
                }

                int count = cursor.getInt(0);
                cursor.close();

                if (count >= 5)
                {
                    CharSequence message = Html.fromHtml(context.getString(
                            R.string.message_require_pro_flavor_custom_foods,
                            5));

                    BaseUtils.createDialogBuilder(context)
                            .setTitle(R.string.title_require_pro_flavor)
                            .setMessage(message)
                            .setNegativeButton(R.string.close, null)
                            .setPositiveButton(R.string.action_buy_app_on_google_play,
                                    new BuyProClickListener(context))
                            .show();

                    return true;
                }

                return false;
            }
            // Caps Doctor rows at 1, so once one exists any further add is refused. This query has
            // no try block, so a provider exception reaches the caller.
            case 2:
            {
                Cursor cursor = context.getContentResolver().query(
                        Doctor.contentUri, new String[] {
                                "COUNT(*)"
                        }, null, null, null);

                if (cursor == null)
                {
                    return true;
                }

                if (!cursor.moveToFirst())
                {
                    cursor.close();

                    return true;
                }

                int count = cursor.getInt(0);
                cursor.close();

                if (count >= 1)
                {
                    // A plain string, not passed through Html.fromHtml, formatted with the cap of
                    // 1.
                    CharSequence message = context.getString(
                            R.string.message_require_pro_flavor_favorite_foods,
                            1);

                    BaseUtils.createDialogBuilder(context)
                            .setTitle(R.string.title_require_pro_flavor)
                            .setMessage(message)
                            .setNegativeButton(R.string.close, null)
                            .setPositiveButton(R.string.action_buy_app_on_google_play,
                                    new BuyProClickListener(context))
                            .show();

                    return true;
                }

                return false;
            }
            default:
            {
                // Unknown codes are logged and never block the caller.
                Log.e("Restrictions", "isLimitReached() Unknown restriction: " + restriction);
                return false;
            }
        }
    }

    @Nullable
    public static DialogFragment showProFeaturesDialog(@NonNull FragmentManager fm)
    {
        // Shown under the tag pro_features; the fragment returned is the one just shown.
        DialogFragment fragment = new ProFeaturesTipsDialogFragment();
        fragment.show(fm, "pro_features");
        return fragment;
    }

    public static int getLauncherIconForPackage(String packagePro)
    {
        // Only this exact package string gets the pro launcher icon; null or any other value
        // returns 0.
        if ("diabetescoach_pro".equals(packagePro))
        {
            return R.drawable.ic_launcher_pro;
        }

        return 0;
    }

    public static int getProHeaderIcon(@NonNull Context context, int stringResId)
    {
        // Reads the theme's pro icon attribute, falling back to ic_pro_flavor when the theme
        // leaves it unset.
        final TypedArray typedArray = context.obtainStyledAttributes(new int[] {
                R.attr.iconProFlavor
        });
        int proIconId = typedArray.getResourceId(0, R.drawable.ic_pro_flavor);
        typedArray.recycle();

        // Only the pro features preference header gets the icon; any other string id returns 0.
        if (stringResId == R.string.pref_header_pro_features)
        {
            return proIconId;
        }

        return 0;
    }

    @Nullable
    public static List<View> getAdViewsForList(@NonNull Context context, @NonNull ListView listView)
    {
        // Ad insertion is delegated to AdViewUtils. The returned views can be passed to addAdViews
        // of AdViewManager or BaseAdFragment, which store them and load ads.
        return AdViewUtils.addAdsToListView(context, listView);
    }

    @Nullable
    public static List<View> getAdViewsForGrid(@NonNull Context context,
            @NonNull TwoWayGridView gridView)
    {
        return AdViewUtils.addAdsToGridView(context, gridView);
    }

    @Nullable
    public static boolean isCardProOnly(@NonNull CardType2 cardType)
    {
        // A card type counts as pro-only when Card.favoriteMealsOnly contains it.
        return Card.favoriteMealsOnly.contains(cardType);
    }
}
