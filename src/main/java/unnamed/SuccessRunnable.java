/*
 * Success path for a local write: reports the manager's pending read as succeeded.
 */
package unnamed;

class SuccessRunnable implements Runnable {
    final WriteContentsCallback parent;

    SuccessRunnable(WriteContentsCallback callback) {
        parent = callback;
    }

    @Override
    public void run() {
        parent.manager.onPendingReadDone(true);
    }
}
