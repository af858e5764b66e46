/*
 * Posted work that only asks the presenter to recalculate its weights.
 */
package unnamed;

class ContentRefreshRunnable implements Runnable {
    final CardColumnManager presenter;

    ContentRefreshRunnable(CardColumnManager presenter) {
        this.presenter = presenter;
    }

    public void run() {
        presenter.updateWeights();
    }
}
