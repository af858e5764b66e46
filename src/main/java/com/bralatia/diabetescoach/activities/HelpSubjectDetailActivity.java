package com.bralatia.diabetescoach.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

import unnamed.HelpSubjectDetailFragment;

/**
 * An activity representing a single HelpSubject detail screen. This
 * activity is only used in single-pane mode. In two-pane mode, item
 * details are presented side-by-side with a list of items in a
 * {@link HelpSubjectListActivity}.
 * <p>
 * This activity is mostly just a 'shell' activity containing nothing more than
 * a {@link HelpSubjectDetailFragment}.
 */
public class HelpSubjectDetailActivity extends AppCompatActivity
{
	@Override
	protected void onCreate( @Nullable final Bundle savedInstanceState )
	{
		super.setTheme( Settings.getInstance2( this ).getThemeId() );

		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_helpsubject_detail );

		final Toolbar toolbar = (Toolbar) findViewById( R.id.action_bar );
		setSupportActionBar( toolbar );

		// Show the Up button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );
		// show an icon next to the up icon and the title
		actionBar.setIcon( R.drawable.ic_help );
		actionBar.setLogo( R.drawable.ic_help );

		// savedInstanceState is non-null when there is fragment state
		// saved from previous configurations of this activity
		// (e.g. when rotating the screen from portrait to landscape).
		// In this case, the fragment will automatically be re-added
		// to its container so we don't need to manually add it.
		if( savedInstanceState == null )
		{
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			final Bundle arguments = new Bundle();
			arguments.putString( "item_id", getIntent().getStringExtra( "item_id" ) );
			final HelpSubjectDetailFragment fragment = new HelpSubjectDetailFragment();
			fragment.setArguments( arguments );

			final FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().add( R.id.helpsubject_detail_container, fragment ).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		final boolean result;

		switch( item.getItemId() )
		{
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
				NavUtils.navigateUpTo( this, new Intent( this, HelpSubjectListActivity.class ) );
				result = true;
				break;

			default:
				result = super.onOptionsItemSelected( item );
				break;
		}

		return result;
	}
}
