package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * Caches the title view of a list entry.
 */
public class TitleViewHolder
{
	public final TextView titleView;
	
	public TitleViewHolder(View v)
	{
		titleView = (TextView) v.findViewById(android.R.id.title);
	}
}
