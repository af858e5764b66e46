/*
 * Supplies content URIs for food data under one authority by mapping each DiaryUriProvider method
 * onto a food-side URI builder. Collection URIs are built on first request and kept in
 * per-instance fields, so later calls return the same Uri object. Methods taking a row id build a
 * new Uri on each call.
 */
package unnamed;

import android.net.Uri;

/**
 * Mapping: statistics gives foods, bolus custom foods, correction custom food categories, basal
 * portion sizes, food extras, log food data origin, settings food query and profile food
 * categories. By id, statistics gives one food, bolus a category, and correction and basal child
 * categories.
 */
public class FoodUris implements DiaryUriProvider {
    /**
     * Fixed at construction and the only input besides a row id to every builder call below.
     */
    private final String authority;

    public FoodUris(String authority) {
        this.authority = authority;
    }

    @Override
    public String getAuthority() {
        return this.authority;
    }

    @Override
    public Uri getStatisticsUri() {
        // The null check is the cache; if a builder ever returned null it would simply run again
        // on the next call.
        if (this.foodsUri == null) {
            this.foodsUri = FoodContract.buildFoodsUri(this.authority);
        }
        return this.foodsUri;
    }

    @Override
    public Uri getBolusUri() {
        if (this.foodCategoriesUri == null) {
            this.foodCategoriesUri = CustomFoodUris.getCustomFoodUri(this.authority);
        }
        return this.foodCategoriesUri;
    }

    @Override
    public Uri getCorrectionUri() {
        if (this.recipesUri == null) {
            this.recipesUri = CustomFoodCategoryUris.buildUri(this.authority);
        }
        return this.recipesUri;
    }

    @Override
    public Uri getBasalUri() {
        if (this.itemsUri == null) {
            this.itemsUri = CustomFoodPortionUri.buildPortionSizesUri(this.authority);
        }
        return this.itemsUri;
    }

    @Override
    public Uri getEntryUri(long rowId) {
        // Built on each call because the result depends on rowId.
        return CustomFoodUris.getCustomFoodItemUri(this.authority, rowId);
    }

    @Override
    public Uri getFoodUri() {
        if (this.ingredientsUri == null) {
            this.ingredientsUri = ExtrasContract.buildUri(this.authority);
        }
        return this.ingredientsUri;
    }

    @Override
    public Uri getLogUri() {
        if (this.extrasUri == null) {
            this.extrasUri = FoodDataOrigin.contentUri(this.authority);
        }
        return this.extrasUri;
    }

    @Override
    public Uri getSettingsUri() {
        if (this.entriesUri == null) {
            this.entriesUri = FoodQuery.foodUri(this.authority);
        }
        return this.entriesUri;
    }

    @Override
    public Uri getStatisticsUriById(long rowId) {
        return FoodContract.buildFoodUri(this.authority, rowId);
    }

    @Override
    public Uri getBolusUriById(long rowId) {
        return FoodCategories.getCategoryUri(this.authority, rowId);
    }

    @Override
    public Uri getProfileUri() {
        if (this.favoritesUri == null) {
            this.favoritesUri = FoodCategories.getCategoriesUri(this.authority);
        }
        return this.favoritesUri;
    }

    @Override
    public Uri getCorrectionUriById(long rowId) {
        return ChildCategoryContract.childCategoriesUri(this.authority, rowId);
    }

    @Override
    public Uri getBasalUriById(long rowId) {
        return ChildCategoryContract.childCategoriesByCategoryUri(this.authority, rowId);
    }

    /**
     * Cache fields start null and are filled by the getters; their names do not follow the
     * getters, for example getLogUri fills extrasUri and getSettingsUri fills entriesUri.
     */
    private Uri entriesUri = null;
    private Uri favoritesUri = null;
    private Uri foodCategoriesUri = null;
    private Uri foodsUri = null;
    private Uri extrasUri = null;
    private Uri ingredientsUri = null;
    private Uri itemsUri = null;
    private Uri recipesUri = null;

    private Uri spareUri = null;
    private Uri spareUri2 = null;
    private Uri categoryUri = null;
}
