/*
 * Picks a scroll helper for the platform: both factory methods branch on the
 * NestedAbsorber.isLollipop flag and build the matching class around the given view.
 */
package unnamed;

import android.view.ViewGroup;

public class NestedScrollDelegateFactory {
    public static NestedAbsorber createNestedScrollHelper(ViewGroup scrollChild) {
        if (NestedAbsorber.isLollipop) {
            return new LollipopNestedScrollHelper(scrollChild);
        }
        return new NestedScrollHandler(scrollChild);
    }

    public static HidingScrollParent createActionBarHidingHelper(ViewGroup host) {
        if (NestedAbsorber.isLollipop) {
            return new HideOffsetHelperLollipop(host);
        }
        // The factory keeps no state; each call builds a new helper.
        return new NestedScrollHelper(host);
    }
}
