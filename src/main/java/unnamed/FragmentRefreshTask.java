/*
 * Runnable that refreshes the edit-meal fragment's recent button, then its favorite button.
 */
package unnamed;

class FragmentRefreshTask implements Runnable {
    final EditMealFragment fragment;

    FragmentRefreshTask(EditMealFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateRecentButtonState();
        fragment.updateFavoriteButtonState();
    }
}
