/*
 * Shows a theme picker dialog with a dark/light radio pair above a list of theme names, backed by
 * four string-array resources whose value and summary arrays hold dark themes in the first half
 * and light themes in the second. The constructor checks the array sizes. The list index and the
 * radio state together pick one value. Dialog views are held in fields only between
 * onCreateDialogView and onDialogClosed, and selectTheme does nothing outside that window. Preview
 * animations are posted per view and tracked in pendingAnimations so cancelAnimations can stop
 * them all.
 */
package com.bralatia.base.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bralatia.diabetescoach.free.R;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.AttributeIds;
import unnamed.DimenResourceIds;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.Settings2;
import unnamed.ThemeRadioListener;
import unnamed.ThemeListAdapter;
import unnamed.ThemeItemClickListener;
import unnamed.ThemeAnimationRunnable;
import unnamed.ThemeItem;
import unnamed.EffectManagerOwner;
import unnamed.ThemeSavedStateCreator;

public abstract class ThemePreference extends AutoIconDialogPreference {
	/**
	 * themeValues and themeSummaries hold 2 * themeCount entries (dark half, then light half);
	 * themeNames has themeCount entries. The constructor checks only that themeSubtitles is
	 * non-empty.
	 */
	protected final String[] themeValues, themeNames, themeSubtitles, themeSummaries;
	public final int themeCount;

	/**
	 * These three are non-null only while the dialog is shown; onDialogClosed sets them back to
	 * null.
	 */
	protected ListView listView;
	protected RadioButton darkRadio;
	public RadioButton lightRadio;

	public String currentTheme;
	public String pendingTheme;

	/**
	 * Checks the radio for the theme's half, then checks and scrolls to its index within that
	 * half. Unknown themes land on index 0 of the chosen half.
	 */
	protected void selectTheme(final String theme) {
		final ListView listView = this.listView;
		final RadioButton lightRadio = this.lightRadio;
		final RadioButton darkRadio = this.darkRadio;
		
		// Called from onRestoreInstanceState, which may run when no dialog is open, so missing
		// views are logged and ignored.
		if (listView == null || lightRadio == null || darkRadio == null) {
			Log.e("ThemePreference", "setValue() Dialog not shown");
			return;
		}

		final int selectedIndex;
		if (Settings2.isLightTheme(theme)) {
			lightRadio.setChecked(true);
			selectedIndex = findThemeIndex(theme, true);
		} else {
			darkRadio.setChecked(true);
			selectedIndex = findThemeIndex(theme, false);
		}
		listView.setSelection(selectedIndex);
		listView.setItemChecked(selectedIndex, true);
	}

	/** Returns the list item index, zero-based, inside of the radio group preference for the given theme. */
	public int indexOfTheme(final String theme) {
		return findThemeIndex(theme, Settings2.isLightTheme(theme));
	}

	/** Returns the list item index, zero-based, inside of the radio group preference for the given theme. */
	protected int findThemeIndex(final String theme, final boolean lightTheme) {
		final String[] themeValues = this.themeValues;
		final int themeCount = this.themeCount;

		final int start = lightTheme ? themeCount : 0;
		final int end = lightTheme ? themeCount << 1 : themeCount;

		for (int i = start; i < end; ++i) {
			// Null entries are skipped so that equals is never called on null.
			if (themeValues[i] != null && themeValues[i].equals(theme)) {
				return i - start;
			}
		}
		return 0;
	}

	/** Returns the value for the default theme to use. */
	protected String defaultTheme() {
		return Settings2.createSettings(getContext()).getDefaultTheme();
	}

	/** Returns the theme value at the given list item index, or the default theme for a negative index. */
	public String getThemeValueAt(int i, boolean lightTheme) {
		return i < 0 ? defaultTheme() : themeValues[lightTheme ? i + themeCount : i];
	}

