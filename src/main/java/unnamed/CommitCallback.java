/*
 * Relays the status of a Drive contents commit to the manager's lock retry logic, passing along
 * whether the commit succeeded.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class CommitCallback implements ResultCallback {
    final OpenForWriteCallback parent;

    CommitCallback(OpenForWriteCallback openForWriteCallback) {
        parent = openForWriteCallback;
    }
    @Override
	public void onResult(Result result) {
        	onCommitResult((Status) result);
    }

    @SuppressWarnings("JavadocMethod")
    public void onCommitResult(Status status) {
        // A failed commit is reported as false, the same value the write path passes after its own
        // open or write errors.
        parent.manager.retryLock(status.isSuccess());
    }
}
