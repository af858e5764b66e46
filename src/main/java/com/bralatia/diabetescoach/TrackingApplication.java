/*
 * Sends analytics hits through one lazily built Google Analytics tracker per TrackerType, cached
 * in a map. Screen views arrive through onSuccess and events through trackEvent or
 * trackLabeledEvent, and each first checks the analytics setting; onError sends a fatal exception
 * hit without that check. Every tracker lookup goes through getTracker, which re-applies the
 * app-wide opt-out from the current setting. onCreate builds the default tracker first, then
 * chains an ExceptionReporter in front of the uncaught exception handler that was already
 * installed. All tracking methods synchronize on the application instance, which guards the shared
 * map.
 */
package com.bralatia.diabetescoach;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bralatia.diabetescoach.free.R;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import unnamed.AnalyticsExceptionParser;
import unnamed.Pair2;
import unnamed.TrackerType;
import unnamed.ResultListener2;

public class TrackingApplication extends Application implements ResultListener2
{
	/**
	 * Each constant holds a category and an action: first becomes the event category and second
	 * the action when sent through trackEvent or trackLabeledEvent.
	 */
	public static final Pair2 themeSelectedEvent = new Pair2( "Appearance", "Theme selected" );

	public static final Pair2 addEntryEvent = new Pair2( "Diary", "Add entry" );
	public static final Pair2 editEntryEvent = new Pair2( "Diary", "Edit entry" );
	public static final Pair2 deleteEntryEvent = new Pair2( "Diary", "Delete entry" );

	/**
	 * Filled by getTracker on first request for each type; only APP_TRACKER is requested in this
	 * file, so it holds at most one entry here.
	 */
	private final Map<TrackerType, Tracker> trackers = new HashMap<>( 1 );

	@Override
	public synchronized void onSuccess( @NonNull final Context sender, @Nullable final String expectedScreenName )
	{
		// Nothing is sent when analytics is off or the screen name is null or empty.
		if( Settings.getInstance2( sender ).isAnalyticsEnabled() && !TextUtils.isEmpty( expectedScreenName ) )
		{
			final Tracker tracker = getDefaultTracker();

			tracker.setScreenName( expectedScreenName );
			tracker.send( new HitBuilders.AppViewBuilder().build() );
			// The screen name stays set on the tracker, so it is cleared again to keep it from
			// being attached to later hits.
			tracker.setScreenName( null );
		}
	}

	public synchronized void trackEvent( @NonNull final Context context, @NonNull final Pair2 event )
	{
		if( Settings.getInstance2( context ).isAnalyticsEnabled() )
		{
			final Tracker tracker = getDefaultTracker();
			tracker.send( new HitBuilders.EventBuilder( event.first, event.second ).build() );
		}
	}

	public synchronized void trackLabeledEvent( @NonNull final Context context, @NonNull final Pair2 event, @NonNull final String label )
	{
		if( Settings.getInstance2( context ).isAnalyticsEnabled() )
		{
			final Tracker tracker = getDefaultTracker();
			tracker.send( new HitBuilders.EventBuilder( event.first, event.second ).setLabel( label ).build() );
		}
	}

	@Override
	public synchronized void onError( @NonNull final Throwable sender )
	{
		// No setting check here, but getTracker sets the app opt-out from the same setting before
		// returning, so the library suppresses this hit when analytics is disabled.
		final Tracker tracker = getDefaultTracker();
		tracker.send( new HitBuilders.ExceptionBuilder().setDescription( Log.getStackTraceString( sender ) ).setFatal( true ).build() );
	}

	public synchronized Tracker getDefaultTracker()
	{
		return getTracker( TrackerType.APP_TRACKER );
	}

	public synchronized Tracker getTracker( final TrackerType trackerId )
	{
		final Tracker result;

		// First request for a type builds and configures the tracker from the analytics XML; later
		// requests reuse the cached instance.
		if( !trackers.containsKey( trackerId ) )
		{
			final GoogleAnalytics analytics = GoogleAnalytics.getInstance( this );
			analytics.enableAutoActivityReports( this ); // use handy fragment/activity to send screen views

			final Tracker tracker = analytics.newTracker( R.xml.analytics );
			tracker.enableExceptionReporting( true );
			tracker.enableAutoActivityTracking( true );
			tracker.enableAdvertisingIdCollection( true );
			trackers.put( trackerId, tracker );
			result = tracker;
		}
		else
		{
			result = trackers.get( trackerId );
		}

		// Runs on every lookup, not just on creation, so a changed analytics setting takes effect
		// the next time any hit is sent.
		final Settings settings = Settings.getInstance2( this );
		final boolean trackingEnabled = settings.isAnalyticsEnabled();
		final GoogleAnalytics analytics = GoogleAnalytics.getInstance( this );
		analytics.setAppOptOut( !trackingEnabled );

		return result;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		final Tracker defaultTracker = getDefaultTracker();
		// The previous handler is captured before replacement so the reporter can hand the
		// exception on to it after recording it.
		final Thread.UncaughtExceptionHandler oldExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		final ExceptionReporter exceptionReporter = new ExceptionReporter( defaultTracker, oldExceptionHandler, this );
		exceptionReporter.setExceptionParser( new AnalyticsExceptionParser() );

		Thread.setDefaultUncaughtExceptionHandler( exceptionReporter );
	}
}