	/**
	 * Maps each known theme value to the shared name and subtitle at indices 0 to 6, and to the
	 * summary in its own half. The names array therefore needs at least seven entries. An unknown
	 * value is logged and falls back to the first dark theme's texts, but it keeps its own value
	 * and preview style.
	 */
	public ThemeItem getThemeItem2(final String theme) {
		final String name;
		final String subtitle;
		final String summary;

		// A switch on a String throws NullPointerException for null, so callers such as getSummary
		// replace a null theme with the default first.
		switch (theme) {
			case "holo":               name = themeNames[0]; subtitle = themeSubtitles[0]; summary = themeSummaries[0]; break;
			case "holo.light":         name = themeNames[0]; subtitle = themeSubtitles[0]; summary = themeSummaries[themeCount + 0]; break;
			case "blur":               name = themeNames[1]; subtitle = themeSubtitles[1]; summary = themeSummaries[1]; break;
			case "blur.light":         name = themeNames[1]; subtitle = themeSubtitles[1]; summary = themeSummaries[themeCount + 1]; break;
			case "milk_glass":         name = themeNames[2]; subtitle = themeSubtitles[2]; summary = themeSummaries[2]; break;
			case "milk_glass.light":   name = themeNames[2]; subtitle = themeSubtitles[2]; summary = themeSummaries[themeCount + 2]; break;
			case "patterned_glass":        name = themeNames[3]; subtitle = themeSubtitles[3]; summary = themeSummaries[3]; break;
			case "patterned_glass.light":  name = themeNames[3]; subtitle = themeSubtitles[3]; summary = themeSummaries[themeCount + 3]; break;
			case "patterned_glass_variant1":       name = themeNames[4]; subtitle = themeSubtitles[4]; summary = themeSummaries[4]; break;
			case "patterned_glass_variant1.light": name = themeNames[4]; subtitle = themeSubtitles[4]; summary = themeSummaries[themeCount + 4]; break;
			case "patterned_glass_variant2":       name = themeNames[5]; subtitle = themeSubtitles[5]; summary = themeSummaries[5]; break;
			case "patterned_glass_variant2.light": name = themeNames[5]; subtitle = themeSubtitles[5]; summary = themeSummaries[themeCount + 5]; break;
			case "xray":              name = themeNames[6]; subtitle = themeSubtitles[6]; summary = themeSummaries[6]; break;
			case "xray.light":        name = themeNames[6]; subtitle = themeSubtitles[6]; summary = themeSummaries[themeCount + 6]; break;

			default:
				Log.e("ThemePreference", "getThemeItem() Invalid theme value \"" + theme + '"');
				name = themeNames[0]; subtitle = themeSubtitles[0]; summary = themeSummaries[0]; break;
		}

		return new ThemeItem(theme, name, subtitle, summary, getPreviewStyle(theme));
	} 

	/**
	 * Picks the preview style attribute for a theme value. Both null and unmatched values get the
	 * simple dark style.
	 */
	public static int getPreviewStyle(final String theme) {
		return theme == null ? AttributeIds.themePreviewStyleSimple :
			(theme.equals("patterned_glass") ? AttributeIds.themePreviewStylePatternedGlass :
			(theme.equals("patterned_glass.light") ? AttributeIds.themePreviewStylePatternedGlassLight :
			(theme.equals("patterned_glass_variant1") ? AttributeIds.themePreviewStylePatternedGlassVariant1 :
			(theme.equals("patterned_glass_variant1.light") ? AttributeIds.themePreviewStylePatternedGlassVariant1Light :
			(theme.equals("patterned_glass_variant2") ? AttributeIds.themePreviewStylePatternedGlassVariant2 :
			(theme.equals("patterned_glass_variant2.light") ? AttributeIds.themePreviewStylePatternedGlassVariant2Light :
			(theme.equals("milk_glass") ? AttributeIds.themePreviewStyleMilkGlass :
			(theme.equals("milk_glass.light") ? AttributeIds.themePreviewStyleMilkGlassLight :
			(theme.equals("blur") ? AttributeIds.themePreviewStyleBlur :
			(theme.equals("blur.light") ? AttributeIds.themePreviewStyleBlurLight :
			(theme.equals("xray") ? AttributeIds.themePreviewStyleXRay :
			(theme.equals("xray.light") ? AttributeIds.themePreviewStyleXRayLight :
			(theme.equals("holo") ? AttributeIds.themePreviewStyleSimple :
			(theme.equals("holo.light") ? AttributeIds.themePreviewStyleSimpleLight : AttributeIds.themePreviewStyleSimple))))))))))))));
	}

