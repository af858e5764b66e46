package unnamed;

import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bralatia.base.preferences.ThemePreference;

/**
 * Switches the theme list between the dark and the light variants: the checked theme keeps its place
 * and becomes the pending theme in the new variant.
 */
public class ThemeRadioListener implements CompoundButton.OnCheckedChangeListener {
	final ThemePreference preference;
	final ListView listView;
	final RadioButton lightRadio;

	public ThemeRadioListener(ThemePreference preference, ListView listView, RadioButton lightRadio) {
		this.preference = preference;
		this.listView = listView;
		this.lightRadio = lightRadio;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked) {
			// the other radio button reports the new choice
			return;
		}
		final boolean light = buttonView == lightRadio;
		int position = listView.getCheckedItemPosition();
		if (position == ListView.INVALID_POSITION) {
			// nothing checked yet: start from the chosen theme
			final String chosen = preference.pendingTheme != null ? preference.pendingTheme : preference.currentTheme;
			position = chosen == null ? 0 : preference.indexOfTheme(chosen);
		}
		preference.pendingTheme = preference.getThemeValueAt(position, light);

		preference.cancelAnimations();
		final ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof BaseAdapter) {
			// the previews show the new variant
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}
}
