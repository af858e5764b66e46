package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bralatia.base.preferences.ThemePreference;

/**
 * Picks a theme of the list. A theme that is not available in this flavor is not picked:
 * the preference explains why (ThemePreference.updateTheme()) and the earlier choice stays checked.
 */
public class ThemeItemClickListener implements AdapterView.OnItemClickListener {
	final ThemePreference preference;
	/** true for the available themes, null if all are available */
	final boolean[] availableThemes;
	final int disabledCount;
	final RadioButton lightRadio;
	final ListView listView;

	public ThemeItemClickListener(ThemePreference preference, boolean[] availableThemes, int disabledCount, RadioButton lightRadio, ListView listView) {
		this.preference = preference;
		this.availableThemes = availableThemes;
		this.disabledCount = disabledCount;
		this.lightRadio = lightRadio;
		this.listView = listView;
	}

	public static boolean isAvailable(boolean[] availableThemes, int disabledCount, int position) {
		return disabledCount == 0 || availableThemes == null
				|| position < 0 || position >= availableThemes.length || availableThemes[position];
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isAvailable(availableThemes, disabledCount, position)) {
			preference.pendingTheme = preference.getThemeValueAt(position, lightRadio.isChecked());
			listView.setItemChecked(position, true);
		} else {
			final String chosen = preference.pendingTheme != null ? preference.pendingTheme : preference.currentTheme;
			listView.setItemChecked(chosen == null ? 0 : preference.indexOfTheme(chosen), true);
			preference.updateTheme();
		}
	}
}
