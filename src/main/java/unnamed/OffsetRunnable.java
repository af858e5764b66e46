/*
 * Same as DelayedOffsetRunnable: running it calls the host's stopIfAtOffset with the offset fixed
 * at construction.
 */
package unnamed;

class OffsetRunnable implements Runnable {
	final NestedScrollParentBase host;
	final int offset;

	OffsetRunnable(NestedScrollParentBase host, int offset) {
		this.host = host;
		this.offset = offset;
	}

	@Override
	public void run() {
		host.stopIfAtOffset(offset);
	}
}
