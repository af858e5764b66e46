package com.bralatia.diabetescoach.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;

import unnamed.HelpCategory;
import unnamed.HelpItem;
import unnamed.HelpRegistry;
import unnamed.HelpSubjectCallbacks;
import unnamed.HelpSubjectDetailFragment;
import unnamed.HelpSubjectListFragment;

/**
 * An activity representing a list of help subjects. This
 * activity has different presentations for single-pane and two-pane layouts. In
 * single-pane mode, the activity presents a list of items, which when touched, lead to
 * a {@link HelpSubjectDetailActivity} representing item details. In two-pane mode,
 * the activity presents the list of items and item details side-by-side.
 * <p>
 * The activity makes heavy use of fragments. The list of items is a
 * {@link HelpSubjectListFragment} and the item details (if present) is a
 * {@link HelpSubjectDetailFragment}. This activity also implements the required
 * {@link HelpSubjectCallbacks} interface to listen for item selections.
 */
public class HelpSubjectListActivity extends AppCompatActivity implements HelpSubjectCallbacks
{
	/**
	 * Whether or not the activity is in two-pane mode.
	 */
	private boolean twoPane;

	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		final Settings settings = Settings.getInstance2( this );
		super.setTheme( settings.getThemeId() );

		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_helpsubject_list );

		final Toolbar toolbar = (Toolbar) findViewById( R.id.action_bar );
		setSupportActionBar( toolbar );

		// Show the Up button in the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled( true );
		// show an icon next to the up icon and the title
		actionBar.setIcon( R.drawable.ic_help );
		actionBar.setLogo( R.drawable.ic_help );

		// add the fragment to be shown from the list of items
		final Bundle arguments = new Bundle();
		final Intent intent = getIntent();
		arguments.putString( "item_list_id", intent.getStringExtra( "item_list_id" ) );
		final HelpSubjectListFragment listFragment = new HelpSubjectListFragment();
		listFragment.setArguments( arguments );

		// on a fresh start the list fragment is added, otherwise the
		// restored one is replaced by the new instance

		final FragmentManager fragmentManager = getSupportFragmentManager();
		if( savedInstanceState == null )
			fragmentManager.beginTransaction().add( R.id.helpsubject_list_container, listFragment ).commit();
		else
			fragmentManager.beginTransaction().replace( R.id.helpsubject_list_container, listFragment ).commit();

		if( ( findViewById( R.id.helpsubject_detail_container ) ) != null )
		{
			// The detail container view will be present only in the
			// two-pane layouts. If this view is present, then the
			// activity should be in two-pane mode.
			twoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			listFragment.setActivateOnItemClick( true );
		}
	}

	/**
	 * Callback method from {@link HelpSubjectCallbacks} indicating that the
	 * item with the given ID was selected.
	 */
	@Override
	public void onItemSelected( @NonNull final String id )
	{
		final HelpItem item = HelpRegistry.getItemsById( this ).get( id );
		if( item instanceof HelpCategory )
		{
			// pane selection is not needed here, since no change in content
			final Intent detailIntent = new Intent( this, HelpSubjectListActivity.class );
			detailIntent.putExtra( "item_list_id", id );
			startActivity( detailIntent );
		}
		else if( twoPane )
		{
			// In two-pane mode, show the detail view in this activity by
			// replacing the detail fragment using a
			// fragment transaction.
			final Bundle arguments = new Bundle();
			arguments.putString( "item_id", id );
			final HelpSubjectDetailFragment fragment = new HelpSubjectDetailFragment();
			fragment.setArguments( arguments );

			getSupportFragmentManager().beginTransaction().replace( R.id.helpsubject_detail_container, fragment ).commit();
		}
		else
		{
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			final Intent detailIntent = new Intent( this, HelpSubjectDetailActivity.class );
			detailIntent.putExtra( "item_id", id );
			startActivity( detailIntent );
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
				final Intent intent = getIntent();
				// if started from a category other than the main list it navigates up to the list
				final String listId = intent.hasExtra( "item_list_id" ) ? intent.getStringExtra( "item_list_id" ) : null;
				if( !TextUtils.isEmpty( listId ) && !"main".equals( listId ) )
				{
					final Intent upIntent = new Intent( this, HelpSubjectListActivity.class );
					NavUtils.navigateUpTo( this, upIntent );
					result = true;
				}
				else
				{
					NavUtils.navigateUpFromSameTask( this );
					result = true;
				}
				break;

			default:
				result = super.onOptionsItemSelected( item );
				break;
		}

		return result;
	}
}
