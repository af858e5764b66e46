/*
 * Keeps one process-wide copy of the favorite meals map, filled lazily from
 * FavoriteMeals.queryFavoriteMeals, replaced on reload and dropped by invalidate so the next read
 * queries again.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bralatia.diabetescoach.FavoriteMeal;

import java.util.HashMap;

final class FavoriteMealCache {

    @Nullable
    private static HashMap<Long, FavoriteMeal> cache = null;

    @Nullable
    static HashMap<Long, FavoriteMeal> getCachedFavoriteMeals (@NonNull Context context) {
        HashMap<Long, FavoriteMeal> favoriteMeals = cache;
        // A null query result is not remembered, so each call queries again until favorites exist.
        if (favoriteMeals == null) {
            favoriteMeals = FavoriteMeals.queryFavoriteMeals (context);
            cache = favoriteMeals;
        }
        return favoriteMeals;
    }

    @Nullable
    static HashMap<Long, FavoriteMeal> reloadFavoriteMeals (@NonNull Context context) {
        return cache = FavoriteMeals.queryFavoriteMeals (context);
    }

    static void invalidate () {
        cache = null;
    }
}
