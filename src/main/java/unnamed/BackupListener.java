/*
 * Callback for backup progress and messages; every argument except the completed step count may be
 * null.
 */
package unnamed;

import android.support.annotation.Nullable;

public interface BackupListener
{
	void onProgress(long stepsDone, @Nullable ChangesFileHeader currentFile, @Nullable DiaryCountItem localBackupInfo, @Nullable DiaryCountItem remoteBackupInfo);
	void onMessage(@Nullable String message);
}
