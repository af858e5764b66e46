package com.bralatia.diabetescoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FavoriteMeals;

/** L1 / M3: the diary provider of the manifest keeps the favorite meals from the free flavor (before any table is used). */
@RunWith(RobolectricTestRunner.class)
public class DiaryProviderTest {

    @Test
    public void freeFlavorHasNoFavoriteMeals() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues food = new ContentValues();
        food.put("food_id", 1L);
        food.put("amount", 150.0);

        // The free flavor has no favorite meals at all.
        assertNull(FavoriteMeals.getFavoriteMeals(app, true));
        // Inserts are refused by the return value, not by an exception: 0 rows for a bulk insert,
        // null for a single one.
        assertEquals(0, resolver.bulkInsert(FavoriteMeals.contentUri, new ContentValues[]{food}));
        assertNull(resolver.insert(FavoriteMeals.contentUri, food));
    }
}
