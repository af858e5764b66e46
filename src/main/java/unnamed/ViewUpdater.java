/*
 * Rebinding callback. At the favorite toggle call site its boolean result is ignored.
 */
package unnamed;

public interface ViewUpdater
{
	boolean bind();
}
