/*
 * Runnable to be run later that calls EditMealFragment.access$2700 with the same two stored values
 * and the stored attempt plus one, so with attempt 2 the call receives 3.
 */
package unnamed;

class DelayedIncrementRunnable implements Runnable {
    final EditMealFragment mealFragment;
    final int first;
    final int second;
    final int attempt;

    DelayedIncrementRunnable(EditMealFragment editMealFragment, int i, int i2, int i3) {
        this.mealFragment = editMealFragment;
        this.first = i;
        this.second = i2;
        this.attempt = i3;
    }

    @Override
    public void run() {
        EditMealFragment.access$2700(this.mealFragment, this.first, this.second, this.attempt + 1);
    }
}
