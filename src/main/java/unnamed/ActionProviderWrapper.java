/*
 * Adapts a platform ActionProvider to the support-library ActionProvider API by forwarding each
 * call to the wrapped delegate. Only onPrepareSubMenu changes its argument: it swaps in the owning
 * MenuWrapper's wrapper for the submenu before forwarding.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;

class ActionProviderWrapper extends ActionProvider {
    /**
     * Supplies submenu wrappers for onPrepareSubMenu.
     */
    final MenuWrapper<?> owner;
    final android.view.ActionProvider delegate;

    public ActionProviderWrapper(MenuWrapper<?> owner, Context context, android.view.ActionProvider delegate) {
        super(context);
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public View onCreateActionView() {
        return delegate.onCreateActionView();
    }

    @Override
    public boolean onPerformDefaultAction() {
        return delegate.onPerformDefaultAction();
    }

    @Override
    public boolean hasSubMenu() {
        return delegate.hasSubMenu();
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        delegate.onPrepareSubMenu(owner.getSubMenuWrapper(subMenu));
    }
}
