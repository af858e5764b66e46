/*
 * Adapts a framework action provider to the support-library ActionProvider type on Jelly Bean and
 * later, passing the per-item action view and visibility calls straight to the framework provider.
 * The visibility listener is bridged: the wrapper registers itself with the framework provider and
 * relays each change to the support listener it stores.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.View;

/**
 * Jelly Bean version of {@link ActionProviderWrapper}: also forwards the item-specific action view and
 * the visibility of the framework action provider.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class ActionProviderWrapper2 extends ActionProviderWrapper
        implements android.view.ActionProvider.VisibilityListener {
    /**
     * The support listener set last; while it is null, the framework provider has no listener
     * either.
     */
    ActionProvider.VisibilityListener listener;

    public ActionProviderWrapper2(MenuItemAdapter owner, Context context, android.view.ActionProvider delegate) {
        super(owner, context, delegate);
    }

    @Override
    public View onCreateActionView(MenuItem forItem) {
        return delegate.onCreateActionView(forItem);
    }

    @Override
    public boolean overridesItemVisibility() {
        return delegate.overridesItemVisibility();
    }

    @Override
    public boolean isVisible() {
        return delegate.isVisible();
    }

    @Override
    public void refreshVisibility() {
        delegate.refreshVisibility();
    }

    @Override
    public void setVisibilityListener(ActionProvider.VisibilityListener listener) {
        this.listener = listener;
        // The wrapper registers itself because the framework provider takes its own listener type;
        // clearing the support listener also unregisters the wrapper.
        delegate.setVisibilityListener(listener != null ? this : null);
    }

    @Override
    public void onActionProviderVisibilityChanged(boolean isVisible) {
        // Guards against a callback arriving while no support listener is set.
        if (listener != null) {
            listener.onActionProviderVisibilityChanged(isVisible);
        }
    }
}
