/*
 * Checked sync error that carries a required error type and an optional user-facing message.
 * getLocalizedMessage prefers that message and falls back to the plain exception message, while
 * withDefaultMessage fills in a generic out-of-sync text when none was given.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralatia.diabetescoach.free.R;

public class SyncException extends Exception
{
	@NonNull
	private final SyncErrorType errorType;

	@Nullable
	private String localMessage;

	public SyncException(@NonNull SyncErrorType errorType) {
		this.errorType = errorType;
	}

	public SyncException(@NonNull SyncErrorType errorType, String message, @Nullable String localMessage) {
		super(message);
		this.errorType = errorType;
		this.localMessage = localMessage;
	}

	@NonNull
	public SyncErrorType getErrorType() {
		return errorType;
	}

	@Override
	public String toString() { return errorType.name() + ": " + getMessage(); }

	/**
	 * Returns the same instance, so the call can be chained into a throw; a non-empty existing
	 * message is kept.
	 */
	public SyncException withDefaultMessage(@NonNull Context context) {
		if (TextUtils.isEmpty(localMessage))
			localMessage = context.getString(R.string.out_of_sync);
		return this;
	}

	@Override
	public String getLocalizedMessage() {
		return TextUtils.isEmpty(localMessage) ? getMessage() : localMessage;
	}
}
