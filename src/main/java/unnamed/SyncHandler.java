package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface SyncHandler
{
	void onError(@NonNull SyncErrorCode errorType, @Nullable String localizedMessage);

	/**
	 * Returns how the given conflict should be resolved.
	 */
	@NonNull
	ConflictResolution resolveConflict(@NonNull SyncException error);

	void onSyncResult(@NonNull SyncResult result);

	void onSyncStarted();
}
