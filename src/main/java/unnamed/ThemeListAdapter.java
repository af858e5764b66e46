package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralatia.base.preferences.ThemePreference;

/**
 * The rows of the theme list: name and subtitle of each theme in the variant (dark or light) of the radio buttons.
 * Themes that are not available in this flavor are shown disabled.
 */
public class ThemeListAdapter extends ArrayAdapter<String> {
	final ThemePreference preference;
	final int layoutRes;
	final int textViewId;
	/** true for the available themes, null if all are available */
	final boolean[] availableThemes;
	final int disabledCount;
	final int themeCount;
	final RadioButton lightRadio;
	final LayoutInflater inflater;

	public ThemeListAdapter(ThemePreference preference, Context context, int layoutRes, int textViewId, String[] themeNames,
							boolean[] availableThemes, int disabledCount, int themeCount, RadioButton lightRadio, LayoutInflater inflater) {
		super(context, layoutRes, textViewId, themeNames);
		this.preference = preference;
		this.layoutRes = layoutRes;
		this.textViewId = textViewId;
		this.availableThemes = availableThemes;
		this.disabledCount = disabledCount;
		this.themeCount = themeCount;
		this.lightRadio = lightRadio;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return Math.min(super.getCount(), themeCount);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = convertView != null ? convertView : inflater.inflate(layoutRes, parent, false);
		final ThemeItem item = preference.getThemeItem2(preference.getThemeValueAt(position, lightRadio.isChecked()));
		final boolean available = ThemeItemClickListener.isAvailable(availableThemes, disabledCount, position);

		final TextView title = (TextView) view.findViewById(textViewId);
		if (title != null) {
			title.setText(item.name);
			title.setEnabled(available);
		}
		final View subtitle = view.findViewById(android.R.id.summary);
		if (subtitle instanceof TextView) {
			((TextView) subtitle).setText(item.subtitle);
			subtitle.setEnabled(available);
		}

		return view;
	}
}
