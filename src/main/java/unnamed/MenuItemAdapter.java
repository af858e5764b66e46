/*
 * Presents a support library menu item through the framework MenuItem interface by forwarding
 * almost every call to the wrapped item, value. Most setters return this adapter rather than the
 * wrapped item, so chained calls stay on the framework side. Listeners, collapsible action views
 * and action providers are wrapped in adapter classes on the way in and unwrapped on the way out.
 * The getters return the original framework objects where such a wrapper is found.
 * setExclusiveCheckable reaches a method outside the interface by reflection and caches the
 * lookup.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.internal.view.SupportMenuItem;
import android.util.Log;
import android.view.ActionProvider;
import android.view.CollapsibleActionView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Wraps a support library {@link SupportMenuItem} as a framework {@link MenuItem}.
 */
class MenuItemAdapter extends MenuWrapper<SupportMenuItem> implements MenuItem {
    /**
     * Tag for the warning that is logged when the reflective setExclusiveCheckable call fails.
     */
    static final String LOG_TAG = "MenuItemWrapper";

    // Reflection Method to call setExclusiveCheckable
    private Method setExclusiveCheckableMethod;

    /**
     * The fields value and context that the methods below use are set by MenuWrapper from these
     * arguments.
     */
    MenuItemAdapter(Context context, SupportMenuItem object) {
        super(context, object);
    }

    /**
     * @return the framework wrapper of a (support) menu item handed to a listener.
     */
    MenuItem adapt(MenuItem item) {
        // Delegates to the base class lookup, so that listener wrappers hand their callers the
        // framework wrapper instead of the support item.
        return getMenuItemWrapper(item);
    }

    @Override
    public int getItemId() {
        return value.getItemId();
    }

    @Override
    public int getGroupId() {
        return value.getGroupId();
    }

    @Override
    public int getOrder() {
        return value.getOrder();
    }

    /**
     * Forwarded setters like this one return the adapter, so a chain such as
     * setTitle(...).setIcon(...) keeps working on the framework wrapper.
     */
    @Override
    public MenuItem setTitle(CharSequence title) {
        value.setTitle(title);
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        value.setTitle(title);
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return value.getTitle();
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        value.setTitleCondensed(title);
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return value.getTitleCondensed();
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        value.setIcon(icon);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        value.setIcon(iconRes);
        return this;
    }

    @Override
    public Drawable getIcon() {
        return value.getIcon();
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        value.setIntent(intent);
        return this;
    }

    @Override
    public Intent getIntent() {
        return value.getIntent();
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        value.setShortcut(numericChar, alphaChar);
        return this;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
        value.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        value.setNumericShortcut(numericChar);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar, int numericModifiers) {
        value.setNumericShortcut(numericChar, numericModifiers);
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return value.getNumericShortcut();
    }

    @Override
    public int getNumericModifiers() {
        return value.getNumericModifiers();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        value.setAlphabeticShortcut(alphaChar);
        return this;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar, int alphaModifiers) {
        value.setAlphabeticShortcut(alphaChar, alphaModifiers);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return value.getAlphabeticShortcut();
    }

    @Override
    public int getAlphabeticModifiers() {
        return value.getAlphabeticModifiers();
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        value.setCheckable(checkable);
        return this;
    }

    @Override
    public boolean isCheckable() {
        return value.isCheckable();
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        value.setChecked(checked);
        return this;
    }

    @Override
    public boolean isChecked() {
        return value.isChecked();
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        return value.setVisible(visible);
    }

    @Override
    public boolean isVisible() {
        return value.isVisible();
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        value.setEnabled(enabled);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return value.isEnabled();
    }

    @Override
    public boolean hasSubMenu() {
        return value.hasSubMenu();
    }

    @Override
    public SubMenu getSubMenu() {
        // The support sub menu is wrapped by the base class, so callers get a framework SubMenu
        // that behaves like this adapter.
        return getSubMenuWrapper(value.getSubMenu());
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        // The framework listener is wrapped together with this adapter so that it receives
        // framework items; passing null clears the listener on the wrapped item.
        value.setOnMenuItemClickListener(menuItemClickListener != null
                ? new MenuItemClickListenerWrapper(this, menuItemClickListener) : null);
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return value.getMenuInfo();
    }

