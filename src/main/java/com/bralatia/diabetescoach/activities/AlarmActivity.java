/*
 * Shows an alarm screen inside a fragment and keeps settings current while it is open. onCreate
 * sets the theme, registers this activity as a preference listener and adds the fragment;
 * onDestroy unregisters it; each preference change resets Settings2 and applies the changed key.
 */
package com.bralatia.diabetescoach.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

import unnamed.AlarmFragment;
import unnamed.Settings2;

public class AlarmActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		final Settings settings = Settings.getInstance2( this );
		// The theme has to be set before super.onCreate so the views inflated afterwards use it.
		setTheme( settings.getTipsLevelLimit() );
		super.onCreate( savedInstanceState );

		settings.getPreferences().registerOnSharedPreferenceChangeListener( this );
		setContentView( R.layout.activity_alarm );
		// On recreation the fragment manager restores the existing fragment, so adding another
		// would show it twice.
		if ( savedInstanceState == null )
			getSupportFragmentManager().beginTransaction().add( android.R.id.content, new AlarmFragment() ).commit();
	}

	@Override
	protected void onDestroy()
	{
		PreferenceManager.getDefaultSharedPreferences( this ).unregisterOnSharedPreferenceChangeListener( this );

		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged( final SharedPreferences sharedPreferences, final String key )
	{
		// Settings2 is reset first, then only the key that changed is applied through Settings.
		Settings2.reset();
		Settings.getInstance2( this ).applyPreference( this, key );
	}
}
