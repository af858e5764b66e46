/*
 * Exercises the app's food content provider under Robolectric, over the food database the settings
 * select, and queries it the same way the food list screens do. Two helpers read through the
 * content resolver. One returns the food names of a category in localized ascending order. The
 * other returns whether a food's statistics row holds is_favorite = 1. The tests cover listing the
 * shipped foods, saving, loading and deleting a custom food, keeping a favorite through a database
 * upgrade, the free flavor's favorite limit and its dialog, refusing edits to a shipped food, and
 * German names for Austrian German.
 */
package com.bralatia.diabetescoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.FoodFavoriteUpdater;
import unnamed.FoodQuery;
import unnamed.FoodUris;
import unnamed.FullFoodDataBuilder;
import unnamed.NutritionDbHelper;

/** L2: the food provider of the manifest over the shipped food database (res/raw/nutrition.sql) and the custom foods. */
@RunWith(RobolectricTestRunner.class)
public class FoodProviderTest {

    /**
     * JUnit builds a new instance for each test, so both fields are set again from the application
     * Robolectric supplies to that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** The URIs FoodListFragment.createContentProvider uses: the food database chosen in the settings. */
    private final FoodUris uris = Settings.getInstance2(app).getFoodDatabase();

    /** The foods of a category, asked the way FoodsFragment.onCreateLoader asks for them. */
    private List<String> foodsOfCategory(long categoryId) {
        // The category id is bound as a string to the single placeholder, and the sort order from
        // FoodQuery makes the list order part of what the tests compare.
        Cursor cursor = app.getContentResolver().query(uris.getSettingsUri(), FoodQuery.getColumns(app, uris.getAuthority()),
                "category._id=?", new String[]{Long.toString(categoryId)}, FoodQuery.getLocalizedOrderAsc());
        assertNotNull(cursor);
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column 1 of the FoodQuery projection carries the food name, as the first test checks
            // against "Apple".
            names.add(cursor.getString(1));
        }
        cursor.close();
        return names;
    }

    private boolean isFavorite(long foodId) {
        Cursor cursor = app.getContentResolver().query(uris.getStatisticsUriById(foodId), new String[]{"is_favorite"}, null, null, null);
        // Asserting moveToFirst makes a food without a statistics row fail the test instead of
        // reading nothing.
        assertTrue(cursor.moveToFirst());
        // Only a stored 1 counts as favorite; any other value reads as not favorite.
        boolean favorite = cursor.getInt(0) == 1;
        cursor.close();
        return favorite;
    }

    @Test
    public void listsTheShippedFoodsOfACategory() {
        // The expectations below rely on the shipped data, so the default choice must be the app's
        // own food provider.
        assertEquals(FoodProvider.diabetesCoachAuthority, uris);

        Cursor cursor = app.getContentResolver().query(uris.getSettingsUri(), FoodQuery.getColumns(app, uris.getAuthority()),
                "category._id=?", new String[]{"1"}, FoodQuery.getLocalizedOrderAsc());

        // Category 1 holds three shipped foods, and in ascending order the first row is Apple,
        // with the texts "Fruit" and "Fresh fruit" in columns 4 and 6.
        assertEquals(3, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        assertEquals("Apple", cursor.getString(1));
        assertEquals("Fruit", cursor.getString(4));
        assertEquals("Fresh fruit", cursor.getString(6));
        assertEquals(150, cursor.getInt(8)); // weight of the default portion
        cursor.close();
        assertEquals(List.of("Apple", "Banana", "Orange"), foodsOfCategory(1));
    }

    @Test
    public void savesReadsAndDeletesACustomFood() {
        FullFoodData food = new FullFoodDataBuilder().setName("Grandma's muesli")
                .setCategories(new FoodData.Category[]{new FoodData.Category(2, "Bread and cereals", 3, "Breakfast cereals")})
                .build();
        // The third value of this portion is the one read back below as weight 45.
        FullFoodData.PortionSize[] portions = {new FullFoodData.PortionSize(-1, 23, 45, true)};

        assertTrue(food.saveRecord(app, portions, uris));

        // Custom foods get row ids of 1000000 or more, which keeps them apart from shipped ids
        // such as 1 to 6.
        assertTrue(food.rowId >= 1000000L);
        FullFoodData loaded = FullFoodData.loadById(app, food.rowId, uris);
        assertEquals("Grandma's muesli", loaded.getName());
        assertTrue(loaded.isCustom());
        assertTrue(foodsOfCategory(2).contains("Grandma's muesli"));
        FullFoodData.PortionSize[] stored = FullFoodData.PortionSize.loadPortionSizes(app, food.rowId, uris);
        assertEquals(1, stored.length);
        assertEquals(45, stored[0].weight);

        // Deleting must remove both the food itself and its entry in the category listing, and
        // both are checked.
        assertTrue(loaded.delete2(app, uris));

        assertNull(FullFoodData.loadById(app, food.rowId, uris));
        assertFalse(foodsOfCategory(2).contains("Grandma's muesli"));
    }

    @Test
    public void keepsAFavoriteWhenTheShippedDataIsMovedInAgain() {
        // Food 2 is marked before the upgrade, so the upgrade path has to carry the mark over.
        assertTrue(FoodFavoriteUpdater.setFavorite(app, 2, true, uris));
        assertTrue(isFavorite(2));
        // the stored database is older than the shipped data (as after an app update) and its data differs
        SQLiteDatabase stored = SQLiteDatabase.openDatabase(app.getDatabasePath("nutrition").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        stored.execSQL("UPDATE food SET name='Old apple' WHERE _id=1");
        // The changed name together with version 40 stands for an older stored database whose data
        // differs, so opening the helper runs its upgrade.
        stored.setVersion(40);
        stored.close();

        NutritionDbHelper helper = new NutritionDbHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase(); // onUpgrade: cacheFavorites, moveToMainDB, restoreFavorites
        assertEquals(41, db.getVersion());
        helper.close();

        // Finding "Apple" again instead of "Old apple" shows the shipped rows replaced the edited
        // one.
        assertEquals(List.of("Apple", "Banana", "Orange"), foodsOfCategory(1)); // the shipped data is in again
        assertTrue(isFavorite(2));
        // Food 1 was never marked, so the upgrade must not add a favorite.
        assertFalse(isFavorite(1));
    }

    @Test
    public void freeFlavorRefusesASixthFavoriteFood() {
        // A real activity is needed because the refusal opens an alert dialog, whose title is
        // checked below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (long id = 1; id <= 5; id++) {
            assertTrue(FoodFavoriteUpdater.setFavorite(activity, id, true, uris));
        }

        // Ids 1 to 5 filled the free flavor's allowance, so the sixth mark is refused.
        assertFalse(FoodFavoriteUpdater.setFavorite(activity, 6, true, uris));

        assertFalse(isFavorite(6));
        assertEquals(activity.getString(R.string.title_require_pro_flavor),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Removing a mark still works while the limit is reached.
        assertTrue(FoodFavoriteUpdater.setFavorite(activity, 1, false, uris));
        assertFalse(isFavorite(1));
    }

    @Test
    public void changesNothingButTheFavoriteMarkOfAShippedFood() {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", "Pear");
        try {
            resolver.update(uris.getStatisticsUriById(1), values, null, null);
            // Reached only if the update returns normally, because fail's AssertionError is not an
            // IllegalArgumentException and escapes the catch.
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Apple is still first in category 1, so the refused update changed no name.
        assertEquals("Apple", foodsOfCategory(1).get(0));
    }

    /** German spoken outside Germany (Austria) still lists the German food names. */
    @Test
    public void listsGermanNamesForAustrianGerman() {
        Locale before = Locale.getDefault();
        // The default locale is set for the whole JVM, so the finally block restores it even when
        // the assertion fails.
        Locale.setDefault(new Locale("de", "AT"));
        try {
            assertEquals(List.of("Apfel", "Banane", "Orange"), foodsOfCategory(1));
        } finally {
            Locale.setDefault(before);
        }
    }
}
