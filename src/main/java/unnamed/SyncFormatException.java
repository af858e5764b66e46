/*
 * IOException for malformed sync data that keeps an optional user-facing message separate from the
 * technical one. getLocalizedMessage returns that message when it is non-empty, and otherwise the
 * base message, which stays null after the no-argument constructor.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bralatia.diabetescoach.free.R;

import java.io.IOException;

public class SyncFormatException extends IOException
{
	@Nullable
	private String localMessage = null;

	public SyncFormatException() {}
	public SyncFormatException(String message) { super(message); }

	public SyncFormatException(String message, @Nullable String localMessage) {
		super(message);
		this.localMessage = localMessage;
	}

	public SyncFormatException(Throwable cause, @Nullable String localMessage) {
		super(cause);
		this.localMessage = localMessage;
	}

	/**
	 * Fills in the invalid-format text only when no local message exists, and returns this
	 * instance for chaining.
	 */
	public SyncFormatException withDefaultMessage(@NonNull Context context) {
		if (TextUtils.isEmpty(localMessage))
			localMessage = context.getString(R.string.synchronization_invalid_format);
		return this;
	}

	@Override
	public String getLocalizedMessage() {
		return TextUtils.isEmpty(localMessage) ? getMessage() : localMessage;
	}
}
