package unnamed;

/**
 * Told by the value list of a portion picker when the picked portion value changes.
 */
public interface ValueChangeListener {
	void onValueChanged(double newPortion);
}
