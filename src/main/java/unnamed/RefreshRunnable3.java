/*
 * Runnable that asks the loader's meal fragment to realign its tab buttons each time it runs.
 */
package unnamed;

class RefreshRunnable3 implements Runnable {
    final FoodListLoader loader;

    RefreshRunnable3(FoodListLoader foodListLoader) {
        this.loader = foodListLoader;
    }

    @Override
    public void run() {
        this.loader.mealFragment.alignTabButtons();
    }
}
