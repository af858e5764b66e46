/*
 * Task that, when run, only calls the host's updateHidingOffset.
 */
package unnamed;

class ReleaseRunnable implements Runnable {
	final NestedScrollParentBase host;

	ReleaseRunnable(NestedScrollParentBase host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.updateHidingOffset();
	}
}
