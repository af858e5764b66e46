/*
 * Empty base class whose protected constructor allows instances only from the same package or
 * through a subclass.
 */
package unnamed;

public class UtilityBase {
    protected UtilityBase() {
    }
}
