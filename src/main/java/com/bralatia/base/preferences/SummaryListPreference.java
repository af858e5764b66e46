/*
 * List preference whose single-choice dialog shows a summary line under each entry, taken from the
 * entrySummaries XML array. onPrepareDialogBuilder replaces the standard list with a
 * SummaryEntryAdapter and a SummarySelectionListener, both given this preference. The chosen row
 * is held in selectedIndex, which setSelectedIndex lets other code update. onDialogClosed stores
 * the matching entry value when the dialog closes with a positive result and the change listener
 * accepts.
 */
package com.bralatia.base.preferences;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import com.bralatia.diabetescoach.free.R;
import unnamed.LayoutIds;
import unnamed.SummaryEntryAdapter;
import unnamed.SummarySelectionListener;

public class SummaryListPreference extends ListPreference {
	/**
	 * Row of entryValues applied on close; it is -1 when the current value is not in the list.
	 */
	private int selectedIndex;
	private CharSequence[] summaries;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SummaryListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SummaryListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr, 0 );
	}

	public SummaryListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0, 0);
	}

	public SummaryListPreference(Context context) {
		// No attributes are read here, so summaries stays null.
		super(context);
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defaultStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SummaryListPreference, defStyleAttr, defaultStyle);
		// null when entrySummaries is absent from XML; it is passed to the adapter unchanged.
		summaries = a.getTextArray(R.styleable.SummaryListPreference_entrySummaries);
		a.recycle();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();
		CharSequence[] summaries = this.summaries;

		if (entries == null || entryValues == null) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
		}

		// findIndexOfValue returns -1 for a value not found in entryValues, which leaves no row
		// checked.
		selectedIndex = findIndexOfValue(getValue());
		ListAdapter adapter = new SummaryEntryAdapter(this, getContext(), LayoutIds.select_dialog_singlechoice_summary, android.R.id.text1, entries,
				summaries);
		DialogInterface.OnClickListener listener = new SummarySelectionListener(this);
		builder.setSingleChoiceItems(adapter, selectedIndex, listener);
		// Null text removes the OK button from the dialog.
		builder.setPositiveButton(null, null);
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		CharSequence[] entryValues = getEntryValues();
		// selectedIndex is checked only for being non-negative. For example, if the value was not
		// in the list and no row was picked, index -1 means nothing is saved.
		if (positiveResult && selectedIndex >= 0 && entryValues != null) {
			String value = entryValues[selectedIndex].toString();
			if (callChangeListener(value)) {
				setValue(value);
			}
		}
	}
}
