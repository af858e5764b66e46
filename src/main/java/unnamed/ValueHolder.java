/*
 * Holds one mutable String, which starts out null.
 */
package unnamed;

public class ValueHolder {
    public String value;
}
