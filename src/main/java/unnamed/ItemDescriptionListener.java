/*
 * Selection listener that shows the HTML summary of the chosen spinner item in a text view and
 * scrolls that view back to the top.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class ItemDescriptionListener implements AdapterView.OnItemSelectedListener
{
	final EditDiaryEntryFragment fragment;
	final TextView textView;
	final Context context;

	ItemDescriptionListener(EditDiaryEntryFragment fragment, TextView textView, Context context)
	{
		this.fragment = fragment;
		this.textView = textView;
		this.context = context;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		SpinnerItem type = (SpinnerItem) parent.getAdapter().getItem(position);

		// A null item leaves the previous summary in place.
		if (type == null)
			return;

		textView.setText(Html.fromHtml(type.getValue().getSummary(context)));
		// Resets the scroll so a long earlier summary does not leave the new text scrolled part of
		// the way down.
		textView.scrollTo(0, 0);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