	public ThemePreference(final Context context, AttributeSet attrs) {
		super(context, attrs);

		final String[] themeValues = context.getResources().getStringArray(R.array.pref_values_theme);
		final String[] themeNames = context.getResources().getStringArray(R.array.pref_names_theme);
		final String[] themeSubtitles = context.getResources().getStringArray(R.array.pref_subtitles_theme);
		final String[] themeSummaries = context.getResources().getStringArray(R.array.pref_summaries_theme);

		// Every check must pass before any field is assigned. For example, 14 values require
		// exactly 7 names and 14 summaries, which gives themeCount 7.
		if (themeValues.length == 0 || themeNames.length == 0 || themeSubtitles.length == 0 || themeSummaries.length == 0) {
			throw new IllegalStateException("Empty array in R.array.pref_names_theme, R.array.pref_subtitles_theme, R.array.pref_values_theme or R.array.pref_summaries_theme");
		} else if (themeValues.length % 2 == 1) {
			throw new IllegalStateException("The array in R.array.pref_values_theme must have an even number of items, the first half for dark themes, the second one for light themes.");
		} else if (themeValues.length != themeSummaries.length) {
			throw new IllegalStateException("The number of items in R.array.pref_values_theme (" + themeValues.length + ") and R.array.pref_summaries_theme (" + themeSummaries.length + ") must match.");
		}

		// Shifting right by one halves the length. The length was already checked to be even, so
		// nothing is lost.
		final int themeCount = themeValues.length >> 1;
		if (themeCount != themeNames.length) {
			throw new IllegalStateException("R.array.pref_values_theme must have twice the items of R.array.pref_names_theme");
		}

		this.themeValues = themeValues;
		this.themeNames = themeNames;
		this.themeSubtitles = themeSubtitles;
		this.themeSummaries = themeSummaries;
		this.themeCount = themeCount;

		setDialogLayoutResource(LayoutIds.theme_picker);
		setDialogIcon(null);
	}

	@Override
	public CharSequence getSummary() {
		// Falls back to the default theme when nothing has been loaded yet.
		return getThemeItem2(this.currentTheme == null ? defaultTheme() : this.currentTheme).summary;
	}

	@Override
	protected View onCreateDialogView() {
		final ThemeRadioListener themeRadioListener;
		final ThemeListAdapter adapter;
		final ThemeItemClickListener themeItemListener;
		
		final View dialogView = super.onCreateDialogView();
		
		final ListView listView = (ListView) dialogView.findViewById(ViewIds.pref_theme_list);
		final RadioButton lightRadio = (RadioButton) dialogView.findViewById(ViewIds.pref_theme_radio_light);
		final RadioButton darkRadio = (RadioButton) dialogView.findViewById(ViewIds.pref_theme_radio_dark);
		// These are stored before the listeners and adapter are created, because selectTheme at
		// the end reads them from the fields.
		this.listView = listView;
		this.lightRadio = lightRadio;
		this.darkRadio = darkRadio;

		final int themeCount = this.themeCount;
		
		// One listener handles both radios. It receives only the light radio, so it can decide the
		// half from lightRadio alone.
		themeRadioListener = new ThemeRadioListener(this, listView, lightRadio); 

		lightRadio.setOnCheckedChangeListener(themeRadioListener);
		darkRadio.setOnCheckedChangeListener(themeRadioListener);
		
		// get the list of disabled themes
		final Context context = getContext();

		int disabledCount;
		final Set<String> disabledSet;
		{
			final String[] disabledThemes = context.getResources().getStringArray(R.array.themes_disabled);
			if (disabledThemes == null) {
				disabledCount = 0;
				disabledSet = null;
			} else {
				disabledCount = disabledThemes.length;
				// A zero-length resource produces a null set, so the rest of the method treats it
				// the same as having no disabled themes.
				disabledSet = disabledCount == 0 ? null : new HashSet<String>(disabledCount);
			}
			if (disabledThemes != null && disabledSet != null) {
				Collections.addAll(disabledSet, disabledThemes);
			}
		}
		
		final boolean[] disabledValues;
		// An entry is true when the theme at that index is not in the disabled set. Only the half
		// matching the current theme is examined, so the flags line up with the list rows, which
		// are indexed 0 to themeCount - 1.
		if (disabledCount != 0 && disabledSet != null) {
			final String[] themeValues = this.themeValues;
			final int offset = Settings2.isLightTheme(currentTheme) ? themeCount : 0;
			disabledValues = new boolean[themeCount];
			for (int i = 0; i < themeCount; i++) {
				disabledValues[i] = !disabledSet.contains(themeValues[i + offset]);
			}
		} else {
			disabledValues = null;
		}
		
		final LayoutInflater inflater = LayoutInflater.from(getContext());

		adapter = new ThemeListAdapter(this, context, LayoutIds.theme_list_item, android.R.id.title, themeNames, disabledValues, disabledCount, themeCount, lightRadio, inflater);
		listView.setAdapter(adapter);

		themeItemListener = new ThemeItemClickListener(this, disabledValues, disabledCount, lightRadio, listView);
		
		listView.setOnItemClickListener(themeItemListener);

		// This runs after the adapter and listeners are in place, so the initial check happens on
		// the populated list.
		selectTheme(currentTheme);

		return dialogView;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		// Before Honeycomb, this forces the older dialog background style.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			builder.setInverseBackgroundForced(true);
	}

