package unnamed;

import android.support.annotation.Nullable;

public interface BackupListener
{
	void onProgress(long stepsDone, @Nullable BackupFile currentFile, @Nullable BackupInfo localBackupInfo, @Nullable BackupInfo remoteBackupInfo);
	void onMessage(@Nullable String message);
}
