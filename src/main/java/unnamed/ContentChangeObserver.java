package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A {@link ContentObserver} implementation specifically for
 * {@link ContentFragment}s. Is used to handle change events for the content
 * provider interface.
 * 
 * @see ContentFragment
 * @see ContentChangeHandler
 */
class ContentChangeObserver extends ContentObserver
{
	final ContentChangeHandler handler;
	final WeakReference owner;

	/**
	 * Initializes a new instance with the given event handler
	 * @param h the event handler
	 */
	ContentChangeObserver( ContentChangeHandler h , Handler ch, WeakReference o)
	{
		super( ch );
		this.handler = h;
		this.owner = o;
	}

	@Override
	public void onChange(boolean selfChange)
	{
		ContentFragment fragment = (ContentFragment) owner.get();
		if ( fragment != null )
		{
			handler.removeMessages( ContentChangeHandler.MESSAGE_CONTENT_CHANGED );
			handler.sendMessageDelayed(
				handler.obtainMessage( ContentChangeHandler.MESSAGE_CONTENT_CHANGED, fragment ),
				10000
			);
		}
	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}
}
