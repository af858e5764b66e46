/*
 * Content observer that debounces favorite meal reloads on the data's main handler. Every change
 * cancels the pending reload and schedules it again 200 ms later, so a burst of changes gives one
 * reload after the last one.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.bralatia.diabetescoach.dynamiclayout.FavoriteMealsData;

public class FavoriteMealsObserver extends ContentObserver {
    final FavoriteMealsData favoriteMeals;
    final Context context;

    public FavoriteMealsObserver(FavoriteMealsData favoriteMeals, Handler handler, Context context) {
        super(handler);
        this.favoriteMeals = favoriteMeals;
        this.context = context;
    }

    public void onChange(boolean selfChange) {
        // One runnable is stored on the data and reused, so removeCallbacks can find and cancel
        // the pending post.
        Runnable updateRunnable = FavoriteMealsData.getUpdateRunnable(this.favoriteMeals);
        if(updateRunnable == null) {
            updateRunnable = new FavoriteMealsReloadRunnable(this);
            FavoriteMealsData.setUpdateRunnable(this.favoriteMeals, updateRunnable);
        } else {
            FavoriteMealsData.getMainHandler(this.favoriteMeals).removeCallbacks(updateRunnable);
        }

        FavoriteMealsData.getMainHandler(this.favoriteMeals).postDelayed(updateRunnable, 200L);
    }

    /**
     * The app's own writes also trigger a reload.
     */
    public boolean deliverSelfNotifications() {
        return true;
    }
}
