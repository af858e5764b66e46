/*
 * Failure path for a local write: sets a generic write error unless one is already recorded, then
 * reports the pending read as failed.
 */
package unnamed;

class FailureRunnable implements Runnable {
    final WriteContentsCallback parent;

    FailureRunnable(WriteContentsCallback callback) {
        parent = callback;
    }

    @Override
    public void run() {
        if (!parent.manager.hasError()) {
            parent.manager.setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, null);
        }

        parent.manager.onPendingReadDone(false);
    }
}
