package unnamed;

/**
 * Told by the value list of a portion picker when a value was picked that
 * belongs to another unit (the list shows portions next to weights).
 */
public interface PortionListener {

    void onUnitValueChanged(int newUnit, double newPortionAmount);

}
