/*
 * Shows a text with an optional themed icon above it and an optional close button. newInstance
 * stores the text, the icon attribute and the flags as arguments, and onViewCreated reads them
 * back after inflation. The scroll container is looked up on first use and dropped with the view.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralatia.diabetescoach.free.R;

public class TextInfoFragment extends BaseFragment2
{
	@Nullable
	private ScrollView scrollContainer;

	public TextInfoFragment()
	{
	}

	public static TextInfoFragment newInstance(@NonNull String text, @AttrRes int iconId, int flags)
	{
		TextInfoFragment fragment = new TextInfoFragment();

		Bundle args = new Bundle(2);
		args.putString("text", text);
		args.putInt("icon", iconId);
		args.putInt("flags", flags);
		fragment.setArguments(args);

		return fragment;
	}

	@Nullable
	@Override
	public ViewGroup getContainer()
	{
		// While no view exists it returns null and caches nothing, so a later call can still find
		// the container.
		if (scrollContainer == null) {
			View view = getView();
			return (view == null) ? null : (scrollContainer = (ScrollView)view.findViewById(R.id.content_scroll_container));
		}
		return scrollContainer;
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_text, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			String text = args.getString("text");
			int iconId = args.getInt("icon", 0);
			int flags = args.getInt("flags", 0);

			TextView output = (TextView)view.findViewById(android.R.id.summary);
			View closeButton = view.findViewById(android.R.id.closeButton);

			output.setText(text);
			if (iconId != 0) {
				// The icon id is a theme attribute, so it is resolved through the activity's
				// styled attributes. The array is recycled as soon as the drawable has been read.
				TypedArray icony = getActivity().obtainStyledAttributes(new int[] { iconId });
				Drawable icon = icony.getDrawable(0);
				icony.recycle();
				output.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
			}
			// Bit 0x01 keeps the close button and wires it up. Without that bit the button is
			// removed from the layout.
			if ((flags & 0x01) == 0x01) {
				closeButton.setOnClickListener(new TextInfoCloseListener(this));
			}
			else {
				closeButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Cleared so the next view gets its own lookup and the destroyed view is not held.
		scrollContainer = null;
	}


}
