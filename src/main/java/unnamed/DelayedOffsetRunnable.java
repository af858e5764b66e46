/*
 * Deferred task that asks the host to stop if it is still at the offset captured at construction.
 */
package unnamed;

class DelayedOffsetRunnable implements Runnable {
	final NestedScrollParentBase host;
	final int offset;

	DelayedOffsetRunnable(NestedScrollParentBase host, int offset) {
		this.host = host;
		this.offset = offset;
	}

	@Override
	public void run() {
		host.stopIfAtOffset(offset);
	}
}
