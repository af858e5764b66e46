package unnamed;

/**
 * The kind of quantity that a unit measures.
 */
public enum MeasureKind
{
	/*
	  The mass of something.
	 */
	WEIGHT,
	/*
		The amount of volume something has.
	 */
	CAPACITY
}