	/**
	 * Clears the field first, so an animatePreview called later starts a new map instead of adding
	 * to the one being drained. Each view stops its running animation, and its pending follow-up
	 * runnable is removed.
	 */
	public void cancelAnimations() {
		HashMap<View, Runnable> animations = this.pendingAnimations;
		if (animations != null) {
			this.pendingAnimations = null;

			Iterator<Map.Entry<View, Runnable>> iterator = animations.entrySet().iterator();

			while (iterator.hasNext()) {
				Map.Entry<View, Runnable> entry = iterator.next();
				entry.getKey().clearAnimation();
				entry.getKey().removeCallbacks(entry.getValue());
			}
		}
	}

	public abstract void updateTheme();

	/**
	 * Starts one leg of a sliding preview. Odd iterations move the view left by its layout width,
	 * and even ones move it back to 0, each over 3500 ms. A follow-up runnable is posted 4500 ms
	 * later, which leaves 1000 ms of rest after each leg.
	 */
	public void animatePreview(final View view, final int iterations) {
		final Context context = getContext();
		final Resources resources = context.getResources();

		// When the count is 5, any earlier animation on the view is stopped before a new leg
		// starts.
		if (iterations == 5) 
			view.clearAnimation();

		// View.animate() exists only from API 12, so older devices get no preview animation.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
			return;

		final int previewWidth = view.getLayoutParams().width;
		final int effectWidth = resources.getDimensionPixelSize(DimenResourceIds.pref_theme_preview_effect_width);

		if (view instanceof EffectManagerOwner) {
			((EffectManagerOwner) view).getEffectManager().setRealtime(true);
		}

		HashMap<View, Runnable> animations = this.pendingAnimations;
		if (animations == null) {
			animations = new HashMap<View, Runnable>(10);
			this.pendingAnimations = animations;
		}

		final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		final boolean negativeTranslation = iterations % 2 == 1;
		view.animate()
			.translationX(negativeTranslation ? -previewWidth : 0)
			.setDuration(3500).setInterpolator(interpolator);

		final Runnable run = new ThemeAnimationRunnable(this, iterations, view, negativeTranslation, effectWidth, interpolator);
		// The map is keyed by view, so a new leg replaces that view's earlier runnable entry.
		// cancelAnimations can then remove the latest one.
		animations.put(view, run);
		view.postDelayed(run, 4500);
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		// Only a positive close writes pendingTheme. The view fields are cleared either way, so
		// later selectTheme calls become no-ops.
		if (positiveResult) {
			persistString(pendingTheme);
		}
		listView = null;
		lightRadio = null;
		darkRadio = null;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			// The default theme is used when nothing has been persisted.
			currentTheme = getPersistedString(defaultTheme());
		} else {
			currentTheme = (String) defaultValue;
			persistString(currentTheme);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		final String value = a.getString(index);
		// A missing XML default falls back to the settings-provided default theme.
		return value == null ? defaultTheme() : value;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// A persistent preference can reload its value from storage, so only the framework state
		// is returned.
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		final ThemePreference.SavedState myState = new ThemePreference.SavedState(superState);
		myState.selectedTheme = this.pendingTheme;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// An exact class match is required. Any other state, including a subclass, is passed
		// unchanged to the superclass.
		if (state == null || !state.getClass().equals(ThemePreference.SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		final ThemePreference.SavedState myState = (ThemePreference.SavedState)state;
		super.onRestoreInstanceState(myState.getSuperState());
		// This restores the uncommitted choice into the dialog only if the dialog's views
		// currently exist.
		selectTheme(myState.selectedTheme);
	}

	public HashMap<View, Runnable> pendingAnimations = null;

/**
 * Carries pendingTheme across recreation for non-persistent instances. The fields must be written
 * and read in the same order.
 */
public static class SavedState extends Preference.BaseSavedState {
	String selectedTheme;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(selectedTheme);
	}

	/**
	 * The creator used to rebuild SavedState from a Parcel.
	 */
	public static final Parcelable.Creator<SavedState> CREATOR = new ThemeSavedStateCreator();

	public SavedState(Parcelable superState) {
		super(superState);
	}

	public SavedState(Parcel source) {
		super(source);
		// Reads the string after the superclass part, mirroring the order used in writeToParcel.
		selectedTheme = source.readString();
	}
}
}
