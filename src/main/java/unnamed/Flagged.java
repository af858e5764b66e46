/*
 * Declares one method that implementers use to report whether the drawer is open.
 */
package unnamed;

public interface Flagged {

    public boolean isDrawerOpen();
}