    /**
     * The framework interface declares this method void, so unlike the other setters it cannot
     * return the adapter.
     */
    @Override
    public void setShowAsAction(int actionEnum) {
        value.setShowAsAction(actionEnum);
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        value.setShowAsActionFlags(actionEnum);
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        // Support-collapsible views are handed to the support item inside an ActionViewWrapper;
        // getActionView unwraps them, so callers get back the view they set.
        if (view instanceof CollapsibleActionView) {
            view = new ActionViewWrapper(view);
        }
        value.setActionView(view);
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        // Make framework menu item inflate the view
        value.setActionView(resId);

        View actionView = value.getActionView();
        if (actionView instanceof CollapsibleActionView) {
            // If the inflated Action View is support-collapsible, wrap it
            value.setActionView(new ActionViewWrapper(actionView));
        }
        return this;
    }

    @Override
    public View getActionView() {
        // The view may be the ActionViewWrapper created by either setActionView method, so it is
        // unwrapped before it is returned.
        View actionView = value.getActionView();
        if (actionView instanceof ActionViewWrapper) {
            return ((ActionViewWrapper) actionView).getView();
        }
        return actionView;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider provider) {
        // The framework provider goes in as a support provider through
        // createActionProviderWrapper; null removes any provider.
        value.setSupportActionProvider(provider != null ? createActionProviderWrapper(provider) : null);
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        android.support.v4.view.ActionProvider provider = value.getSupportActionProvider();
        // Only providers set through this adapter are ActionProviderWrapper instances, so any
        // other support provider on the item gives null here.
        if (provider instanceof ActionProviderWrapper) {
            return ((ActionProviderWrapper) provider).delegate;
        }
        return null;
    }

    @Override
    public boolean expandActionView() {
        return value.expandActionView();
    }

    @Override
    public boolean collapseActionView() {
        return value.collapseActionView();
    }

    @Override
    public boolean isActionViewExpanded() {
        return value.isActionViewExpanded();
    }

    @Override
    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        // The expand listener is wrapped with this adapter so that its callbacks receive framework
        // items; null clears it.
        value.setOnActionExpandListener(listener != null ? new MenuItemExpandWrapper(this, listener) : null);
        return this;
    }

    @Override
    public MenuItem setContentDescription(CharSequence contentDescription) {
        value.setContentDescription(contentDescription);
        return this;
    }

    @Override
    public CharSequence getContentDescription() {
        return value.getContentDescription();
    }

    @Override
    public MenuItem setTooltipText(CharSequence tooltipText) {
        value.setTooltipText(tooltipText);
        return this;
    }

    @Override
    public CharSequence getTooltipText() {
        return value.getTooltipText();
    }

    @Override
    public MenuItem setIconTintList(ColorStateList tint) {
        value.setIconTintList(tint);
        return this;
    }

    @Override
    public ColorStateList getIconTintList() {
        return value.getIconTintList();
    }

    @Override
    public MenuItem setIconTintMode(PorterDuff.Mode tintMode) {
        value.setIconTintMode(tintMode);
        return this;
    }

    @Override
    public PorterDuff.Mode getIconTintMode() {
        return value.getIconTintMode();
    }

    /**
     * Calls setExclusiveCheckable(boolean) on the wrapped item by reflection. getDeclaredMethod
     * only finds a method declared by the item's exact runtime class. Any exception, from the
     * lookup or from the call, is logged as a warning and swallowed.
     */
    public void setExclusiveCheckable(boolean checkable) {
        try {
            // The Method is looked up once and cached; if the lookup throws, the field stays null
            // and the lookup is tried again on the next call.
            if (setExclusiveCheckableMethod == null) {
                setExclusiveCheckableMethod = value.getClass()
                        .getDeclaredMethod("setExclusiveCheckable", Boolean.TYPE);
            }
            setExclusiveCheckableMethod.invoke(value, checkable);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Error while calling setExclusiveCheckable", e);
        }
    }

    /**
     * Builds the wrapper that setActionProvider stores as a support provider, passing this adapter
     * and its context along with the framework provider.
     */
    ActionProviderWrapper createActionProviderWrapper(ActionProvider provider) {
        return new ActionProviderWrapper(this, context, provider);
    }
}
