/*
 * Menu item adapter for API level 16 and up whose only change is the factory for action provider
 * wrappers: it builds an ActionProviderWrapper2 from this item, the context and the framework
 * ActionProvider.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.internal.view.SupportMenuItem;
import android.view.ActionProvider;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class MenuItemWrapperJellyBean extends MenuItemAdapter
{
    MenuItemWrapperJellyBean(Context context, SupportMenuItem object)
    {
        super(context, object);
    }

    @Override
    ActionProviderWrapper createActionProviderWrapper(ActionProvider actionProvider)
    {
        return new ActionProviderWrapper2(this, context, actionProvider);
    }
}
