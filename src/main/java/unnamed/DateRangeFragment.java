/*
 * Holds a chosen day range and day part for a fragment, shows the range in two date texts and a
 * period spinner, and turns it into a query selection. The pickers and preset helpers reach the
 * fields through setRange, which rounds to start of day, updates the texts, calls
 * refreshPreferences and syncs the spinner. A bound of zero or below means no bound: its text
 * falls back to the defaults, and the filter leaves that condition out.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.DiaryProvider.Diary.Statistics;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.free.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class DateRangeFragment extends DynamicLayoutFragment
{
	@NonNull
	protected DayPart dayPart = DayPart.ALL_DAY;
	/**
	 * Start of the chosen first and last day in millis; -1 is the initial unset value.
	 */
	protected long beginMillis = -1;
	protected long endMillis = -1;

	/**
	 * Fallback dates shown while a bound is unset, loaded from diary statistics in bindViews.
	 */
	protected long defaultBegin = -1;
	protected long defaultEnd = -1;

	@Nullable
	protected TextView beginView = null;
	@Nullable
	protected TextView endView = null;
	@Nullable
	protected Spinner periodSpinner = null;

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("day_part", dayPart);
		outState.putLong("begin_date", beginMillis);
		outState.putLong("end_date", endMillis);
	}

	@Override
	public boolean restoreFromBundle(@Nullable Bundle bundle)
	{
		boolean changed = false;
		// Any one of the three keys makes the whole state come from the bundle. A missing begin
		// defaults to 30 days before now and a missing end to now, neither rounded to start of
		// day.
		if (bundle != null && (bundle.containsKey("day_part") || bundle.containsKey("begin_date") || bundle.containsKey("end_date"))) {
			changed = true;
			DayPart dayPart = bundle.getParcelable("day_part");
			this.dayPart = (dayPart == null) ? DayPart.ALL_DAY : dayPart;

			long t = System.currentTimeMillis();
			// today - 30 days
			beginMillis = bundle.getLong("begin_date", t - 24L * 3600 * 1000 * 30);
			// today
			endMillis = bundle.getLong("end_date", t);
		}
		return super.restoreFromBundle(bundle) || changed;
	}

	protected void showBeginPicker() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(beginMillis <= 0 ? defaultBegin : beginMillis);
		// Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The listener gets the same
		// Calendar and overwrites only those fields.
		new DatePickerDialog(getActivity(), new BeginDateSetListener(this, calendar), calendar.get(1), calendar.get(2), calendar.get(5)).show();
	}

	protected void showEndPicker() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(endMillis <= 0 ? defaultEnd : endMillis);
		new DatePickerDialog(getActivity(), new EndDateSetListener(this, calendar), calendar.get(1), calendar.get(2), calendar.get(5)).show();
	}


	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Clearing these lets bindViews, which binds only while periodSpinner is null, bind the
		// next view hierarchy.
		beginView = null;
		endView = null;
		periodSpinner = null;
	}


	@Override
	public void onResume()
	{
		super.onResume();

		if (beginView != null && endView != null) {
			// Style 1 is DateFormat.LONG, used for every date text in this class.
			DateFormat fmt = DateFormat.getDateInstance(1);
			beginView.setText(fmt.format(new Date(beginMillis > 0 ? beginMillis : defaultBegin)));
			endView.setText(fmt.format(new Date(endMillis > 0 ? endMillis : defaultEnd)));
		}
	}

	public void bindViews(@NonNull View view)
	{
		if (periodSpinner == null) {
			TextView beginView = (TextView)view.findViewById(R.id.startDate);
			TextView endView   = (TextView)view.findViewById(R.id.endDate);

			if (beginView == null || endView == null) {
				throw new IllegalStateException("TextView R.id.startDate and/or R.id.endDate not found");
			}

			DateFormat fmt = DateFormat.getDateInstance(1);
			// Defaults are fetched only while either one is still unset, so later bindings reuse
			// them.
			if (defaultBegin <= 0 || defaultEnd <= 0) {
				DiaryStatistics stats = Diary.getStatistics(getActivity());
				defaultBegin = stats.getBeginTime();
				defaultEnd = stats.getEndTime();
			}
			long begin = beginMillis > 0 ? beginMillis : defaultBegin;
			long end = endMillis > 0 ? endMillis : defaultEnd;

			beginView.setText(fmt.format(new Date(begin)));
			endView.setText(fmt.format(new Date(end)));

			beginView.setOnClickListener(new BeginDateClickListener(this));
			endView.setOnClickListener(new EndDateClickListener2(this));

			this.beginView = beginView;
			this.endView = endView;

			ArrayAdapter<CharSequence> periodSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.periods, R.layout.simple_spinner_item_inverse);
			periodSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			periodSpinner = (Spinner)view.findViewById(R.id.datePeriod);
			if (periodSpinner == null) {
				throw new IllegalStateException("No Spinner with R.id.datePeriod found");
			}
			periodSpinner.setAdapter(periodSpinnerAdapter);
			// Selects the spinner entry for the initial range before the selection listener is
			// attached.
			countDays(begin, end);
			periodSpinner.setOnItemSelectedListener(new PeriodSelectedListener(this));
		}
	}

	protected long countDays(long begin, long end) {
		int days = Statistics.countDays(begin, end);
		return applySpinnerForDays(days);
	}

	/**
	 * Returns the range length in millis and selects a matching spinner entry. If either bound is
	 * unset, the length is the given number of days and entry 0 is chosen. Otherwise adding one
	 * day counts the end day: a begin six days before today with an end of today gives 7, which
	 * selects entry 4. All other entries need the end to be today: 1 gives 5, 14 gives 3, 29 to 32
	 * gives 2, and a begin at start of year gives 1. Anything else gives 6.
	 */
	protected long applySpinnerForDays(int days) {
		boolean showAllDays = beginMillis <= 0 || endMillis <= 0;
		long diff = showAllDays ? days * DateUtils.DAY_IN_MILLIS : (endMillis - beginMillis) + DateUtils.DAY_IN_MILLIS;
		if (periodSpinner != null) {
			if (showAllDays) {
				periodSpinner.setSelection(0);
			}
			else {
				if (BaseUtils.startOfDay(endMillis) == BaseUtils.startOfToday()) {
					int diffDays = Math.round(diff / 86400000f);
					if (diffDays == 1) {
						periodSpinner.setSelection(5);
					}
					else if (diffDays == 7) {
						periodSpinner.setSelection(4);
					}
					else if (diffDays == 14) {
						periodSpinner.setSelection(3);
					}
					else if (diffDays >= 29 && diffDays <= 32) {
						periodSpinner.setSelection(2);
					}
					else if (beginMillis == BaseUtils.startOfYear()) {
						periodSpinner.setSelection(1);
					}
					else {
						periodSpinner.setSelection(6);
					}
				}
				else {
					periodSpinner.setSelection(6);
				}
			}
		}
		return diff;
	}

	/**
	 * Builds the selection in argument order: day-part boundaries unless ALL_DAY, then
	 * time>=begin, then time<end plus one day so the whole end day counts. Each condition gets "
	 * AND " only when text comes before it, and the args stay null when nothing needs one.
	 */
	@NonNull
	public QueryFilter buildQueryFilter()
	{
		DayBoundaries boundaries = DayBoundaries.getInstance(getActivity());
		Collection<String> selectionArgs = new ArrayList<>(5);
		DayPart dayPart = this.dayPart;
		QueryFilter filter = new QueryFilter();
		filter.selection = dayPart == DayPart.ALL_DAY ? null : boundaries.buildSelection(dayPart, selectionArgs);
		long beginDate = beginMillis;
		long endDate = endMillis;
		if (beginDate > 0) {
			if (filter.selection == null) {
				filter.selection = "";
			}
			else if (filter.selection.length() > 0) {
				filter.selection += " AND ";
			}
			filter.selection += "time>=?";
			selectionArgs.add(Long.toString(beginDate));
		}
		if (endDate > 0) {
			if (filter.selection == null) {
				filter.selection = "";
			}
			else if (filter.selection.length() > 0) {
				filter.selection += " AND ";
			}
			filter.selection += "time<?";
			selectionArgs.add(Long.toString(endDate + DateUtils.DAY_IN_MILLIS));
		}
		if (selectionArgs.isEmpty()) {
			filter.selectionArgs = null;
		}
		else {
			filter.selectionArgs = new String[selectionArgs.size()];
			selectionArgs.toArray(filter.selectionArgs);
		}

		filter.beginMillis = beginDate;
		filter.endMillis = endDate;
		filter.dayPart = dayPart;
		return filter;
	}

	public void setDayPart(@NonNull DayPart dayPart)
	{
		if (dayPart != this.dayPart) {
			this.dayPart = dayPart;
			refreshPreferences();
		}
	}

	public void clearRange()
	{
		setRange(-1, -1);
	}

	public void selectLastMonths(int months)
	{
		if (months <= 0) {
			throw new IllegalArgumentException("months must be bigger than 0!");
		}
		long endDate = BaseUtils.startOfToday();
		// Begin falls on the same calendar day the given number of months before today;
		// GregorianCalendar clamps a day that the earlier month lacks.
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(endDate);
		calendar.add(Calendar.MONTH, -months);
		setRange(calendar.getTimeInMillis(), endDate);
	}

	public void selectLastDays(int days)
	{
		if (days <= 0) {
			throw new IllegalArgumentException("days must be bigger than 0!");
		}
		long endDate = BaseUtils.startOfToday();
		Calendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(endDate);
		// Steps back days - 1 so that today counts: 7 gives a begin six days ago and a 7-day
		// inclusive range.
		calendar.add(Calendar.DATE, -(days - 1));
		setRange(calendar.getTimeInMillis(), endDate);
	}

	public void setRangeFrom(long begin)
	{
		setRange(begin, BaseUtils.startOfToday());
	}

	public void setBeginDate(long beginDate)
	{
		// With no end set, today is the end; a begin on or after the end is pulled back to the end
		// day.
		long inclusiveEndDate = this.endMillis <= 0 ? BaseUtils.startOfToday() : this.endMillis;
		setRange((beginDate < inclusiveEndDate) ? BaseUtils.startOfDay(beginDate) : inclusiveEndDate, inclusiveEndDate);
	}

	public void setEndDate(long endDate)
	{
		// A negative begin counts as today. If the picked end is after the begin, the begin is
		// kept; otherwise the begin moves to the picked end, so both fall on that day.
		long inclusiveBeginDate = beginMillis < 0 ? BaseUtils.startOfToday() : beginMillis;
		setRange((endDate > inclusiveBeginDate) ? BaseUtils.startOfDay(inclusiveBeginDate) : endDate, endDate);
	}

	public void setRange(long beginDate, long endDate)
	{
		// Both bounds are rounded to start of day before the comparison, so a different time
		// within the same day never counts as a change.
		beginDate = BaseUtils.startOfDay(beginDate);
		endDate = BaseUtils.startOfDay(endDate);
		if (beginDate > endDate) {
			throw new IllegalArgumentException("begin must be smaller than end!");
		}
		// Unchanged bounds skip every update. The fields are written first because
		// applySpinnerForDays, reached through countDays, reads the fields rather than its
		// arguments.
		if (this.beginMillis != beginDate || this.endMillis != endDate) {
			this.beginMillis = beginDate;
			this.endMillis = endDate;
			if (this.beginView != null && this.endView != null) {
				DateFormat fmt = DateFormat.getDateInstance(1);
				this.beginView.setText(fmt.format(new Date(beginMillis > 0 ? beginMillis : defaultBegin)));
				this.endView.setText(fmt.format(new Date(endMillis > 0 ? endMillis : defaultEnd)));
			}
			refreshPreferences();
			countDays(beginDate, endDate);
		}

	}


}
