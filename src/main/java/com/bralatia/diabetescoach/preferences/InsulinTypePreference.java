/*
 * A list preference for picking one insulin from the insulin content provider. The constructor
 * runs a query filtered by the mode attribute and builds three parallel arrays: display names,
 * HTML descriptions with a curve image, and insulin ids as entry values. When allowNone is set, it
 * also appends a "none" entry with value "-1". The dialog shows the descriptions as single-choice
 * items, and onDialogClosed commits the entry at selectedIndex. setValue and notifyChanged keep
 * selectedId in step with the stored string, and selectedId drives dependency disabling, the
 * summary name and the insulin lookup.
 */
package com.bralatia.diabetescoach.preferences;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.ListPreference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Html.TagHandler;
import android.util.AttributeSet;
import android.view.View;

import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.free.R;

import unnamed.BaseUtils;
import unnamed.Insulin;
import unnamed.InsulinCurveImageGetter;
import unnamed.InsulinTypeClickListener;
import unnamed.InsulinTypeTagHandler;
import unnamed.TintDrawable;

public class InsulinTypePreference extends ListPreference {
	private int selectedIndex;

	/**
	 * Lets outside code record the chosen row; onDialogClosed reads it, and onPrepareDialogBuilder
	 * overwrites it each time the dialog opens.
	 */
	public static void setSelectedIndex(InsulinTypePreference preference, int index) {
		preference.selectedIndex = index;
	}
	/**
	 * -1 stands for no insulin; parsed from the stored value by setValue and notifyChanged.
	 */
	private long selectedId = -1;
	/**
	 * Read from styled attribute index 0 (default 0); selects the query filter and the fallback
	 * id.
	 */
	private final int mode;
	@Nullable
	private CharSequence[] descriptions;
	private final boolean allowNone;

	public InsulinTypePreference(@NonNull final Context context, @NonNull AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.InsulinTypePreference);
		int mode = attributes.getInt(0, 0);
		boolean allowNone = attributes.getBoolean(1, true);
		attributes.recycle();

