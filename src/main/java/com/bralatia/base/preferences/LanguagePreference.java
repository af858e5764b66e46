/*
 * Lets the user pick a language from the locales the platform reports and stores the chosen
 * locale's language code as the preference value. The locale list is built once per instance and
 * shared by the lookups, the dialog spinner and its adapter. Successful selections from code or
 * from the dialog go through setSelectedLocale, which updates the summary and, if change listeners
 * accept, persists the code and notifies dependents. The spinner exists only after
 * onCreateDialogView, and binding and closing the dialog read it.
 */
package com.bralatia.base.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.DimenResourceIds;
import unnamed.LanguageInfo;

/**
 * A preference allowing selection of languages
 */
public class LanguagePreference extends AutoIconDialogPreference {
	protected LanguageInfo selectedLocale;
	/**
	 * Filled at construction in the order Locale.getAvailableLocales returns; each entry's index
	 * here is also its spinner position.
	 */
	protected final List<LanguageInfo> locales = loadLocales();

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LanguagePreference(Context context) {
		super(context);
	}

	public LanguagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LanguagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LanguagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private static List<LanguageInfo> loadLocales() {
		final Locale[] localeArray = Locale.getAvailableLocales();
		final List<LanguageInfo> localeList = new ArrayList<LanguageInfo>(localeArray.length);
		for (final Locale locale : localeArray) {
			localeList.add(new LanguageInfo(locale));
		}
		return localeList;
	}

	public LanguageInfo getSelectedLocale() {
		return selectedLocale;
	}

	/**
	 * Selects the default locale. This method does not set a new default locale.
	 * @return <code>true</code> when the default locale was found
	 */
	public boolean selectDefaultLocale() {
		return selectLocale(Locale.getDefault());
	}

	/**
	 * Sets the preference value to the given language.
	 * @param language the given language
	 * @return <code>true</code> when the language was found and selected
	 */
	public boolean selectLanguage(String language) {
		final LanguageInfo li = findLocale(language);
		if (li == null) return false;
		setSelectedLocale(li);
		return true;
	}

	/**
	 * Finds a locale by language
	 * @param language the language
	 * @return the entry or <code>null</code> when the language was not found
	 */
	protected LanguageInfo findLocale(String language) {
		for (final LanguageInfo languageInfo : locales) {
			// Returns the first match, so when several locales share a language code, such as two
			// that both report "en", the earlier one in the list wins; a null language never
			// matches.
			if (languageInfo.getLocale().getLanguage().equals(language)) return languageInfo;
		}
		return null;
	}

	public boolean selectLocale(Locale locale) {
		int index;
		final boolean success;
		// With no locales nothing is selected and false is returned.
		if (locales.isEmpty()) {
			success = false;
			selectedLocale = null;
		} else {
			index = locales.indexOf(locale);
			if (index < 0 || index >= locales.size()) {
				success = false;
				// A miss still selects something: the default locale's entry if indexOf finds it,
				// else the first entry, but success stays false. For example, indexOf returning -1
				// both times leads to index 0.
				index = locales.indexOf(Locale.getDefault());
			} else {
				success = true;
			}
			if (index < 0 || index >= locales.size()) {
				index = 0;
			}
			setSelectedLocale(locales.get(index));
		}
		return success;
	}

	public void setSelectedLocale(LanguageInfo locale) {
		// The field and summary change before the listener check, so they stay changed even when a
		// listener rejects the value and nothing is persisted.
		selectedLocale = locale;
		setSummary(getSummary());

		if (callChangeListener(locale.getLocale().getLanguage())) {
			// Only the language code is stored, so the country part of the selected entry is not
			// kept.
			persistString(locale.getLocale().getLanguage());
			notifyChanged();
			notifyDependencyChange(shouldDisableDependents());
		}
	}

	@Override
	protected View onCreateDialogView() {
		FrameLayout frame = new FrameLayout(getContext());
		int padding = getContext().getResources().getDimensionPixelSize(DimenResourceIds.default_padding_more);
		frame.setPadding(padding, padding, padding, padding);
		spinner = new Spinner(getContext());
		frame.addView(spinner);

		return frame;
	}

	/**
	 * Created anew in each onCreateDialogView; the adapter is built once and reused each time the
	 * dialog opens.
	 */
	private Spinner spinner;
	private ArrayAdapter<LanguageInfo> adapter;

	@Override
	public boolean shouldDisableDependents() {
		// Dependents are also disabled while no locale is selected.
		return super.shouldDisableDependents() || selectedLocale == null;
	}

	@Override
	protected void onBindDialogView(View view) {
		// this is called after onCreateDialogView() when bindDialogView() was not overriden
		super.onBindDialogView(view);
		if (spinner == null) {
			return;
		}
		if (adapter == null) {
			adapter = new ArrayAdapter<LanguageInfo>(getContext(), android.R.layout.simple_spinner_item, locales);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		spinner.setAdapter(adapter);
		// A selection absent from the list gives -1, which is shown as position 0.
		spinner.setSelection(Math.max(0, locales.indexOf(selectedLocale)));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (!positiveResult || spinner == null) {
			return;
		}
		final int position = spinner.getSelectedItemPosition();
		// An out-of-range position, such as -1 when the spinner has nothing selected, falls back
		// to the first entry.
		setSelectedLocale(position < 0 || position >= locales.size() ? locales.get(0) : locales.get(position));
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default is read as a language code string.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// The persisted value wins; the XML default, or the default locale's language when
			// none is given, is used only if nothing was persisted.
			selectLanguage(defaultValue == null ? getPersistedString(Locale.getDefault().getLanguage()) : getPersistedString((String) defaultValue));
		} else {
			if (defaultValue == null) {
				selectDefaultLocale();
			} else {
				selectLanguage((String) defaultValue);
			}
		}
		// Refreshes the summary even when the lookups above found nothing.
		setSummary(getSummary());
	}

	@Override
	public CharSequence getSummary() {
		return selectedLocale == null ? null : selectedLocale.toString();
	}
}
