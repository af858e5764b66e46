/*
 * Edits a time-of-day preference through a TimePicker dialog and stores it as a single int, whose
 * encoding is chosen by the timeCode attribute and converted by TimeUtils. A value of -1 means
 * unset: it disables dependents and shows an "unconfigured" summary. Every path that changes the
 * value, whether from the dialog, the initial load or the row's remove button listener, funnels
 * through setTime, which updates the summary, persists the value and notifies dependents.
 */
package com.bralatia.base.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.bralatia.diabetescoach.free.R;
import java.util.Date;

import unnamed.ViewIds;
import unnamed.ResourceIds;
import unnamed.Settings2;
import unnamed.TimePreferenceClearListener;
import unnamed.TintDrawable;
import unnamed.TimeUtils;

public class TimePreference extends AutoIconDialogPreference {
    private TimePicker timePicker;
    /**
     * This is -1 until a value is loaded or chosen. The summary and dependency checks treat any
     * negative value as unset.
     */
    private int timeValue;

    /**
     * This is read from the styled attribute timeCode and defaults to 0. It is passed unchanged to
     * every TimeUtils conversion.
     */
    private final int timeCode;
    /**
     * An optional format string. When present, the formatted time is substituted into it with
     * String.format.
     */
    private String summaryPlaceholder;

    public TimePreference(Context context, AttributeSet attr) {
        super(context, attr);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);

        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.TimePreference);

        this.timeValue = -1;
        this.timeCode = a.getInt(R.styleable.TimePreference_timeCode, 0);

        this.summaryPlaceholder = a.getString(R.styleable.TimePreference_summaryTimePlaceholder);

        a.recycle();
    }

    @Override
    public boolean shouldDisableDependents() {
        return timeValue < 0 || super.shouldDisableDependents();
    }

    /**
     * Equal values return early, so repeated calls do no persisting or notifying.
     */
    public void setTime(int time) {
        int oldValue = timeValue;
        if (oldValue != time) {
            timeValue = time;
            setSummary(getSummary());

            if (callChangeListener(time)) {
                try {
                    // If storing the int throws, the key is removed and the write is retried once
                    // on a clean entry.
                    persistInt(time);
                } catch (Exception e) {
                    // Drop the stored value and retry
                    getSharedPreferences().edit().remove(getKey()).commit();
                    persistInt(time);
                }
                notifyChanged();

                boolean wasSet = oldValue == -1;
                boolean didSet = time == -1;
                // Dependents are told only when the unset state flips. For example, going from -1
                // to 480 notifies, but going from 480 to 540 does not.
                if (wasSet != didSet)
                    notifyDependencyChange(shouldDisableDependents());
            }
        }
    }

    @Override 
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // The remove button is looked up only when a widget layout is set.
        if (getWidgetLayoutResource() != 0) {
            View removeButton = view.findViewById(ViewIds.remove_button);
            if (removeButton != null) {
                removeButton.setOnClickListener(new TimePreferenceClearListener(this));
                // Making the button non-focusable lets the preference row itself still receive
                // focus and clicks.
                removeButton.setFocusable(false);
                removeButton.setFocusableInTouchMode(false);
                TintDrawable.tintView(getContext(), removeButton);
            }
        }
        return view;
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        return (timePicker);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        if (timePicker != null) {
            // Splits the stored value into hour and minute according to timeCode before showing
            // it.
            timePicker.setCurrentHour(TimeUtils.hourPart(timeValue, timeCode));
            timePicker.setCurrentMinute(TimeUtils.minuteComponent(timeValue, timeCode));
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // A negative close, or a dialog that was never created, leaves the stored value unchanged.
        if (positiveResult && timePicker != null)
            setTime(TimeUtils.minuteOfDayOrHours(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), this.timeCode));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        try {
            // If the XML default is absent, the current time in the same encoding is used.
            return a.getInt(index, TimeUtils.currentMinuteOfDayOrHours(this.timeCode));
        } catch (Exception e) {
            // If the attribute cannot be read as an int, its raw string is returned.
            // onSetInitialValue handles both Integer and String defaults.
            return a.getString(index);
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Each branch first tries the stored form that matches the default's type. If that throws,
        // it falls back to the other form, since the stored entry may be an int or a string.
        if (restorePersistedValue) {
            if (defaultValue == null) {
                try {
                    setTime(getPersistedInt(TimeUtils.currentMinuteOfDayOrHours(this.timeCode)));
                } catch (Exception e) {
                    // An unparsable stored string ends up as -1, which means unset.
                    setTime(Settings2.parseInteger(getPersistedString(null), -1));
                }
            } else if (defaultValue instanceof Integer) {
                try {
                    setTime(Integer.parseInt(getPersistedString(Integer.toString((Integer) defaultValue))));
                } catch (Exception e) {
                    setTime(getPersistedInt((Integer) defaultValue));
                }
            } else {
                try {
                    setTime(Integer.parseInt(getPersistedString((String) defaultValue)));
                } catch (Exception e) {
                    setTime(getPersistedInt(TimeUtils.currentMinuteOfDayOrHours(this.timeCode)));
                }
            }
        } else if (defaultValue instanceof Integer) {
            setTime((Integer) defaultValue);
        } else if (defaultValue instanceof String) {
            try {
                setTime(Settings2.parseInteger((String) defaultValue, TimeUtils.currentMinuteOfDayOrHours(this.timeCode)));
            } catch (Exception e) {
                setTime(getPersistedInt(TimeUtils.currentMinuteOfDayOrHours(this.timeCode)));
            }
        } else {
            setTime(TimeUtils.currentMinuteOfDayOrHours(this.timeCode));
        }
        // This repeats the summary update because setTime skips it when the value is unchanged,
        // such as a restored -1.
        setSummary(getSummary());
    }

    @Override
    public CharSequence getSummary() {
        // A negative value shows the unconfigured text rather than a formatted time.
        if (timeValue < 0) {
            return getContext().getString(ResourceIds.pref_summary_unconfigured);
        }
        // Formats the time with the device's 12- or 24-hour setting, after converting the stored
        // value to epoch milliseconds through TimeUtils.
        CharSequence summary = DateFormat.getTimeFormat(getContext())
                .format(new Date(TimeUtils.millisAt(timeValue, timeCode)));

        if (!TextUtils.isEmpty(summaryPlaceholder)) {
            summary = String.format(summaryPlaceholder, summary);
        }
        return summary;
    }
}
