/*
 * Implements HelpLinkListener by passing each clicked link key, with the context held since
 * construction, to HelpRegistry.openSubject.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

final class ContextHelpNavigator implements HelpLinkListener {
    final Context context;

    ContextHelpNavigator(Context context) {
        this.context = context;
    }

    @Override
    public void onLinkClick(@NonNull String key) {
        HelpRegistry.openSubject(context, key);
    }
}
