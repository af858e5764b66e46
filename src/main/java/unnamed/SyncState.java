package unnamed;

/** Represents progress of an asynchronous operation. */
public enum SyncState
{
	IDLE,
	SUCCESS,
	CANCELLED,
	ERROR,

	WAITING_FOR_LOCK,
	LOCKING,
	FETCHING_DRIVE_IDS,
	SYNCHRONIZING_CONFIGURATION,
	WORKING,
	UNLOCKING,

	SYNCHRONIZING_WITH_DRIVE;

	/** True while an operation is running; a background Drive synchronization does not count. */
	public boolean isActive()
	{
		return this != IDLE && this != ERROR && this != CANCELLED && this != SYNCHRONIZING_WITH_DRIVE;
	}
}
