package unnamed;

@SuppressWarnings("UnusedDeclaration")
public enum ConflictResolution
{
	/** Do not change anything */
	DO_NOTHING,

	RESET_FROM_DRIVE,

	DELETE_ON_DRIVE,
}
