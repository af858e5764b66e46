/*
 * Forwards an ActionProvider visibility change to the owning item's adapter, passing the item
 * itself; the isVisible flag is not used.
 */
package unnamed;

import android.support.v4.view.ActionProvider;

class ActionProviderVisibilityListener implements ActionProvider.VisibilityListener {
    final ProviderMenuItem owner;

    ActionProviderVisibilityListener(ProviderMenuItem owner) {
        this.owner = owner;
    }

    @Override
    public void onActionProviderVisibilityChanged(boolean isVisible) {
        owner.adapter.onVisibilityChanged(owner);
    }
}
