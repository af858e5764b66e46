package unnamed;

import android.view.ViewGroup;

/**
 * Exposes a view group.
 */
public interface ViewGroupProvider {
    public ViewGroup getContainer();
}
