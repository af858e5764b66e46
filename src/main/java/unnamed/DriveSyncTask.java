/*
 * A Runnable whose run starts a pass by calling queryLockFile on the stored manager.
 */
package unnamed;

class DriveSyncTask implements Runnable {
    final DriveSyncManager sync;

    DriveSyncTask(DriveSyncManager sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        sync.queryLockFile();
    }
}
