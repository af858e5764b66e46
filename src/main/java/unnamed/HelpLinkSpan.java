/*
 * Clickable text span that hands its fixed URL to a listener when tapped.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.style.ClickableSpan;
import android.view.View;

class HelpLinkSpan extends ClickableSpan {
    @NonNull private final String url;
    @NonNull private final HelpLinkListener listener;

    HelpLinkSpan(@NonNull String url, @NonNull HelpLinkListener listener) {
        this.url = url;
        this.listener = listener;
    }


    /**
     * The tapped view is ignored; only the stored URL is passed on.
     */
    @Override
    public void onClick(@NonNull View view) {
        listener.onLinkClick(url);
    }
}
