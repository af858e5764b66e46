/*
 * Kinds of sync and restore operations, grouped into three overlapping sets that the is- methods
 * query.
 */
package unnamed;

import java.util.EnumSet;

enum SyncOperation
{
	SYNCHRONIZE,
	SYNCHRONIZE_INIT,
	SYNCHRONIZE_CONFIGURATION,
	SYNCHRONIZE_CHANGES,
	SYNCHRONIZE_SAVEPOINTS,
	SYNCHRONIZE_RESET_FROM_SAVEPOINT,
	RESTORE_SAVEPOINT_APPLY_CHANGES,
	RESTORE_SAVEPOINT,
	RESTORE_HISTORIC_SAVEPOINT,
	REQUEST_SAVEPOINT_INFO,
	DELETE_EXTERNAL_FILES,
	CANCEL;

	/**
	 * EnumSet.range depends on declaration order: it spans SYNCHRONIZE through
	 * SYNCHRONIZE_RESET_FROM_SAVEPOINT, six constants, so a constant inserted between them becomes
	 * a sync step too.
	 */
	public static final EnumSet<SyncOperation> syncSteps = EnumSet.range(SYNCHRONIZE, SYNCHRONIZE_RESET_FROM_SAVEPOINT);
	public static final EnumSet<SyncOperation> driveOperations = EnumSet.of(SYNCHRONIZE, SYNCHRONIZE_INIT, SYNCHRONIZE_CHANGES, SYNCHRONIZE_SAVEPOINTS, DELETE_EXTERNAL_FILES);
	/**
	 * SYNCHRONIZE_SAVEPOINTS belongs to all three sets, counting as a sync step, a drive operation
	 * and a savepoint operation.
	 */
	public static final EnumSet<SyncOperation> savepointOperations = EnumSet.of(RESTORE_SAVEPOINT_APPLY_CHANGES, RESTORE_SAVEPOINT, RESTORE_HISTORIC_SAVEPOINT, REQUEST_SAVEPOINT_INFO, SYNCHRONIZE_SAVEPOINTS);

	public boolean isSyncStep() { return syncSteps.contains(this); }
	public boolean isDriveOperation() { return driveOperations.contains(this); }
	public boolean isSavepointOperation() { return savepointOperations.contains(this); }
}
