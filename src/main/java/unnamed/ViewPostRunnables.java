/*
 * Runs up to three callbacks in a fixed order: the view-created callback, then the empty callback,
 * then the header callback.
 */
package unnamed;

class ViewPostRunnables implements Runnable {

    final DynamicLayoutFragment fragment;
    final Runnable onViewCreatedRunnable;
    final Runnable emptyRunnable;
    final Runnable headerRunnable;

    ViewPostRunnables(DynamicLayoutFragment fragment, Runnable onViewCreatedRunnable, Runnable emptyRunnable,
                             Runnable headerRunnable) {
        this.fragment = fragment;
        this.onViewCreatedRunnable = onViewCreatedRunnable;
        this.emptyRunnable = emptyRunnable;
        this.headerRunnable = headerRunnable;
    }

    @Override
    public void run() {
        if (onViewCreatedRunnable != null) {
            onViewCreatedRunnable.run();
        }
        // This callback has no null check, so it must be non-null; the other two are optional.
        emptyRunnable.run();
        if (headerRunnable != null) {
            headerRunnable.run();
        }
    }

}
