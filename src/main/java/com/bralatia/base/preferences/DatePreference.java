/*
 * Holds a date as epoch milliseconds, chosen in a spinner-style DatePicker dialog, where -1 means
 * no date. The calendar field is the only record of the current value: null means unset, and
 * getSummary derives the shown text from it. The dialog is built by onCreateDialogView and filled
 * from calendar in onBindDialogView. onDialogClosed reads the picker back and hands year, month
 * and day to applyDate. Both applyDate and setDateMillis ask the change listener before persisting
 * and notifying.
 */
package com.bralatia.base.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.bralatia.diabetescoach.free.R;
import java.util.Calendar;

import unnamed.ResourceIds;

public class DatePreference extends DialogPreference {
	/**
	 * null means no date is set. It is created lazily by applyDate or setDateMillis and cleared
	 * again by setDateMillis(-1).
	 */
	private Calendar calendar = null;
	/**
	 * Optional picker bounds in milliseconds. Only values above 0 are applied, so the -1 default
	 * leaves the picker unbounded.
	 */
	private long minDate = -1L;
	private long maxDate = -1L;
	private DatePicker datePicker;
	/**
	 * Read from the summaryDatePlaceholder attribute. When it is non-empty, getSummary passes the
	 * formatted date to String.format as its only argument.
	 */
	private String summaryFormat;

	public DatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DatePreference);
		summaryFormat = a.getString(R.styleable.DatePreference_summaryDatePlaceholder);
		a.recycle();
	}

	private void applyDate(int year, int month, int day) {
		// Only year, month and day are overwritten. A newly created Calendar keeps the current
		// time of day, and a reused one keeps its earlier time, so the stored millis include that
		// time.
		Calendar c = calendar;
		if (c == null) c = calendar = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		// The summary is refreshed from the calendar before the listener is asked.
		setSummary(getSummary());
		long date = c.getTimeInMillis();
		if (callChangeListener(date)) {
			persistLong(date);
			notifyChanged();
		}
	}

	/**
	 * @param millis The new date, for -1 this unsets the date
	 */
	public void setDateMillis(long millis) {
		// Work is skipped only when a date is already set and its millis equal the argument.
		if (calendar == null || calendar.getTimeInMillis() != millis) {
			// date has changed
			if (millis == -1) {
				calendar = null;
				setSummary(getSummary());
			} else {
				if (calendar == null) calendar = Calendar.getInstance();
				calendar.setTimeInMillis(millis);
				setSummary(getSummary());
				if (callChangeListener(millis)) {
					// call has not prevented our change
					persistLong(millis);
					notifyChanged();
				}
			}
		}
	}

	@Override
	protected View onCreateDialogView() {
		// create the picker
		DatePicker picker = datePicker = new DatePicker(getContext());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Shows spinners only and hides the calendar view. Both setters exist only from API
			// 11.
			picker.setCalendarViewShown(false);
			picker.setSpinnersShown(true);
		}
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		// this is called after onCreateDialogView() when bindDialogView() was not overriden
		super.onBindDialogView(view);
		DatePicker picker = datePicker;
		if (picker != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// update min/max date
				if (maxDate > 0) {
					picker.setMaxDate(maxDate);
				}
				if (minDate > 0) {
					picker.setMinDate(minDate);
				}
			}
			// With no date set, the picker keeps its own initial date.
			if (calendar != null) {
				picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			}
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		DatePicker picker = datePicker;
		// A cancelled dialog, or one whose picker was never created, leaves the stored date
		// untouched.
		if (positiveResult && picker != null) {
			applyDate(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default arrives as a string and is parsed to millis in onSetInitialValue.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the persisted long is read with the parsed default as fallback;
		// otherwise the parsed default is used directly. A null or non-numeric default becomes -1,
		// meaning no date. Example: defaultValue "0" with nothing persisted calls
		// setDateMillis(0), the epoch.
		if (restoreValue) {
			if (defaultValue == null) {
				setDateMillis(getPersistedLong(-1L));
			} else {
				try {
					setDateMillis(getPersistedLong(Long.parseLong((String) defaultValue)));
				} catch (NumberFormatException e) {
					setDateMillis(getPersistedLong(-1L));
				}
			}
		} else {
			if (defaultValue == null) {
				setDateMillis(-1L);
			} else {
				try {
					setDateMillis(Long.parseLong((String) defaultValue));
				} catch (NumberFormatException e) {
					setDateMillis(-1L);
				}
			}
		}
		setSummary(getSummary());
	}

	@Override
	public CharSequence getSummary() {
		// Example: with summaryFormat "Since %s", the summary is "Since " followed by the date in
		// the locale's short date format. With no date set, the unconfigured resource string is
		// shown instead.
		return calendar == null
				? getContext().getString(ResourceIds.pref_summary_unconfigured)
				: TextUtils.isEmpty(summaryFormat) ? DateFormat.getDateFormat(getContext()).format(calendar.getTime()) : String.format(
						summaryFormat, DateFormat.getDateFormat(getContext()).format(calendar.getTime()));
	}
}
