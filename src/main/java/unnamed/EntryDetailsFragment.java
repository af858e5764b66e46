/*
 * Shows a read-only summary of diary entries for one day. The factory packs the date, the HTML
 * text and the entry ids into the fragment's arguments. onCreateView reads them back to fill a
 * header and a text view, and hides the layout's edit button. getEntryIds exposes the stored ids.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

import java.util.Calendar;
import java.util.Collection;

public class EntryDetailsFragment extends Fragment {
	@NonNull
	public static EntryDetailsFragment newInstance(@NonNull Collection<Long> ids, @NonNull Calendar date, String text) {
		EntryDetailsFragment f = new EntryDetailsFragment();
        
        Bundle args = new Bundle();
		args.putLong("date", date.getTimeInMillis());
		args.putString("text", text);
		// Copies the ids into a primitive array in the collection's iteration order; a null
		// element would throw when unboxed.
		long[] entryIds = new long[ids.size()];
		int i = 0;
		for (Long id : ids)
			entryIds[i++] = id;
		args.putLongArray("entry_ids", entryIds);
        f.setArguments(args);

        return f;
    }

	public @Nullable long[] getEntryIds() {
		Bundle args = getArguments();
		// Null when no arguments were set, as happens if the fragment is built without
		// newInstance.
		return args == null ? null : args.getLongArray("entry_ids");
	}
	
    @Override
	public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    	// With no container there is nothing to inflate into, so no view is produced.
    	if (container == null)
    		return null;
    	FragmentActivity activity = getActivity();
    	Bundle args = getArguments();
    	if (args == null)
    		return null;
		long date = args.getLong("date");
		String text = args.getString("text");
		View details = inflater.inflate(R.layout.fragment_diary_entry_details, container, false);
		if (details == null)
			return null;
	    TextView header = (TextView)details.findViewById(android.R.id.text1);
		TextView detailsText = (TextView)details.findViewById(android.R.id.text2);
		// Shows the weekday and the date but leaves out the year.
		header.setText(DateUtils.formatDateTime(activity, date, DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY));
		// Parses the text as HTML, with images resolved by IconImageGetter at the text's size and
		// no tag handler.
		detailsText.setText(Html.fromHtml(text, new IconImageGetter(activity, detailsText.getTextSize()), null));
		detailsText.setSelected(true);

		ImageButton editButton = (ImageButton)details.findViewById(R.id.edit);
		editButton.setVisibility(View.GONE);
		
		return details;
    }
}
