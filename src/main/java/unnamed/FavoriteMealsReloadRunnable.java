/*
 * Fetches favorite meals for the observer's context and hands the list to the observed data.
 */
package unnamed;

class FavoriteMealsReloadRunnable implements Runnable {
    final FavoriteMealsObserver observer;

    FavoriteMealsReloadRunnable(FavoriteMealsObserver observer) {
        this.observer = observer;
    }

    public void run() {
        // The arguments true and 15 are passed to getMeals as given.
        observer.favoriteMeals.updateMeals(observer.context, FavoriteMeals.getMeals(observer.context, true, 15));
    }
}
