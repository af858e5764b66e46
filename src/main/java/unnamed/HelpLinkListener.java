package unnamed;

import android.support.annotation.NonNull;

/**
 * A Listener for internal Help links
 */
public interface HelpLinkListener {
    /**
     * React on an incoming link
     *
     * @param url The URL with the reference tag to the topic
     */
    void onLinkClick(@NonNull String url);
}
