package unnamed;

import android.view.MotionEvent;
import android.view.View;

import java.util.Collection;
import java.util.HashMap;

/**
 * Lets the same view have several touch listeners. A touch hub registers itself as the touch listener for a view,
 * and re-dispatches all touch events to the registered listeners. If a touch listener is already stored in the
 * view's tag, it will be dispatched too.
 */
public class TouchListenerHub implements View.OnTouchListener {
    protected final HashMap<Object, View.OnTouchListener> listeners = new HashMap<>(5);

    /**
     * Obtains the touch hub for the specified view, creating it if there is none yet.
     *
     * @param view View for which to obtain the hub.
     * @return The touch hub.
     */
    public static TouchListenerHub getFor(View view) {
        Object tag = view.getTag(ViewIds.tag_scroll_touch_listener);
        TouchListenerHub handler;

        if (tag instanceof TouchListenerHub) {
            handler = (TouchListenerHub) tag;
        } else {
            handler = new TouchListenerHub(view);
            view.setTag(ViewIds.tag_scroll_touch_listener, handler);
        }

        return handler;
    }

    /**
     * Creates a new touch listener hub on the specified view, retrieving its existing touch listener in case there
     * is one.
     *
     * @param view View for which to create the hub.
     */
    TouchListenerHub(View view) {
        Object tag = view.getTag(ViewIds.tag_on_touch_listener);
        if (tag instanceof View.OnTouchListener) {
            addListener("Existing", (View.OnTouchListener) tag);
        }

        view.setOnTouchListener(this);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Collection<View.OnTouchListener> listeners = this.listeners.values();
        for (View.OnTouchListener listener : listeners) {
            listener.onTouch(v, event);
        }

        // The results of the listeners are ignored
        return false;
    }


    /**
     * Adds a new touch listener to the hub. A listener registered with the same tag is replaced.
     *
     * @param tag Tag that identifies the listener.
     * @param listener Listener to add.
     */
    public void addListener(Object tag, View.OnTouchListener listener) {
        listeners.put(tag, listener);
    }

    /**
     * Removes a listener from the hub.
     *
     * @param tag Tag of the listener to remove. Must be the same that was passed to {@link #addListener(Object, android.view.View.OnTouchListener)}.
     * @return Whether there was a listener to remove.
     */
    public boolean removeListener(Object tag) {
        return listeners.remove(tag) != null;
    }
}
