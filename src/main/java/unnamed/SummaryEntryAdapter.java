/*
 * ArrayAdapter builds each row with the entry text. getView then fills the text2 view with the
 * summary at the same position, and it mirrors the list's check state onto the text view when the
 * row itself cannot be checked.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatia.base.preferences.SummaryListPreference;

/**
 * Single choice rows of a {@link SummaryListPreference}: the entry and its summary below it.
 */
public class SummaryEntryAdapter extends ArrayAdapter<CharSequence> {
    @NonNull
    final SummaryListPreference preference;
    @Nullable
    final CharSequence[] summaries;
    final int textViewResourceId;

    public SummaryEntryAdapter(@NonNull SummaryListPreference preference, @NonNull Context context, int resource,
                               int textViewResourceId, @NonNull CharSequence[] entries, @Nullable CharSequence[] summaries) {
        super(context, resource, textViewResourceId, entries);
        this.preference = preference;
        this.summaries = summaries;
        this.textViewResourceId = textViewResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView summaryView = (TextView) view.findViewById(android.R.id.text2);
        if (summaryView != null) {
            // A missing summaries array, or one shorter than the entries, gives null: with three
            // entries and two summaries, position 2 shows no summary and its view is hidden.
            CharSequence summary = summaries != null && position < summaries.length ? summaries[position] : null;
            summaryView.setText(summary);
            summaryView.setVisibility(summary == null || summary.length() == 0 ? View.GONE : View.VISIBLE);
        }
        View textView = view.findViewById(textViewResourceId);
        // Rows are recycled, so the checked state is copied from the ListView on every bind
        // instead of only when it changes.
        if (!(view instanceof Checkable) && textView instanceof Checkable && parent instanceof ListView) {
            ((Checkable) textView).setChecked(((ListView) parent).isItemChecked(position));
        }
        return view;
    }
}
