/*
 * Hosts the diary entry editor: applies the themed style from Settings, shows a toolbar with up
 * navigation, and adds EditDiaryEntryFragment2 to the drawer content once. One DataProvider serves
 * both IconProvider methods and has its cache cleared on each resume. On newer platforms it tints
 * the system bars from a theme attribute and installs a window insets listener; fragments call
 * notifyFragmentResumed so the options menu is rebuilt, and preference changes are re-applied
 * while the activity lives.
 */
package com.bralatia.diabetescoach.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Window;

import com.bralatia.base.activities.ActionBarAutoHideActivity;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

import unnamed.DataProvider;
import unnamed.EditDiaryEntryFragment2;
import unnamed.IconProvider;
import unnamed.Settings2;
import unnamed.EditDiaryInsetsListener;

public class EditDiaryEntryActivity extends ActionBarAutoHideActivity implements IconProvider, SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * One provider built with this activity, returned for both the placeholder and the regular
	 * icon.
	 */
	@NonNull
	protected final DataProvider actionBarHelper = new DataProvider( this );

	@Override
	@NonNull
	public DataProvider getPlaceholderIcon()
	{
		return actionBarHelper;
	}

	@Override
	@NonNull
	public DataProvider getIcon( @NonNull final Context context )
	{
		// The context argument is ignored; the same provider comes back whatever context is
		// passed.
		return actionBarHelper;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Clears the provider's cache on every resume, not just the first.
		actionBarHelper.clearCache();
	}

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		final Settings settings = Settings.getInstance2( this );
		// Style has to be applied before super.onCreate so the layout inflates with it.
		setTheme( settings.getThemeStyle() );
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_edit_diary_entry );

		final Toolbar toolbar = (Toolbar) findViewById( R.id.action_bar );
		setSupportActionBar( toolbar );

		final FragmentManager fragmentManager = getSupportFragmentManager();
		final int id = R.id.drawer_content;
		// After a configuration change the fragment manager restores the fragment itself, and
		// adding another would stack a second editor in the same container.
		if( fragmentManager.findFragmentById( id ) == null ) // do not recreate fragment on rotation
			fragmentManager.beginTransaction().add( id, new EditDiaryEntryFragment2() ).commit();

		final ActionBar actionBar = getSupportActionBar();
		if( actionBar != null )
			actionBar.setDisplayHomeAsUpEnabled( true );

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			final TypedArray attr = obtainStyledAttributes( new int[]{ R.attr.colorActionBarBackgroundDark } );
			// Opaque black is used when the theme does not define the attribute; the TypedArray
			// must be recycled once the color is read.
			final int defaultColor = 0xFF000000;
			final int color = attr.getColor( 0, defaultColor );
			attr.recycle();

			final Window w = getWindow();
			w.setStatusBarColor( color );
			w.setNavigationBarColor( color );
		}

		// setOnApplyWindowInsetsListener exists only from API 20, so older devices get no insets
		// handling.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH )
			findViewById( R.id.drawer_content ).setOnApplyWindowInsetsListener( new EditDiaryInsetsListener( this ) );

		settings.getPreferences().registerOnSharedPreferenceChangeListener( this );
	}

	@Override
	public void onDestroy()
	{
		// Mirrors the registration in onCreate and runs before super.onDestroy so no preference
		// callback arrives during teardown.
		PreferenceManager.getDefaultSharedPreferences( this ).unregisterOnSharedPreferenceChangeListener( this );

		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged( final SharedPreferences sharedPreferences, final String key )
	{
		Settings2.reset();
		Settings.getInstance2( this ).applyPreference( this, key );
	}

	public static void notifyFragmentResumed( final Activity activity, final Fragment fragment )
	{
		// Only forwards when the host really is this activity type; otherwise it logs an error and
		// the menu is left unchanged.
		if( activity instanceof EditDiaryEntryActivity )
			( (EditDiaryEntryActivity) activity ).onFragmentResumed2( fragment );
		else
			Log.e( "EditDiaryEntryActivity", "notifyOnFragmentResumed( " + activity.getClass().getSimpleName() + ", " + fragment + " ) The activity of the fragment is not of type EditDiaryEntryActivity as expected" );
	}

	/**
	 * Called when a fragment of this activity has been resumed.
	 *
	 * @param fragment the resumed fragment
	 */
	@SuppressLint( "NewApi" )
	protected void onFragmentResumed2( final Fragment fragment )
	{
		Log.i( "EditDiaryEntryActivity", "onFragmentResumed( " + fragment.getClass().getSimpleName() + " )" );
		// re-create the options menu
		supportInvalidateOptionsMenu();
	}
}
