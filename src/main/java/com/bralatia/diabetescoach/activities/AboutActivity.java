/*
 * Shows the about screen: the theme from Settings is applied before the activity is created, then
 * the summary text is built as HTML from the version name, flavor name, email and website strings.
 * It wires the feedback and plus-one buttons, exposes the scroll container through
 * ViewGroupProvider, and re-applies each changed shared preference while alive. A
 * FeedbackDialogFragment helper is stored per instance and reached only through the static
 * getHelper and setHelper.
 */
package com.bralatia.diabetescoach.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;
import com.google.android.gms.plus.PlusOneButton;

import unnamed.FeedbackClickListener;
import unnamed.FeedbackDialogFragment;
import unnamed.PlusOneResultListener;
import unnamed.Settings2;
import unnamed.TypefaceCache;
import unnamed.ViewGroupProvider;

public class AboutActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ViewGroupProvider
{
	/**
	 * Returned by getContainer; null before onCreate finds it and again after onDestroy.
	 */
	@Nullable
	protected ViewGroup contentContainer;
	@Nullable
	protected PlusOneButton plusOneButton;
	/**
	 * Read and written only through the static getHelper and setHelper; cleared in onDestroy.
	 */
	@Nullable
	private FeedbackDialogFragment helper;

	@Override
	@Nullable
	public ViewGroup getContainer()
	{
		return contentContainer;
	}

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		final Settings settings = Settings.getInstance2( this );
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick it up.
		setTheme( settings.getThemeId() );
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_about );
		settings.getPreferences().registerOnSharedPreferenceChangeListener( this );

		final Toolbar toolbar = (Toolbar) findViewById( R.id.action_bar );
		setSupportActionBar( toolbar );

		contentContainer = (ViewGroup) findViewById( R.id.content_scroll_container );
		plusOneButton = (PlusOneButton) findViewById( R.id.plus_one_button );
		final View feedback = findViewById( R.id.feedback );
		// The feedback view is optional in the layout, so the listener is attached only when it
		// exists.
		if( feedback != null )
			feedback.setOnClickListener( new FeedbackClickListener( this ) );

		final ActionBar actionBar = getSupportActionBar();
		if( actionBar != null )
			actionBar.setDisplayHomeAsUpEnabled( true );

		// Falls back to "Unknown" when the package manager cannot find this package, so the
		// summary text can still be formatted.
		String versionName;
		try
		{
			final PackageManager packageManager = getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo( getPackageName(), 0 );
			versionName = packageInfo.versionName;
		}
		catch( PackageManager.NameNotFoundException ex )
		{
			versionName = "Unknown";
		}

		final TextView tv = ( (TextView) findViewById( android.R.id.summary ) );
		// Keeps the summary view's current typeface but asks the cache for its italic variant.
		tv.setTypeface( TypefaceCache.getTypefaceWithStyle( this, Typeface.ITALIC, tv.getTypeface() ) );

		// Two-stage formatting: the flavored version string becomes the first argument of the
		// about text, followed by email and website, and the result is parsed as HTML.
		final String version = getString( R.string.version_x_with_flavor, versionName, getString( R.string.app_flavor_name ) );
		tv.setText( Html.fromHtml( getString( R.string.about, version, getString( R.string.app_email ), getString( R.string.app_website ) ) ) );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Initialized on every resume rather than once in onCreate, so the button is set up again
		// each time the screen returns to the foreground.
		if( plusOneButton != null ) // plus one button
			plusOneButton.initialize( getString( R.string.app_website ), new PlusOneResultListener( this ) );
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters before super.onDestroy so no preference callback reaches the activity while
		// it is being torn down.
		PreferenceManager.getDefaultSharedPreferences( this ).unregisterOnSharedPreferenceChangeListener( this );

		super.onDestroy();

		// Dropping the view and helper references keeps the destroyed activity's views from being
		// held.
		contentContainer = null;
		plusOneButton = null;
		helper = null;
	}

	@Override
	public void onSharedPreferenceChanged( final SharedPreferences sharedPreferences, final String key )
	{
		Settings2.reset();
		Settings.getInstance2( this ).applyPreference( this, key );
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		final boolean result;

		switch( item.getItemId() )
		{
			case android.R.id.home:

				// Navigates to the parent activity declared in the manifest within the current
				// task.
				NavUtils.navigateUpFromSameTask( this );
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected( item );
				break;
		}

		return result;
	}

	/**
	 * Static accessors let other classes read or replace the helper of a given instance without
	 * exposing the private field.
	 */
	public static FeedbackDialogFragment getHelper( final AboutActivity instance )
	{
		return instance.helper;
	}

	public static FeedbackDialogFragment setHelper( final AboutActivity instance, final FeedbackDialogFragment helper )
	{
		instance.helper = helper;
		return helper;
	}
}