		// SQL binds AND tighter than OR, so in modes 1 and 2 rows with type=5 match whatever their
		// flags. Mode 3 keeps rows with flag bit 2, and any other mode queries all rows.
		String where;
		switch (mode) {
			case 1:
				where = "(flags&1)=1 AND (type>=0 AND type<=1) OR type=5";
				break;
			case 2:
				where = "(flags&1)=1 AND (type>=2 AND type<=4) OR type=5";
				break;
			case 3:
				where = "(flags&2)=2";
				break;
			default:
				where = null;
		}
		this.mode = mode;
		this.allowNone = allowNone;
		Cursor cursor = getContext().getContentResolver().query(Insulin.contentUri, Insulin.columns, where, null, "type ASC,short_name ASC");
		if (cursor != null) {
			// With zero rows, entries, values and descriptions stay unset and no "none" entry is
			// added.
			if (cursor.moveToFirst()) {
				int rows = cursor.getCount();
				// One extra slot for "none": 4 rows give 5 entries, with "none" at index 4.
				int length = allowNone ? rows + 1 : rows;
				CharSequence[] names = new CharSequence[length];
				CharSequence[] descriptions = new CharSequence[length];

				TypedArray colorArray = context.obtainStyledAttributes(new int[] {R.attr.colorProteinText, android.R.attr.textColorTertiary});
				int proteinColor = colorArray.getColor(0, Color.GRAY);
				int textColor = colorArray.getColorStateList(1).getDefaultColor();
				colorArray.recycle();

				// Masks off alpha so the color fits the HTML hex form, e.g. 0xFF808080 gives
				// "808080".
				String color = "<font color=\"#" + String.format("%06X", 0xFFFFFF & proteinColor) + "\">";
				String brandsPrefix = "<b>" + context.getString(R.string.brands) + "</b>";
				TagHandler tagHandler = new InsulinTypeTagHandler(this);
				CharSequence[] values = new CharSequence[length];
				for (int i = 0; i < rows; i++) {
					Insulin insulin = Insulin.fromCursor(context, cursor);
					CharSequence name = insulin.getDisplayName(context);
					names[i] = name;
					String s = brandsPrefix + "<br />" + insulin.getBrands();
					// The img source carries the insulin id for InsulinCurveImageGetter to draw
					// the curve; the custom smallbr tags go to tagHandler.
					descriptions[i] = Html.fromHtml("<smallbr />" +
							name + "<smallbr />" +
							"<small>" +
							color + Insulin.getTypeName(context, insulin.getType()) + "<smallbr />" +
							"<img src='insulinCurve:" + insulin.getId() + "'/><br />" +
							insulin.describe(context) + "<smallbr />" +
							s +
							"</font></small>", new InsulinCurveImageGetter(context, textColor), tagHandler);
					// The id as a decimal string; setValue parses it back into selectedId.
					values[i] = Long.toString(insulin.getId());
					cursor.moveToNext();
				}
				if (allowNone) {
					names[rows] = context.getString(R.string.none);
					descriptions[rows] = Html.fromHtml("<smallbr />" +
							context.getString(R.string.none) + "<smallbr />" +
							"<small>" +
							color + context.getString(R.string.insulin_type_disable) +
							"</font></small>", null, tagHandler);
					// "-1" keeps selectedId negative, which shouldDisableDependents and
					// getSelectedName treat as none.
					values[rows] = "-1";
				}

				this.descriptions = descriptions;
				setEntries(names);
				setEntryValues(values);
			}
			cursor.close();
		}
	}

	@Override
	protected void onPrepareDialogBuilder(@NonNull AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		// findIndexOfValue returns -1 for a value not in the list, so no item is checked.
		selectedIndex = findIndexOfValue(getValue());
		builder.setSingleChoiceItems(descriptions, selectedIndex, new InsulinTypeClickListener(this));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		CharSequence[] values = getEntryValues();
		// A negative index means no row was picked, so the stored value stays unchanged.
		if (positiveResult && selectedIndex >= 0 && values != null) {
			String value = values[selectedIndex].toString();
			if (callChangeListener(value)) {
				setValue(value);

				Insulin insulin = getSelectedInsulin();
				// Shows the hint only when the chosen insulin has a relative curve and the diary
				// has no entries yet.
				if (insulin != null && insulin.hasRelativeCurve() && !DiaryProvider.Diary.hasEntries(getContext()))
					BaseUtils.createDialogBuilder(getContext())
							.setTitle(R.string.coach_todo_title_measure_weight)
							.setMessage(R.string.measure_weight_for_insulin_calculations)
							.setPositiveButton(R.string.close, null)
							.show();
			}
		}
	}

	@Override
	public void setIcon(@Nullable Drawable icon) {
		super.setIcon(TintDrawable.wrap(getContext(), icon));
	}

	@Override
	protected void onBindView(@NonNull View view) {
		// The icon is captured before binding; if tintMissingPreferenceIcon reports a change, the
		// view is bound a second time to show it.
		Drawable oldIcon = getIcon();
		super.onBindView(view);

		if (TintDrawable.tintMissingPreferenceIcon(this, oldIcon))
			super.onBindView(view);
	}

	/**
	 * Used when a value is not among the entry values: mode 2 falls back to 7, every other mode to
	 * 0.
	 */
	private long getFallbackValue() {
		switch (mode) {
			case 2:
				return 7;
			default:
			case 1:
			case 0:
				return 0;
		}
	}

	@Override
	public void setValue(String value) {
		final long newId;
		try {
			// Non-numeric input is ignored and leaves the stored value untouched.
			newId = Long.parseLong(value);
		} catch (NumberFormatException e) {
			return;
		}
		CharSequence[] values = getEntryValues();
		boolean found = false;
		if (values != null)
			for (CharSequence sequence : values)
				if (sequence.equals(value)) {
					found = true;
					break;
				}
		// Unlisted ids are replaced: in mode 2, "42" missing from the entries is stored as "7".
		// With no entries at all, every value falls back.
		if (!found)
			value = Long.toString(getFallbackValue());

		String oldValue = getValue();
		selectedId = newId;
		super.setValue(value);

		// On old API levels the change is broadcast explicitly, and below Honeycomb the summary is
		// set by hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			notifyChanged();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			setSummary(getSelectedName());

		// Dependents are told only when the value switches between "-1" and a real id, or when
		// there was no previous value.
		if ("-1".equals(oldValue) != "-1".equals(value) || oldValue == null)
			notifyDependencyChange(shouldDisableDependents());
	}

	@Override
	protected void notifyChanged() {
		try {
			// A null or non-numeric stored value maps to -1.
			selectedId = Long.parseLong(getValue());
		} catch (Exception e) {
			selectedId = -1;
		}
		super.notifyChanged();
	}

	@Override
	public boolean shouldDisableDependents() {
		// Disables dependents when "none" is chosen and allowed, or when the base rule says so.
		return selectedId < 0 && allowNone || super.shouldDisableDependents();
	}

	@Nullable
	public Insulin getSelectedInsulin() {
		return Insulin.getById(getContext(), selectedId);
	}

	@Nullable
	public String getSelectedName() {
		// A negative id names the last entry, which is the "none" entry the constructor appended;
		// without it, null is returned.
		if (selectedId < 0) {
			if (allowNone) {
				CharSequence[] names = getEntries();
				if (names != null && names.length != 0)
					return names[names.length - 1].toString();
			}
			return null;
		}

		String summary = null;
		// Fetches the single row by id and returns column 2 of Insulin.columns as the name.
		Cursor cursor = getContext().getContentResolver().query(
				ContentUris.withAppendedId(Insulin.contentUri, selectedId), Insulin.columns, null, null, "type ASC,short_name ASC");
		if (cursor != null) {
			if (cursor.moveToFirst())
				summary = cursor.getString(2);
			cursor.close();
		}

		return summary != null ? summary : null;
	}
}
