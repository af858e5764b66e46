package unnamed;

/**
 * Marker type of the constructor {@code RippleDrawableCompat(RippleState, RippleHelper)}, the one the
 * shared {@link RippleState} uses to create new drawables; it carries nothing, callers pass null.
 */
public final class RippleHelper {
	private RippleHelper() {
	}
}
