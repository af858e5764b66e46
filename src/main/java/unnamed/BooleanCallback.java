/*
 * Listener receiving one boolean outcome when an operation completes.
 */
package unnamed;

@SuppressWarnings("JavadocType")
public interface BooleanCallback
{
    @SuppressWarnings("JavadocMethod")
    void onComplete(boolean value);
}
