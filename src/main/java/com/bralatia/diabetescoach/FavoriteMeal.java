/*
 * Wraps a Meal with a servings count and an optional custom name, and derives comparison results,
 * an icon and a display label from the meal's food amounts. Several methods share one rule: after
 * FoodAmount.sortAmounts, the first amount is the reference, and any following amount whose grams
 * are less than 10% below it counts as a dominant food. getTopAmounts caches that dominant set,
 * and isSimilarTo compares two favorites through it; areAmountsSimilar compares the total weight
 * and each food's share of it. The object is written to and read from a Parcel in a fixed field
 * order.
 */
package com.bralatia.diabetescoach;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.Meal;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FavoriteMealCreator;
import unnamed.FavoriteMealIdHolder;
import unnamed.FavoriteMealNames;
import unnamed.FavoriteMeals;
import unnamed.FoodCategoryHelper;
import unnamed.FoodUris;
import unnamed.UnitFormatter;

public class FavoriteMeal implements Parcelable {

    /**
     * The wrapped meal; its food-amount list is the source for every derived value here and is
     * passed to FoodAmount.sortAmounts by several methods.
     */
    private final @NonNull Meal meal;
    private final int servings;
    private @Nullable String customName;
    /**
     * Filled lazily by getTopAmounts and left out of equals, hashCode and the Parcel, so it is
     * rebuilt after unparceling.
     */
    private @Nullable List<FoodAmount> cachedTopAmounts;

    /**
     * Linear search that returns the first amount with a matching food id, so on duplicate ids
     * later entries are ignored; a null list or no match gives null.
     */
    @Nullable
    public static FoodAmount findAmount(@Nullable final List<FoodAmount> amounts, final long foodId) {
        if (amounts != null) {
            for (final FoodAmount amount : amounts) {
                if (amount.getFoodId() == foodId) {
                    return amount;
                }
            }
        }
        return null;
    }

    public FavoriteMeal(final @NonNull Meal meal, final int servings) {
        this(meal, servings, null);
    }

    public FavoriteMeal(final @NonNull Meal meal, final int servings,
                        final @Nullable String customName) {
        this.meal = meal;
        this.servings = servings;
        this.customName = customName;
    }

    @NonNull
    public Meal getMeal() {
        return meal;
    }

    public int getServings() {
        return servings;
    }

    @NonNull
    public List<FoodAmount> getAmounts() {
        return meal.getFoodAmounts();
    }

    /**
     * The result is computed once and cached; a null or empty amount list returns null without
     * caching, so that case is recomputed on every call.
     */
    @Nullable
    public List<FoodAmount> getTopAmounts() {
        if (cachedTopAmounts == null) {
            final List<FoodAmount> amounts = meal.getFoodAmounts();
            if (amounts == null || amounts.isEmpty()) {
                return null;
            }
            FoodAmount.sortAmounts(amounts);
            final int size = amounts.size();
            final FoodAmount firstAmount = amounts.get(0);
            final double topGrams = firstAmount.getGrams();
            // Capacity is only a size hint, about half the list plus two.
            cachedTopAmounts = new ArrayList<>(2 + (amounts.size() >> 1));
            cachedTopAmounts.add(firstAmount);
            for (int i = 1; i < size; i++) {
                final FoodAmount secondAmount = amounts.get(i);
                // Stops at the first amount at least 10% below the first one's grams. Example:
                // grams 200, 185, 170 give a limit of 20; 200-185=15 is kept, 200-170=30 ends the
                // loop. The negated comparison also stops on NaN.
                if (!(topGrams - secondAmount.getGrams() < topGrams * 0.1)) {
                    break;
                }
                cachedTopAmounts.add(secondAmount);
            }
        }
        return cachedTopAmounts;
    }

    /**
     * Looks the meal up by its food amounts only, with no id holder, so servings and custom name
     * play no part.
     */
    public boolean isSaved(final @NonNull Context context) {
        return FavoriteMeals.findFavoriteMeal(context, meal.getFoodAmounts(), (FavoriteMealIdHolder) null);
    }

