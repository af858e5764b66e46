/*
 * Single-method interface that reports an int count to its callers.
 */
package unnamed;

public interface CountProvider
{

    public abstract int getCount();
}
