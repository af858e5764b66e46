/*
 * Read-only view of one diary entry: the id given to newInstance travels in the argument bundle,
 * and onCreateView loads that row from the diary content provider, turns it into a DiaryEntry and
 * an HTML description, and fills a date line and a text line. An edit button, when the layout has
 * one, opens the editor activity for the loaded entry.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

/**
 * Fragment to show only details about a single diary entry, based on its database id.
 */
public class DiaryEntryDetailsFragment extends Fragment
{
    /**
     * Instance factory method.
     *
     * @param index The database id of the entry to be displayed.
     * @return The new instance.
     */
    @NonNull
    public static DiaryEntryDetailsFragment newInstance( final long index )
    {
        final DiaryEntryDetailsFragment fragment = new DiaryEntryDetailsFragment();
        final Bundle args = new Bundle();
        // The key "index" must match the one read in getIndex.
        args.putLong( "index", index );
        fragment.setArguments( args );
        return fragment;
    }

    /**
     * Extracts the database id of the entry to display from the fragments argument bundle.
     *
     * @return The database id or -1 if there are no arguments.
     */
    public long getIndex()
    {
        final Bundle args = getArguments();
        // If the bundle exists but lacks the key, Bundle.getLong yields 0, not -1.
        return args == null ? -1 : args.getLong( "index" );
    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState )
    {
        // With no parent container no view is built and the fragment has no UI.
        if ( container == null ) {
            return null;
        }

        final long index = getIndex();
        // Negative ids, including the -1 for missing arguments, produce no view.
        if ( index < 0 ) {
            return null;
        }

        final Context context = getActivity();
        final ContentResolver resolver = context.getContentResolver();
        // Asks for the single row by appending the id to the diary content URI, with all columns.
        final Cursor entryCursor = resolver.query( ContentUris.withAppendedId( Diary.CONTENT_URI, index ), Diary.allColumns, null, null, null );
        if ( entryCursor == null ) {
            return null;
        } else if ( !entryCursor.moveToFirst() ) {
            entryCursor.close();
            return null;
        }

        // Both the entry and its description are read while the cursor sits on the first row, so
        // it is closed only after both.
        final DiaryEntry entry = DiaryEntry.fromCursor2( entryCursor );
        final String entryText = DiaryAdapter.describeEntry( new ExtUnitFormat( context ), entryCursor, false );
        entryCursor.close();

        final View rootView = inflater.inflate( R.layout.fragment_diary_entry_details, container, false );
        if ( rootView == null ) {
            return null;
        }

        final TextView dateText = (TextView)rootView.findViewById( android.R.id.text1 );
        final TextView contentText = (TextView)rootView.findViewById( android.R.id.text2);

        // Shows weekday, day, month and time, leaving out the year.
        dateText.setText( DateUtils.formatDateTime( context, entry.getTimeMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME ) );
        // The description is HTML; embedded images are resolved by IconImageGetter, which is given
        // the text size of the line.
        contentText.setText( Html.fromHtml( entryText, new IconImageGetter( context, contentText.getTextSize() ), null ) );
        contentText.setSelected( true );

        final ImageButton editButton = (ImageButton)rootView.findViewById( R.id.edit );
        if ( editButton != null ) {
            editButton.setOnClickListener( new EditEntryClickListener( this, context, entry ) );
        }
        return rootView;
    }
}
