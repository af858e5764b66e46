/*
 * Single callback that hands the implementer a non-null DriveSyncManager.
 */
package unnamed;

import android.support.annotation.NonNull;

public interface BackupVisitor
{
	void onResult(@NonNull DriveSyncManager dispatcher);
}
