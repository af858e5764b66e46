package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * An abstract fragment base class to provide content change events through an
 * attached content resolver observer. This observer is attached on
 * {@link Fragment#onActivityCreated(Bundle)} and {@link Fragment#onResume()}
 * and detached at {@link Fragment#onPause()} and {@link Fragment#onDestroy()}.
 * <p>
 * This abstract fragment provides two methods to override. One with
 * {@link #isSettingKey(String)} to become informed about shared preference
 * changes, the other {@link #onSettingsChanged()}. This method gets invoked
 * every time the content watcher reports any data changes; the call is delayed
 * 10 seconds to flatten the peak of change events.
 * <p>
 * In addition some methods are provided to work with the provided data source
 * interface and helper class. This methods will create both upon the first
 * call; multiple calls always return the same instance.
 * 
 * @see ContentChangeHandler
 * @see ContentChangeObserver
 */
public abstract class ContentFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, OnFilterChangedListener
{
	/** This field holds the change handler. If {@link #usesObserver()} returns false, this field is null */
	protected final ContentChangeHandler handler = usesObserver() ? new ContentChangeHandler( this ) : null;
	/** This field holds the created data source interface */
	private DiaryUris dataSource = null;
	/** This field holds the created helper class */
	private DiaryUriProvider helper = null;
	
	/** @return true if this fragment uses the content observer, false if not */
	public abstract boolean usesObserver();
	
	/** Creates and returns the data source interface */
	public abstract DiaryUris createDataSource( Context ctx );
	
	/** Creates and returns the content helper interface */
	public abstract DiaryUriProvider createHelper( Context ctx );
	
	/**
	 * Get this fragment's data source
	 * @param c the context providing the application's resources
	 * @return the data source for this fragment
	 */
	final DiaryUris getDataSource( Context c )
	{
		// Created on first use and cached, so later calls return the same instance even when
		// passed a different context.
		if( this.dataSource == null )
		{
			this.dataSource = createDataSource( c );
		}
		return this.dataSource;
	}
	
	/**
	 * Get this fragment's content provider helper
	 * @param c the context providing the application's resources
	 * @return the helper for this fragment
	 */
	final DiaryUriProvider getHelper( Context c )
	{
		// Created on first use and cached, so later calls return the same instance even when
		// passed a different context.
		if( this.helper == null )
		{
			this.helper = createHelper( c );
		}
		return this.helper;
	}
	

	/**
	 * Implemented to fire the correct events to listeners registered with 
	 * {@link FragmentEvents}.
	 */
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Listeners are notified only after the superclass has finished its own creation step.
		FragmentEvents.notifyFragmentReady( this );
	}
	
	/**
	 * Detaches the content observer.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		if ( usesObserver() )
		{
			FragmentActivity activity = getActivity();
			// The activity may already be gone at this point, so unregistering is skipped then.
			if ( activity != null && handler != null )
			{
				handler.unregister( activity );
			}
			if ( handler != null )
			{
				// This runs even without an activity: a null token drops every pending callback
				// and message, so no delayed change event reaches a destroyed fragment.
				handler.removeCallbacksAndMessages( null );
			}
		}
	}
	
	public void onResume()
	{
		super.onResume();
		
		FragmentActivity activity = getActivity();
		// The preference listener is active only between resume and pause, and onPause removes it
		// again.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
		prefs.registerOnSharedPreferenceChangeListener(this);
		
		if ( usesObserver() && handler != null )
		{
			// onPause unregisters the observer, so each resume has to register it again.
			handler.register( activity, getDataSource( activity ).getDataUri() );
			// Any queued settings message is dropped first, so resuming queues only one reload,
			// with this fragment as the message object.
			handler.removeMessages( ContentChangeHandler.MESSAGE_SETTINGS_CHANGED );
			handler.sendMessage( handler.obtainMessage( ContentChangeHandler.MESSAGE_SETTINGS_CHANGED, this ) );
		}
	}
	
	public void onPause()
	{
		super.onPause();
		
		FragmentActivity activity = getActivity();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
		// Removes the listener added in onResume.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		
		ContentChangeHandler handler = this.handler;
		if ( usesObserver() && handler != null )
		{
			handler.unregister( activity );
			// Clears delayed change events so that no reload runs while the fragment is paused.
			handler.removeCallbacksAndMessages( null );
		}
	}
	
	public void onActivityCreated( Bundle savedInstanceState )
	{
		super.onActivityCreated( savedInstanceState );
		if ( usesObserver() )
		{
			ContentChangeHandler handler = this.handler;
			if ( handler != null )
			{
				FragmentActivity activity = getActivity();
				handler.register( activity, getDataSource( activity ).getDataUri() );
			}
		}
	}
	
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		FragmentEvents.notifyFragmentViewReady( this, view );
	}
	
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		// A change can arrive while the fragment has no activity; the reload is skipped then.
		if ( this.getActivity() != null && isSettingKey( key ) )
		{
			onSettingsChanged();
		}
	}
	
	
	
	/** Responds with true if the specific settings key is interesting */
	protected abstract boolean isSettingKey( String key );
	
	/**
	 * This method is for reloading and reorganizing data or views. It is
	 * called on resume, when settings of interest change, and 10 seconds
	 * after an observed content change to flatten the peak of change events.
	 */
	protected void onSettingsChanged()
	{
		/** subclasses may override this. */
	}
}
