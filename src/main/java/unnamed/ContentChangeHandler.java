package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Internal handler class to handle content change events from a
 * {@link ContentObserver}. Content change events are handled 10 seconds
 * after they arrive. Initializes and holds the reference to the source of
 * change events.
 * 
 * @see ContentFragment
 * @see ContentChangeObserver
 */
public class ContentChangeHandler extends Handler
{
	
	/** event to handle */
	final static int MESSAGE_CONTENT_CHANGED = 0x2;
	/** initialization event */
	final static int MESSAGE_SETTINGS_CHANGED = 0x1;
	
	/** the attached observer */
	protected final ContentObserver observer;
	
	
	/**
	 * Initializes a new instance with the passed source for the change
	 * notifications.
	 * @param owner the source for change notifications
	 */
	public ContentChangeHandler( ContentFragment owner )
	{
		final WeakReference ownerReference= new WeakReference(owner);
		observer = new ContentChangeObserver(this,new Handler(), ownerReference);
	}
	
	/**
	 * Attaches the observer
	 * @param host the context for obtaining the {@link ContentResolver}
	 * @param uri the uri for specifying the subscribed interface
	 */
	void register( Context host, Uri uri )
	{
		ContentResolver cr = host.getContentResolver();
		cr.registerContentObserver(uri, false, observer);
	}
	
	/**
	 * Detaches the observer
	 * @param host the context for obtaining the {@link ContentResolver}
	 */
	void unregister( Context host )
	{
		ContentResolver cr = host.getContentResolver();
        cr.unregisterContentObserver(observer);
	}

    @Override
	public void handleMessage( Message msg )
	{
		if( msg.what == MESSAGE_SETTINGS_CHANGED || msg.what == MESSAGE_CONTENT_CHANGED )
		{
			ContentFragment owner = (ContentFragment)msg.obj;
			if ( owner != null )
			{
				owner.onSettingsChanged();
			}
		}
	}
}