    /**
     * Despite the name, this passes the add flag through to FavoriteMeals.saveFavoriteMeal and
     * returns that call's result.
     */
    public boolean isSaved(final @NonNull Context context, final boolean add,
                           final @Nullable FavoriteMealIdHolder idHolder) {
        return FavoriteMeals.saveFavoriteMeal(context, meal.getFoodAmounts(), add, idHolder);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FavoriteMeal)) {
            return false;
        }

        final FavoriteMeal that = (FavoriteMeal) o;

        // customName is compared null-safely; the cached top amounts are not compared, which keeps
        // equals consistent with hashCode.
        return servings == that.servings && meal.equals(that.meal) && (customName != null ?
                customName.equals(that.customName) : that.customName == null);
    }

    @Override
    public int hashCode() {
        int result = meal.hashCode();
        result = 31 * result + servings;
        result = 31 * result + (customName != null ? customName.hashCode() : 0);
        return result;
    }

    public boolean isSimilarTo(final @NonNull FavoriteMeal fav) {
        return isSimilarTo(fav, 0.1);
    }

    /**
     * Compares only the dominant foods of each favorite, so minor ingredients do not affect the
     * result; if both have no amounts, both sides are null and the result is true.
     */
    public boolean isSimilarTo(final @NonNull FavoriteMeal fav, double p) {
        return areAmountsSimilar(getTopAmounts(), fav.getTopAmounts(), p);
    }

    public static boolean areSimilar(final @NonNull Meal m1, final @NonNull Meal m2) {
        return areSimilar(m1, m2, 0.1);
    }

    public static boolean areSimilar(final @NonNull Meal m1, final @NonNull Meal m2,
                                     final double p) {
        return areAmountsSimilar(m1.getFoodAmounts(), m2.getFoodAmounts(), p);
    }

    public static boolean areAmountsSimilar(final @NonNull List<FoodAmount> ama,
                                            final @NonNull List<FoodAmount> amb,
                                            final double p) {
        // The null checks run despite the annotations. Lists of different length are never
        // similar, and two empty lists always are.
        if (ama == null && amb == null) {
            return true;
        } else if (ama == null || amb == null || ama.size() != amb.size()) {
            return false;
        } else if (ama.isEmpty() && amb.isEmpty()) {
            return true;
        } else if (ama.isEmpty() || amb.isEmpty()) {
            return false;
        }

        final double amaTotal = FoodAmount.totalAmount(ama);
        final double ambTotal = FoodAmount.totalAmount(amb);
        // Each total must be at least 1-p of the other. With p=0.1 and totals 300 and 320,
        // 300/320=0.9375 and 320/300≈1.067 both reach 0.9, so the check passes.
        if ((1.0 - p) > amaTotal / ambTotal || (1.0 - p) > 1.0 / (amaTotal / ambTotal)) {
            return false;
        }

        double weightedDiffSum = 0.0;
        for (final FoodAmount ae : ama) {
            // Every food in the first list must also be in the second; with equal sizes and no
            // duplicate ids this makes the food sets identical.
            final FoodAmount be = findAmount(amb, ae.getFoodId());
            if (be == null) {
                return false;
            }
            final double amaRatio = ae.getGrams() / amaTotal;
            final double ambRatio = be.getGrams() / ambTotal;
            // Same tolerance test as for the totals, applied to each food's share of its own
            // total. A share of 0.5 against 0.45 gives exactly 0.9, which is not below 0.9, so it
            // passes.
            if ((1.0 - p) > amaRatio / ambRatio || (1.0 - p) > 1.0 / (amaRatio / ambRatio)) {
                return false;
            }
            final double diff = Math.abs(amaRatio - ambRatio);
            weightedDiffSum += diff;
        }
        // Mean absolute share difference; for example, differences of 0.05 and 0.05 over two foods
        // average 0.05, below p=0.1, so the meals are similar.
        weightedDiffSum /= ama.size();
        return weightedDiffSum < p;
    }

    public String getCustomName() {
        return this.customName;
    }

    public void setCustomName(final @Nullable String customName) {
        this.customName = customName;
    }

    /**
     * Replaces any current name with one built by FavoriteMealNames from the food amounts.
     */
    public void updateCustomName(final @NonNull Context context) {
        this.customName = FavoriteMealNames.getNameForFoods(context, meal.getFoodAmounts());
    }

    /**
     * Resolves the food icon from the context's theme attribute; the TypedArray is recycled right
     * after reading, as the platform requires.
     */
    private Drawable getIconDrawable(final @NonNull Context context) {
        Drawable defaultIcon;
        final TypedArray ar = context
                .obtainStyledAttributes(new int[]{R.attr.iconFood});
        defaultIcon = ar.getDrawable(0);
        ar.recycle();
        return defaultIcon;
    }

    /**
     * Falls back to the generic food icon when the first food has no data or a negative category.
     * It also falls back when a second dominant food has a valid category other than the first
     * food's, as for a mixed meal. Otherwise it shows the first food's category icon.
     */
    @Nullable
    public Drawable getIcon(final @NonNull Context context) {
        final List<FoodAmount> amounts = meal.getFoodAmounts();
        if (amounts == null || amounts.isEmpty()) {
            return null;
        }
        Drawable icon = null;
        FoodAmount.sortAmounts(amounts);
        final FoodUris foodDatabase = Settings.getInstance2(context).getFoodDatabase();
        final FoodAmount firstAmount = amounts.get(0);
        final FoodData firstFood = firstAmount.getFoodData(context, foodDatabase);
        if (firstFood == null) {
            icon = getIconDrawable(context);
        } else {
            final long firstCategory = firstFood.getPrimaryCategoryId();
            if (firstCategory < 0) {
                icon = getIconDrawable(context);
            } else {
                final double topGrams = firstAmount.getGrams();
                if (amounts.size() > 1) {
                    final FoodAmount secondAmount = amounts.get(1);
                    final FoodData secondFood = secondAmount.getFoodData(context, foodDatabase);
                    // Only the second amount is checked; a third dominant food with a different
                    // category does not change the result.
                    if (topGrams - secondAmount.getGrams() < topGrams * 0.1 &&
                            secondFood != null) {
                        final long secondCategory = secondFood.getPrimaryCategoryId();
                        if (secondCategory >= 0 && secondCategory != firstCategory) {
                            return getIconDrawable(context);
                        }
                    }
                }
                icon = FoodCategoryHelper.getCategoryIcon(context, firstCategory);
            }
        }
        return icon;
    }

    @Nullable
    public CharSequence getDescription(final @NonNull Context context,
                                       final @Nullable TextPaint paint,
                                       final float maxWidth, final float maxTotalWidth,
                                       final float maxDiffWidth) {
        return getDescription(context, paint, maxWidth, maxTotalWidth, maxDiffWidth,
                new ExtUnitFormat(context));
    }

    /**
     * An empty meal returns null even when a custom name is set, because that check runs first. A
     * non-empty custom name is returned as is, with no ellipsizing.
     */
    @Nullable
    public CharSequence getDescription(final @NonNull Context context,
                                       final @Nullable TextPaint paint,
                                       final float maxWidth, final float maxTotalWidth,
                                       final float maxDiffWidth, @NonNull UnitFormatter unitFmt) {
        final List<FoodAmount> amounts = meal.getFoodAmounts();
        if (amounts == null || amounts.isEmpty()) {
            return null;
        }
        if (!TextUtils.isEmpty(customName)) {
            return customName;
        }
        FoodAmount.sortAmounts(amounts);
        final FoodUris foodDatabase = Settings.getInstance2(context).getFoodDatabase();
        final FoodAmount firstAmount = amounts.get(0);
        CharSequence diffText = null;
        final double topGrams = firstAmount.getGrams();
        final int size = amounts.size();
        // Each food text is shortened to maxWidth only when a paint is supplied and the width is
        // positive; otherwise the full description is used.
        CharSequence topText = maxWidth > 0 && paint != null ? TextUtils.ellipsize(firstAmount
                        .describe(context, foodDatabase, unitFmt), paint, maxWidth,
                TextUtils.TruncateAt.END) : firstAmount.describe(context, foodDatabase,
                unitFmt);
        if (size > 1) {
            final FoodAmount secondAmount = amounts.get(1);
            // Two or more dominant foods are joined with commas, in sorted order, up to the first
            // amount that falls outside the 10% band.
            if (topGrams - secondAmount.getGrams() < topGrams * 0.1) {
                diffText = maxWidth > 0 && paint != null ? TextUtils
                        .ellipsize(secondAmount.describe(context, foodDatabase, unitFmt), paint,
                                maxWidth, TextUtils.TruncateAt.END) : secondAmount.describe
                        (context, foodDatabase, unitFmt);
                final StringBuilder sb = new StringBuilder(256);
                sb.append(topText);
                sb.append(", ");
                sb.append(diffText);

                for (int i = 2; i < size; i++) {
                    final FoodAmount moreAmount = amounts.get(i);
                    if (topGrams - moreAmount.getGrams() < topGrams * 0.1) {
                        final CharSequence moreText = maxWidth > 0 && paint != null ?
                                TextUtils.ellipsize(moreAmount.describe(context, foodDatabase,
                                                unitFmt), paint, maxWidth,
                                        TextUtils.TruncateAt.END) : moreAmount.describe(context,
                                        foodDatabase, unitFmt);
                        sb.append(", ");
                        sb.append(moreText);
                    } else {
                        break;
                    }
                }

                // The joined list is fitted to maxTotalWidth, with the dropped items replaced by
                // the one-more or x-more resource text.
                return maxTotalWidth > 0 && paint != null ? TextUtils.commaEllipsize(sb.toString(),
                        paint, maxTotalWidth, context.getString(R.string.one_more),
                        context.getString(R.string.x_more)) : sb.toString();
            }
        }
        // Single dominant food: its text can be shortened again to maxDiffWidth. With four foods
        // where the second is 150 g against 200 g, 50 is not below 20, so this path adds the
        // and-more plural for a count of 3.
        final StringBuilder descriptionBuilder = new StringBuilder(128);
        if (maxDiffWidth > 0 && paint != null) {
            descriptionBuilder.append(TextUtils.ellipsize(topText, paint, maxDiffWidth, TextUtils
                    .TruncateAt.END));
        } else {
            descriptionBuilder.append(topText);
        }
        if (size > 1) {
            descriptionBuilder.append(' ');
            descriptionBuilder.append(context.getResources().getQuantityString(R.plurals
                    .and_more, size - 1, size - 1));
        }
        return descriptionBuilder.toString();
    }

    @Override
    public String toString() {
        return "{ FavoriteMeal: " + servings + ", \"" + customName + "\", " + meal.toString() +
                " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final @NonNull Parcel dest, final int flags) {
        // The write order must match the order in which the Parcel constructor reads: meal,
        // servings, then customName.
        dest.writeParcelable(meal, flags);
        dest.writeInt(servings);
        dest.writeString(customName);
    }

    public FavoriteMeal(final @NonNull Parcel in) {
        // Uses Meal's class loader so the nested Parcelable can be found when the object is
        // rebuilt.
        this.meal = in.readParcelable(Meal.class.getClassLoader());
        this.servings = in.readInt();
        this.customName = in.readString();
    }

    /**
     * Parcelable requires this static field to be named CREATOR; FavoriteMealCreator supplies the
     * instances.
     */
    public static final Parcelable.Creator<FavoriteMeal> CREATOR = new FavoriteMealCreator();
}
