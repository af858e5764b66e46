/*
 * Turns icon names used as HTML img sources into Android drawables and drawable resource ids.
 * getDrawable is the entry point for HTML text. It strips an optional size prefix and builds
 * screenshots, the two fixed app icons and BasisRate bitmaps itself. It passes every other name to
 * loadDrawable and then scales the result to fit the line height. loadDrawable tries getIconAttr
 * before the fixed drawables, while getDrawableRes checks its fixed names first and falls back to
 * getIconAttr. getBloodsugarIcon and getFoodIcon return names that getIconAttr maps, so their
 * output can be fed back into these lookups.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;

import com.bralatia.base.food.FoodData;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.free.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IconImageGetter implements Html.ImageGetter, IconResolver {

    /**
     * Matches a size prefix "*<number>;<name>" with an optional minus sign and decimal part; for
     * "*0.5;insulin" group 1 is "0.5" and group 2 is "insulin". The trailing (.*) takes everything
     * after the first semicolon, so the name may itself contain semicolons.
     */
    private static final Pattern sizePattern = Pattern.compile("^\\*(\\-?\\d+(?:\\.\\d+)?);(.*)");

    /**
     * Supplies resources and the theme; theme attributes resolve against whatever theme this
     * context carries, so icons follow the caller's styling.
     */
    @NonNull
    private final Context context;
    /**
     * Line height that icons loaded by name are fitted to, in the same pixel units as the padding
     * dimension added to it; a negative value turns the fitting off.
     */
    private float baseHeight;

    public IconImageGetter(@NonNull final Context context, final float baseHeight) {
        this.context = context;
        this.baseHeight = baseHeight;
    }

    /**
     * Resolves one img source to a drawable with bounds set, or returns null when the source is
     * empty, unknown, or carries parameters that fail to parse.
     */
    @SuppressLint("NewApi")
    @Override
    @Nullable
    public Drawable getDrawable(@Nullable String source) {
        Drawable d = null;
        // Returning early for null or empty input lets the code below call methods on source
        // without a null check.
        if (TextUtils.isEmpty(source)) {
            return null;
        } else if (source.startsWith("screenshot_")) {
            String screenshot = source.substring("screenshot_".length());
            if ("todo_drawer".equals(screenshot)) {
                d = ViewCompatFactory.impl.getDrawable2(context, R.drawable.screenshot_todo_drawer);
            }
            if (d != null) {
                // Screenshots keep their intrinsic size, with no factor and no line-height fit.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            return d;
        }
        // A factor of 1 means unscaled. The regex only lets a valid float literal into group 1, so
        // parseFloat here cannot throw.
        float factor = 1.0f;
        Matcher sizeMatcher = sizePattern.matcher(source);
        if (sizeMatcher.matches() && sizeMatcher.groupCount() >= 2) {
            factor = Float.parseFloat(sizeMatcher.group(1));
            source = sizeMatcher.group(2);
        }
        // These two names are taken straight from drawable resources, without the factor or the
        // height fitting applied in the last branch.
        if ("nutrator".equals(source)) {
            d = ViewCompatFactory.impl.getDrawable2(context, R.drawable.ic_nutrator);
        } else if ("nutrator_pro".equals(source)) {
            d = ViewCompatFactory.impl.getDrawable2(context, R.drawable.ic_nutrator_pro);
        } else if (source.startsWith("basisRate:")) {
            Resources r = context.getResources();
            String format = source.substring("basisRate:".length());
            Bitmap bitmap = BasisRate.renderBitmap(context, BasisRate.parseRatesOrDefault(format));
            BitmapDrawable bd = new BitmapDrawable(r, bitmap);
            bd.setBounds(new Rect(0, 0, (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor)));
            bd.setGravity(Gravity.CENTER_VERTICAL);
            d = bd;
        } else if (source.startsWith("basisRateChange:")) {
            Resources r = context.getResources();
            String[] temp = source.substring("basisRateChange:".length()).split("/");
            // A source without a slash splits into one element and yields null.
            if (temp.length < 2) {
                return null;
            }
            String[] draw = temp[1].split(";");
            // Fewer than four fields, as in "x/1;2;3", yields null before any number is parsed.
            if (draw.length < 4) {
                return null;
            }
            Bitmap bitmap;
            try {
                bitmap = BasisRate.renderBitmap(context, BasisRate.parseRatesOrDefault(temp[0]),
                        Integer.parseInt(draw[0]), Integer.parseInt(draw[1]), Integer.parseInt(draw[2]), Float.parseFloat(draw[3]));
            } catch (NumberFormatException e) {
                return null;
            }
            BitmapDrawable bd = new BitmapDrawable(r, bitmap);
            bd.setBounds(new Rect(0, 0, (int) (bitmap.getWidth() * factor), (int) (bitmap.getHeight() * factor)));
            bd.setGravity(Gravity.CENTER_VERTICAL);
            d = bd;
        } else {
            // Every other name goes through the theme-attribute and fixed-resource lookups; names
            // neither knows give null.
            d = loadDrawable(context, source);
            if (d == null) {
                return null;
            }

            // A negative prefix such as "*-1;insulin" falls back to natural size here, before the
            // height fit is applied.
            if (factor < 0) {
                factor = 1.0f;
            }
            if (!(baseHeight < 0)) {
                // Fit icons that are taller than the line height plus padding
                float maxHeight = baseHeight + context.getResources().getDimensionPixelSize(R.dimen.default_padding);
                if (!(d.getIntrinsicHeight() < maxHeight)) {
                    // Take a baseHeight of 40 and a default_padding of 8 px, so maxHeight is 48. A
                    // 96 px tall icon with factor 1 becomes 0.5, and with a prefix factor of 2 it
                    // becomes 1. An icon exactly 48 tall is multiplied by 1 and keeps its factor.
                    // Drawables without an intrinsic size report -1 and are never shrunk here.
                    factor = factor * maxHeight / d.getIntrinsicHeight();
                }
            }

            BitmapDrawable bd;

            // This is an exact float comparison, which holds only when no prefix or "*1;" was
            // given and no fit changed the factor. Drawables that are not bitmaps are always
            // rasterised, even at factor 1, so this branch always ends with a BitmapDrawable.
            if (d instanceof BitmapDrawable && factor == 1.0f) {
                // Keep bitmaps unchanged
                bd = (BitmapDrawable) d;
            } else {
                Resources resources = context.getResources();
                // DiaryAdapter.drawableToBitmap receives the factor. The bounds below are computed
                // separately from d, which at this point still refers to the unscaled drawable.
                Bitmap bitmap = DiaryAdapter.drawableToBitmap(d, factor);
                bd = new BitmapDrawable(resources, bitmap);
            }
            // Bounds use the original d's intrinsic size times the factor, truncated by the int
            // cast: a 25 px side at factor 0.5 gives 12.5, stored as 12.
            bd.setBounds(new Rect(0, 0, (int) (d.getIntrinsicWidth() * factor), (int) (d.getIntrinsicHeight() * factor)));
            // Vertical centring matches the two BasisRate branches, so every drawable from this
            // method gets the same gravity.
            bd.setGravity(Gravity.CENTER_VERTICAL);
            d = bd;
        }
        return d;
    }

    /**
     * Both normal and selected lookups reuse getDrawableRes, so a caller gets one resource id for
     * both states, or 0 for an unknown name.
     */
    @Override
    public int getNormalIconRes(@NonNull final String iconName) {
        return getDrawableRes(context, iconName);
    }

    @Override
    public int getSelectedIconRes(@NonNull final String iconName) {
        return getDrawableRes(context, iconName);
    }

    /**
     * Returns 0 for every role, meaning no resource id.
     */
    @Override
    public int getDisabledIconRes(@NonNull final String role) {
        return 0;
    }

    /**
     * Names with a theme attribute are read from the theme; the rest fall back to getDrawableRes,
     * and null comes back if neither knows the name. The fallback can only succeed for hard-coded
     * names, since getDrawableRes's default case re-checks getIconAttr, which has already returned
     * 0 on that path.
     */
    @Nullable
    public static Drawable loadDrawable(@NonNull final Context context, @NonNull final String iconName) {
        Drawable drawable = null;
        int resAttr = getIconAttr(iconName);
        if (resAttr == 0) {
            int resId = getDrawableRes(context, iconName);
            if (resId == 0) {
                return null;
            }
            // The stat icons are drawn onto a bitmap cleared to opaque black, so their transparent
            // areas come out black; all other names return the drawable exactly as loaded.
            switch (iconName) {
                case "bloodsugarStat":
                case "bloodsugarGoodStat":
                case "bloodsugarVeryLowStat":
                case "bloodsugarLowStat":
                case "bloodsugarHighStat":
                case "bloodsugarVeryHighStat":
                case "bloodsugarUnknownStat":
                    Drawable d = ViewCompatFactory.impl.getDrawable2(context, resId);
                    // Bounds must be set before draw, because a Drawable paints into its bounds
                    // and the default bounds are empty.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.BLACK);
                    d.draw(new Canvas(bitmap));
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                    break;
                default:
                    drawable = ViewCompatFactory.impl.getDrawable2(context, resId);
                    break;
            }
        } else {
            // The attribute resolves against the context's theme. The drawable is read out before
            // recycle, because the TypedArray must not be used after recycling.
            TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{resAttr});
            drawable = a.getDrawable(0);
            a.recycle();
            if (drawable != null) {
                // Forcing the enabled state and taking getCurrent picks the matching child of a
                // state-list drawable, so callers get the enabled look as a plain drawable. For a
                // drawable without states, getCurrent returns the drawable itself.
                drawable.setState(new int[]{android.R.attr.state_enabled});
                drawable = drawable.getCurrent();
            }
        }
        return drawable;
    }

    /**
     * Returns a drawable resource id, or 0. The fixed cases hard-code ids and ignore the theme;
     * "bloodsugarStat" and "bloodsugarGoodStat" share one id. For other names the theme attribute
     * is resolved to the resource it points at, and getResourceId yields the default 0 when the
     * attribute is unset or is not a reference.
     */
    @DrawableRes
    public static int getDrawableRes(@NonNull final Context context, @NonNull final String iconName) {
        int resId = 0;
        switch (iconName) {
            case "nutrator":
                resId = R.drawable.ic_nutrator;
                break;
            case "nutrator_pro":
                resId = R.drawable.ic_nutrator_pro;
                break;
            case "bloodsugarStat":
            case "bloodsugarGoodStat":
                resId = R.drawable.ic_stat_measure_bloodsugar;
                break;
            case "bloodsugarVeryLowStat":
                resId = R.drawable.ic_stat_bloodsugar_very_low;
                break;
            case "bloodsugarLowStat":
                resId = R.drawable.ic_stat_bloodsugar_low;
                break;
            case "bloodsugarHighStat":
                resId = R.drawable.ic_stat_bloodsugar_high;
                break;
            case "bloodsugarVeryHighStat":
                resId = R.drawable.ic_stat_bloodsugar_very_high;
                break;
            case "bloodsugarUnknownStat":
                resId = R.drawable.ic_stat_bloodsugar_unknown;
                break;
            default:
                int attr = getIconAttr(iconName);
                if (attr == 0) {
                    return 0;
                }
                TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
                resId = a.getResourceId(0, 0);
                a.recycle();
                break;
        }
        return resId;
    }

    /**
     * Maps an icon name to a theme attribute id, or 0 for any unlisted name, with case-sensitive
     * matching. Most icons accept two spellings, the "icon"-prefixed form and a bare form such as
     * "iconWeight" and "weight". Some entries share an attribute, for example "launcherColor" and
     * "app", "import" and "export", and "guess" and "bloodsugarUnknown".
     */
    @AttrRes
    public static int getIconAttr(@NonNull final String iconName) {
        int resAttr = 0;
        switch (iconName) {
            case "launcher":
                resAttr = R.attr.iconLauncher;
                break;
            case "launcherColor":
            case "app":
                resAttr = R.attr.iconApp;
                break;
            case "pro":
            case "diabetescoach_pro":
                resAttr = R.attr.iconProFlavor;
                break;
            case "proSmall":
                resAttr = R.attr.iconSmallPro;
                break;
            case "iconBloodsugar":
            case "bloodsugar":
                resAttr = R.attr.iconBloodsugarSimple;
                break;
            case "iconBloodsugarVeryLow":
            case "bloodsugarVeryLow":
                resAttr = R.attr.iconBloodsugarVeryLow;
                break;
            case "iconBloodsugarLow":
            case "bloodsugarLow":
                resAttr = R.attr.iconBloodsugarLow;
                break;
            case "iconBloodsugarGood":
            case "bloodsugarGood":
                resAttr = R.attr.iconBloodsugarGood;
                break;
            case "iconBloodsugarHigh":
            case "bloodsugarHigh":
                resAttr = R.attr.iconBloodsugarHigh;
                break;
            case "iconBloodsugarVeryHigh":
            case "bloodsugarVeryHigh":
                resAttr = R.attr.iconBloodsugarVeryHigh;
                break;
            case "iconKetones":
            case "ketones":
                resAttr = R.attr.iconKetones;
                break;
            case "iconInsulinPen":
            case "insulin":
                resAttr = R.attr.iconInsulinPen;
                break;
            case "iconInsulinPenBolus":
            case "bolus_insulin":
                resAttr = R.attr.iconInsulinPenBolus;
                break;
            case "iconInsulinPenCorrection":
            case "correction_insulin":
                resAttr = R.attr.iconInsulinPenCorrection;
                break;
            case "iconInsulinPenBasis":
            case "basis_insulin":
                resAttr = R.attr.iconInsulinPenBasis;
                break;
            case "iconInsulinPumpBolus":
            case "bolus_insulin_pump":
                resAttr = R.attr.iconInsulinPumpBolus;
                break;
            case "iconInsulinPumpCorrection":
            case "correction_insulin_pump":
                resAttr = R.attr.iconInsulinPumpCorrection;
                break;
            case "iconBloodPressure":
            case "bloodPressure":
                resAttr = R.attr.iconBloodPressure;
                break;
            case "iconPulse":
            case "pulse":
                resAttr = R.attr.iconPulse;
                break;
            case "iconWeight":
            case "weight":
                resAttr = R.attr.iconWeight;
                break;
            case "iconEat":
            case "eat":
                resAttr = R.attr.iconEat;
                break;
            case "iconSymptoms":
            case "symptoms":
                resAttr = R.attr.iconSymptoms;
                break;
            case "iconTherapy":
            case "therapy":
                resAttr = R.attr.iconTherapy;
                break;
            case "personal":
                resAttr = R.attr.iconPersonal;
                break;
            case "iconActions":
            case "actions":
                resAttr = R.attr.iconActions;
                break;
            case "iconSports":
            case "sports":
                resAttr = R.attr.iconSports;
                break;
            case "iconDoctor":
            case "doctor":
                resAttr = R.attr.iconDoctor;
                break;
            case "iconTime":
            case "time":
                resAttr = R.attr.iconTime;
                break;
            case "iconFish":
            case "fish":
                resAttr = R.attr.iconFish;
                break;
            case "iconFruit":
            case "fruit":
                resAttr = R.attr.iconFruit;
                break;
            case "iconCerealsAndPotatoes":
            case "cerealsAndPotatoes":
                resAttr = R.attr.iconCerealsAndPotatoes;
                break;
            case "iconVegetable":
            case "vegetable":
                resAttr = R.attr.iconVegetable;
                break;
            case "iconMeatAndSausage":
            case "meatAndSausage":
                resAttr = R.attr.iconMeatAndSausage;
                break;
            case "iconMilkAndDairy":
            case "milkAndDairy":
                resAttr = R.attr.iconMilkAndDairy;
                break;
            case "iconEggs":
            case "eggs":
                resAttr = R.attr.iconEggs;
                break;
            case "iconFatsAndOils":
            case "fatsAndOils":
                resAttr = R.attr.iconFatsAndOils;
                break;
            case "iconBeans":
            case "beans":
                resAttr = R.attr.iconBeans;
                break;
            case "iconSweets":
            case "sweets":
                resAttr = R.attr.iconSweets;
                break;
            case "iconAlcoholFreeDrinks":
            case "alcoholFreeDrinks":
                resAttr = R.attr.iconAlcoholFreeDrinks;
                break;
            case "iconAlcoholicDrinks":
            case "alcoholicDrinks":
                resAttr = R.attr.iconAlcoholicDrinks;
                break;
            case "iconVarious":
            case "various":
                resAttr = R.attr.iconVarious;
                break;
            // "iconSmallEat" and "smallEat" map to the small fruit attribute, which matters
            // because getFoodIcon returns "iconSmallEat" for category 0 and for unknown categories
            // when small is requested.
            case "iconSmallEat":
            case "smallEat":
            case "iconSmallFruit":
            case "smallFruit":
                resAttr = R.attr.iconSmallFruit;
                break;
            case "iconSmallFish":
            case "smallFish":
                resAttr = R.attr.iconSmallFish;
                break;
            case "iconSmallCerealsAndPotatoes":
            case "smallCerealsAndPotatoes":
                resAttr = R.attr.iconSmallCerealsAndPotatoes;
                break;
            case "iconSmallVegetable":
            case "smallVegetable":
                resAttr = R.attr.iconSmallVegetable;
                break;
            case "iconSmallMeatAndSausage":
            case "smallMeatAndSausage":
                resAttr = R.attr.iconSmallMeatAndSausage;
                break;
            case "iconSmallMilkAndDairy":
            case "smallMilkAndDairy":
                resAttr = R.attr.iconSmallMilkAndDairy;
                break;
            case "iconSmallEggs":
            case "smallEggs":
                resAttr = R.attr.iconSmallEggs;
                break;
            case "iconSmallFatsAndOils":
            case "smallFatsAndOils":
                resAttr = R.attr.iconSmallFatsAndOils;
                break;
            case "iconSmallBeans":
            case "smallBeans":
                resAttr = R.attr.iconSmallBeans;
                break;
            case "iconSmallSweets":
            case "smallSweets":
                resAttr = R.attr.iconSmallSweets;
                break;
            case "iconSmallAlcoholFreeDrinks":
            case "smallAlcoholFreeDrinks":
                resAttr = R.attr.iconSmallAlcoholFreeDrinks;
                break;
            case "iconSmallAlcoholicDrinks":
            case "smallAlcoholicDrinks":
                resAttr = R.attr.iconSmallAlcoholicDrinks;
                break;
            case "iconSmallVarious":
            case "smallVarious":
                resAttr = R.attr.iconSmallVarious;
                break;
            case "settings":
                resAttr = R.attr.iconSettings;
                break;
            case "favorite":
                resAttr = R.attr.iconFavorite;
                break;
            case "stock":
                resAttr = R.attr.iconStock;
                break;
            case "share":
                resAttr = R.attr.iconShare;
                break;
            case "import":
            case "export":
                resAttr = R.attr.iconImportExport;
                break;
            case "guess":
            case "bloodsugarUnknown":
                resAttr = R.attr.iconBloodsugarUnknown;
                break;
            // "food" maps to the big food icon and "foodNormal" to the regular one.
            case "food":
                resAttr = R.attr.iconFoodBig;
                break;
            case "foodNormal":
                resAttr = R.attr.iconFood;
                break;
            case "diary":
                resAttr = R.attr.iconDiary;
                break;
            case "send":
                resAttr = R.attr.iconSend;
                break;
            case "star":
                resAttr = R.attr.iconStar;
                break;
            case "rate":
                resAttr = R.attr.iconRate;
                break;
            case "pump":
                resAttr = R.attr.iconInsulinPump;
                break;
            case "basisRate":
                resAttr = R.attr.iconInsulinPumpBasisRate;
                break;
            case "tempBasisRateChange":
            case "temporaryBasisRateChange":
                resAttr = R.attr.iconInsulinPumpTemporaryBasisRateChange;
                break;
            case "style":
                resAttr = R.attr.iconStyle;
                break;
            case "bug":
                resAttr = R.attr.iconBug;
                break;
            case "sync":
            case "synchronize":
                resAttr = R.attr.iconSync;
                break;
            case "sync_problem":
                resAttr = R.attr.iconSyncProblem;
                break;
            case "sync_disabled":
                resAttr = R.attr.iconSyncDisabled;
                break;
            case "backup":
                resAttr = R.attr.iconBackup;
                break;
            case "add":
                resAttr = R.attr.iconAdd;
                break;
            case "translate":
                resAttr = R.attr.iconTranslate;
                break;
            case "info":
                resAttr = R.attr.iconInfo;
                break;
            case "help":
                resAttr = R.attr.iconHelp;
                break;
            case "edit":
                resAttr = R.attr.iconEdit;
                break;
            case "save":
                resAttr = R.attr.iconSave;
                break;
            case "delete":
                resAttr = R.attr.iconDelete;
                break;
            case "accept":
            case "ok":
                resAttr = R.attr.iconAccept;
                break;
            case "chart":
                resAttr = R.attr.iconChart;
                break;
            case "statistics":
                resAttr = R.attr.iconStatistics;
                break;
            case "calculation":
                resAttr = R.attr.iconCalculation;
                break;
            case "filter":
                resAttr = R.attr.iconFilter;
                break;
            case "previous":
            case "back":
                resAttr = R.attr.iconPreviousItem;
                break;
            case "next":
                resAttr = R.attr.iconNextItem;
                break;
            case "list":
                resAttr = R.attr.iconList;
                break;
            case "grid":
            case "card":
                resAttr = R.attr.iconGrid;
                break;
        }
        return resAttr;
    }

    /**
     * Each classifier limit is an exclusive upper bound of its band. With limits 50, 70, 180 and
     * 250, a reading of 49 gives "iconBloodsugarVeryLow", 120 gives "iconBloodsugarGood", 180
     * gives "iconBloodsugarHigh" and 250 gives "iconBloodsugarVeryHigh". Any negative value gets
     * the plain "iconBloodsugar". The checks run from the lowest band upward, so the result relies
     * on the limits being ascending.
     */
    @NonNull
    public static String getBloodsugarIcon(final int value, final BloodSugarClassifier bloodsugarBounds) {
        return value < 0
                ? "iconBloodsugar"
                : value < bloodsugarBounds.veryLowLimit ? "iconBloodsugarVeryLow"
                : value < bloodsugarBounds.lowLimit ? "iconBloodsugarLow"
                : value < bloodsugarBounds.highLimit ? "iconBloodsugarGood"
                : value < bloodsugarBounds.veryHighLimit ? "iconBloodsugarHigh"
                : "iconBloodsugarVeryHigh";
    }

    /**
     * Builds "icon", then "Small" when requested, then a category suffix, giving names that
     * getIconAttr maps. Category 4 with small set gives "iconSmallFish". A negative category
     * returns "iconEat" even when small is requested, and unknown non-negative ids also get the
     * Eat suffix.
     */
    @NonNull
    public static String getFoodIcon(@NonNull final FoodData food, final boolean small) {
        long categoryId = food.getPrimaryCategoryId();
        if (categoryId < 0) {
            return "iconEat";
        }

        String iconName = "icon";
        if (small) {
            iconName += "Small";
        }
        // The long id is narrowed to int, so ids outside the int range wrap before matching and
        // land in default unless they wrap onto 0 to 13.
        switch ((int) categoryId) {
            case 0: // eat
                iconName += "Eat";
                break;
            case 1: // fruit
                iconName += "Fruit";
                break;
            case 2: // vegetable
                iconName += "Vegetable";
                break;
            case 3: // cereals and potatoes
                iconName += "CerealsAndPotatoes";
                break;
            case 4: // fish
                iconName += "Fish";
                break;
            case 5: // meat and sausage
                iconName += "MeatAndSausage";
                break;
            case 6: // milk and dairy
                iconName += "MilkAndDairy";
                break;
            case 7: // eggs
                iconName += "Eggs";
                break;
            case 8: // fats and oils
                iconName += "FatsAndOils";
                break;
            case 9: // sweets
                iconName += "Sweets";
                break;
            case 10: // alcohol free drinks
                iconName += "AlcoholFreeDrinks";
                break;
            case 11: // alcoholic drinks
                iconName += "AlcoholicDrinks";
                break;
            case 12: // various
                iconName += "Various";
                break;
            case 13: // beans
                iconName += "Beans";
                break;
            default:
                iconName += "Eat";
                break;
        }

        return iconName;
    }

}
