/*
 * Holds the 24 hourly insulin pump rates (units per hour) of one diary entry, indexed by hour of
 * day, and reads and writes them through the content resolver. Each read requests the columns
 * joined with the diary entry's time, so rates can be found by time and carry that time.
 * findBetween, loadTemporaryChanges and collectEntryTimes gather the inputs that integrateBasis
 * needs to add up the basis insulin delivered over a span. calculateTimeToReach uses the latest
 * rate to work out when an amount of insulin is used up. The rest turns rates into text, parses
 * that text back, draws them as a bar bitmap and carries rates and temporary changes through
 * Parcels.
 */
package com.bralatia.diabetescoach;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import unnamed.BasisRateCreator;
import unnamed.DiaryEntry2;
import unnamed.TemporaryChangeAtCreator;
import unnamed.TemporaryChangeCreator;
import unnamed.TemporaryChangeTimes;
import unnamed.TemporaryChangeWithStartCreator;

import com.bralatia.diabetescoach.diabetes.Action;

/**
 * The hourly basis rates (units per hour) of an insulin pump, stored with a diary entry
 * in the table basis_rate (diary_entry_id, hour0 .. hour23).
 */
public class BasisRate implements Parcelable {
	/**
	 * Rebuilds instances from a Parcel, whose fields must come in the order writeToParcel writes
	 * them: entry id, time, rate array.
	 */
	public static final Parcelable.Creator<BasisRate> CREATOR = new BasisRateCreator();

	public static final Uri contentUri = Uri.parse("content://com.example.diabetescoach.free.diary_provider/basis_rate");

	/**
	 * Table expression that gives each basis_rate row the columns of its diary entry, so the
	 * entry's time can be read as diary.time.
	 */
	public static final String diaryJoin = "basis_rate INNER JOIN diary ON (basis_rate.diary_entry_id=diary._id)";

	/** Columns of the basis_rate table: 0 id, 1 diary entry id, 2..25 the hourly rates. */
	public static final String[] columns = {
			"basis_rate._id", "basis_rate.diary_entry_id",
			"basis_rate.hour0", "basis_rate.hour1", "basis_rate.hour2", "basis_rate.hour3",
			"basis_rate.hour4", "basis_rate.hour5", "basis_rate.hour6", "basis_rate.hour7",
			"basis_rate.hour8", "basis_rate.hour9", "basis_rate.hour10", "basis_rate.hour11",
			"basis_rate.hour12", "basis_rate.hour13", "basis_rate.hour14", "basis_rate.hour15",
			"basis_rate.hour16", "basis_rate.hour17", "basis_rate.hour18", "basis_rate.hour19",
			"basis_rate.hour20", "basis_rate.hour21", "basis_rate.hour22", "basis_rate.hour23" };

	/** {@link #columns} plus 26 the time of the diary entry (only through {@link #diaryJoin}). */
	public static final String[] joinedColumns;

	static {
		// The copy is one element longer than columns, so the time lands at index 26. The Cursor
		// constructor reads it only when the cursor has more than 26 columns.
		joinedColumns = Arrays.copyOf(columns, columns.length + 1);
		joinedColumns[columns.length] = "diary.time";
	}

	/**
	 * Row id of the owning diary entry. A negative id means there is no stored entry, so
	 * deleteById and getTime do nothing for it.
	 */
	protected long diaryEntryId;
	/**
	 * Cached time of the diary entry in milliseconds. -1 means it is not known yet, and getTime
	 * then loads it.
	 */
	protected long time;
	@NonNull
	protected float[] hourlyRates;

	public BasisRate(@NonNull DiaryEntry2 entry, @NonNull float[] hourlyRates) {
		this(entry.getRowId(), hourlyRates);
		// Taking the time from the entry here spares getTime a query later.
		this.time = entry.getTimeMillis();
	}

	public BasisRate(long diaryEntryId, @NonNull float[] hourlyRates) {
		this.diaryEntryId = diaryEntryId;
		this.time = -1L;
		// An array of exactly 24 values is kept as it is, so later changes by the caller show
		// through. Any other length is padded with zeros or cut off: 12 values leave hours 12 to
		// 23 at 0.
		this.hourlyRates = hourlyRates.length == 24 ? hourlyRates : Arrays.copyOf(hourlyRates, 24);
	}

	protected BasisRate(@NonNull Cursor cursor) {
		// Expects the column order of columns or joinedColumns: index 1 is the entry id and
		// indexes 2 to 25 are the rates.
		diaryEntryId = cursor.getLong(1);
		hourlyRates = new float[24];
		for (int i = 0; i < 24; ++i)
			hourlyRates[i] = cursor.getFloat(2 + i);
		// A cursor built from columns alone has exactly 26 columns, so time stays -1 until getTime
		// loads it.
		time = cursor.getColumnCount() > 26 ? cursor.getLong(26) : -1L;
	}

	public BasisRate(@NonNull Parcel in) {
		diaryEntryId = in.readLong();
		time = in.readLong();
		float[] rates = in.createFloatArray();
		// A parcel that holds a null array gives 24 zero rates, which keeps the 24-value rule.
		hourlyRates = rates == null ? new float[24] : rates;
	}

	// *** Loading ***

	@Nullable
	protected static BasisRate queryOne(@NonNull Context context, @NonNull Uri uri, @Nullable String where, @Nullable String[] whereArgs, @Nullable String order) {
		// Always requests joinedColumns, so the loaded rate carries its time and integrateBasis
		// can order it without a further query.
		Cursor c = context.getContentResolver().query(uri, joinedColumns, where, whereArgs, order);
		if (c == null)
			return null;
		// The finally block closes the cursor even when reading the row throws. Only the first row
		// is used.
		try {
			return c.moveToFirst() ? new BasisRate(c) : null;
		} finally {
			c.close();
		}
	}

	@Nullable
	public static BasisRate findById(@NonNull Context context, long diaryEntryId) {
		return queryOne(context, ContentUris.withAppendedId(contentUri, diaryEntryId), null, null, null);
	}

	public static boolean exists(@NonNull Context context, long diaryEntryId) {
		Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(contentUri, diaryEntryId),
				new String[] { "basis_rate._id" }, null, null, null);
		if (c == null)
			return false;
		// Only the row count matters, which is why the query asks for a single column.
		boolean result = c.getCount() > 0;
		c.close();
		return result;
	}

	@Nullable
	public static float[] loadHourlyRates(@NonNull Context context, long diaryEntryId) {
		BasisRate rate = findById(context, diaryEntryId);
		return rate == null ? null : rate.hourlyRates;
	}

	public static void deleteById(@NonNull Context context, long diaryEntryId) {
		// Skips negative ids, which stand for entries that are not stored.
		if (diaryEntryId >= 0)
			context.getContentResolver().delete(ContentUris.withAppendedId(contentUri, diaryEntryId), null, null);
	}

	/** The basis rate of the latest diary entry up to now. */
	@Nullable
	public static BasisRate findLatest(@NonNull Context context) {
		// Same as findPrevious at the current time, so a rate whose entry lies in the future is
		// not returned.
		return findPrevious(context, System.currentTimeMillis());
	}

	/** The basis rate valid at the given time (the latest one at or before it). */
	@Nullable
	public static BasisRate findPrevious(@NonNull Context context, long time) {
		// Newest first with a limit of one, so queryOne's first row is the rate valid at the given
		// time.
		return queryOne(context, contentUri, "diary.time<=?", new String[] { Long.toString(time) }, "diary.time DESC LIMIT 1");
	}

	/** The first basis rate after the given time. */
	@Nullable
	public static BasisRate findNext(@NonNull Context context, long time) {
		return queryOne(context, contentUri, "diary.time>?", new String[] { Long.toString(time) }, "diary.time ASC LIMIT 1");
	}

	/** The basis rate valid at the start time and all that follow it up to the end time, in time order. */
	@NonNull
	public static BasisRate[] findBetween(@NonNull Context context, long startTime, long endTime) {
		// The result is in ascending time order, and integrateBasis relies on that. It is empty
		// when no rate exists at or before endTime.
		List<BasisRate> result = new ArrayList<BasisRate>();
		// The rate valid at startTime comes first, even if its entry lies long before the span.
		BasisRate first = findPrevious(context, startTime);
		if (first != null)
			result.add(first);
		// The range is strictly after startTime, so the rate found by findPrevious at exactly
		// startTime is not added twice.
		Cursor c = context.getContentResolver().query(contentUri, joinedColumns, "diary.time>? AND diary.time<=?",
				new String[] { Long.toString(startTime), Long.toString(endTime) }, "diary.time ASC");
		if (c != null) {
			while (c.moveToNext())
				result.add(new BasisRate(c));
			c.close();
		}
		return result.toArray(new BasisRate[result.size()]);
	}

	/** The temporary basis rate changes of the pump that are active within the time span. */
	@NonNull
	public static TemporaryChangeAt[] loadTemporaryChanges(@NonNull Context context, long startTime, long endTime) {
		List<TemporaryChangeAt> result = new ArrayList<TemporaryChangeAt>();
		// Keeps changes that overlap the span: they begin before endTime and end (minutes times
		// 60000 ms) after startTime. A change at 10:00 for 90 minutes overlaps a span from 11:00
		// to 12:00, because 10:00 < 12:00 and 11:30 > 11:00.
		Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.pumpTempColumns,
				"pump_temp_basis_rate_change_type NOT NULL AND pump_temp_basis_rate_change NOT NULL AND pump_temp_basis_rate_change_minutes NOT NULL"
						+ " AND time<? AND (time+60000*pump_temp_basis_rate_change_minutes)>?",
				new String[] { Long.toString(endTime), Long.toString(startTime) }, "time ASC");
		if (c != null) {
			while (c.moveToNext())
				result.add(new TemporaryChangeAt(c));
			c.close();
		}
		return result.toArray(new TemporaryChangeAt[result.size()]);
	}

	/**
	 * The times within the span at which the pump is switched on or off (actions THERAPY_ACTIVATE_PUMP,
	 * THERAPY_DEACTIVATE_PUMP). If the pump is active at the start time, the start time comes first.
	 */
	@NonNull
	public static TemporaryChangeTimes collectEntryTimes(@NonNull Context context, long startTime, long endTime) {
		boolean activeAtStart = DiaryEntry.isPumpActiveAt(context, startTime);
		List<Long> times = new ArrayList<Long>();
		if (activeAtStart)
			times.add(startTime);
		// Tracks the pump state while the entries are read in time order.
		boolean active = activeAtStart;
		Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, new String[] { "time", "actions" },
				"time>? AND time<=? AND actions NOT NULL AND (actions LIKE '%" + Action.THERAPY_ACTIVATE_PUMP.name()
						+ "%' OR actions LIKE '%" + Action.THERAPY_DEACTIVATE_PUMP.name() + "%')",
				new String[] { Long.toString(startTime), Long.toString(endTime) }, "time ASC");
		if (c != null) {
			while (c.moveToNext()) {
				// Rows whose actions cannot be parsed are skipped. The LIKE filter only narrows
				// the rows; the parsed set decides.
				EnumSet<Action> actions = DiaryEntry.parseActions(c.getString(1));
				if (actions == null)
					continue;
				boolean on = actions.contains(Action.THERAPY_ACTIVATE_PUMP);
				boolean off = actions.contains(Action.THERAPY_DEACTIVATE_PUMP);
				// Only real state changes are recorded: an activate while already on, or a
				// deactivate while off, is ignored. The times therefore alternate between on and
				// off.
				if ((on && !active) || (off && active)) {
					active = !active;
					times.add(c.getLong(0));
				}
			}
			c.close();
		}
		long[] timestamps = new long[times.size()];
		for (int i = 0; i < timestamps.length; ++i)
			timestamps[i] = times.get(i);
		// When the pump is on at the start, timestamps[0] is startTime itself, and integrateBasis
		// skips it.
		return new TemporaryChangeTimes(timestamps, activeAtStart);
	}

	/**
	 * The insulin units the pump delivers as basis between start and end time, in steps of six minutes:
	 * the basis rate valid at each step, changed by the temporary changes active then, while the pump is on.
	 */
	public static float integrateBasis(@NonNull Context context, @Nullable BasisRate[] rates, @Nullable TemporaryChangeAt[] changes,
			@Nullable TemporaryChangeTimes times, long startTime, long endTime) {
		// With no rates or an empty or reversed span, nothing is delivered.
		if (rates == null || rates.length == 0 || endTime <= startTime)
			return 0f;
		// Six minutes per step. Each step uses the rate, the temporary changes and the pump state
		// found at its start.
		final long step = 360000L;
		// Without switch times the pump counts as on for the whole span.
		boolean active = times == null || times.active;
		// When active at start, index 0 holds startTime and only marks the on state already set in
		// active. Starting at 1 keeps that state from being flipped straight off.
		int toggleIndex = times != null && times.active ? 1 : 0;
		int rateIndex = 0;
		float total = 0f;
		for (long t = startTime; t < endTime; t += step) {
			if (times != null && times.timestamps != null) {
				// Applies every switch at or before t before the step counts, so a switch inside a
				// step takes effect from the next step on.
				while (toggleIndex < times.timestamps.length && times.timestamps[toggleIndex] <= t) {
					active = !active;
					++toggleIndex;
				}
			}
			// Moves to the latest rate whose entry time is at or before t. This needs rates in
			// ascending time order, as findBetween returns them. getTime may query the diary when
			// the time is not cached.
			while (rateIndex + 1 < rates.length && rates[rateIndex + 1].getTime(context) <= t)
				++rateIndex;
			// While the pump is off, the step adds nothing, but the indexes above have already
			// moved forward.
			if (!active)
				continue;
			float rate = rates[rateIndex].getRateAt(t);
			if (changes != null) {
				for (TemporaryChangeAt change : changes) {
					// Every change active at t is applied in array order, so overlapping changes
					// compound.
					if (change.isActiveAt(t))
						rate = change.apply(rate);
				}
			}
			// The last step is cut at endTime. A 10-minute span at 1.2 U/h gives 0.12 U for the
			// first 6 minutes plus 0.08 U for the last 4, so 0.2 U.
			long stepEnd = Math.min(endTime, t + step);
			// Negative rates count as zero. The step length in milliseconds is divided by
			// 3,600,000 to give hours.
			total += Math.max(0f, rate) * (stepEnd - t) / 3600000f;
		}
		return total;
	}

	/**
	 * The time at which the given amount of insulin is used up, when the latest basis rate runs
	 * and the daily dosage is used evenly over the day; Long.MAX_VALUE if nothing is used.
	 */
	public static long calculateTimeToReach(@NonNull Context context, long startTime, float amount, float dailyDosage) {
		BasisRate rate = findLatest(context);
		// The daily dosage is spread evenly over the day: 24 U a day adds 1 U per hour.
		float perHourExtra = Math.max(0f, dailyDosage) / 24f;
		float perDay = Math.max(0f, dailyDosage) + (rate == null ? 0f : rate.getTotal());
		// With nothing used per day the loop below could never end, so Long.MAX_VALUE is returned.
		// A positive daily total means at least one hour uses something.
		if (perDay <= 0f)
			return Long.MAX_VALUE;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		float left = amount;
		long time = startTime;
		// Hour by hour, the first hour only for the rest of it
		long hourEnd;
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// The first segment ends at the next full hour: a start at 10:40 gives 11:00, so the first
		// pass covers 20 minutes.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		hourEnd = calendar.getTimeInMillis();
		while (left > 0f) {
			// The hourly rate is looked up at the start of each segment, which always begins at
			// the full hour after the first pass.
			float perHour = perHourExtra + (rate == null ? 0f : Math.max(0f, rate.getRateAt(time)));
			float hours = (hourEnd - time) / 3600000f;
			float used = perHour * hours;
			if (used >= left)
				return time + (long) (left / perHour * 3600000f);
			left -= used;
			time = hourEnd;
			hourEnd += DateUtils.HOUR_IN_MILLIS;
		}
		// Reached only when amount is zero or negative, in which case startTime is returned.
		return time;
	}

	// *** Text forms ***

	/** The 24 hourly rates separated by ';' (no commas, slashes or quotes: used in CSV and image sources). */
	@NonNull
	public static String serializeHourly(@NonNull float[] hourlyRates) {
		// Float.toString always writes '.' as the decimal mark, whatever the locale, so the text
		// has no commas.
		StringBuilder b = new StringBuilder(24 * 6);
		for (int i = 0; i < hourlyRates.length; ++i) {
			if (i > 0)
				b.append(';');
			b.append(Float.toString(hourlyRates[i]));
		}
		return b.toString();
	}

	/** Reads the text of {@link #serializeHourly(float[])}; null if it is not 24 numbers. */
	@Nullable
	public static float[] parseRates(@Nullable String text) {
		if (TextUtils.isEmpty(text))
			return null;
		String[] parts = text.split(";");
		// Anything other than exactly 24 parts, or any part that is not a number, gives null. The
		// trim lets spaces stand around the separators.
		if (parts.length != 24)
			return null;
		float[] result = new float[24];
		try {
			for (int i = 0; i < 24; ++i)
				result[i] = Float.parseFloat(parts[i].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	@NonNull
	public static float[] parseRatesOrDefault(@Nullable String text) {
		float[] result = parseRates(text);
		// Falls back to 24 zero rates.
		return result == null ? new float[24] : result;
	}

	/** A temporary change for the CSV export, e.g. "+20 % 120 min 14 h" (kind 0 percent, 1 units). */
	@NonNull
	public static String formatTemporaryChange(int kind, float value, int minutes, int hourOfDay) {
		StringBuilder b = new StringBuilder(32);
		// For kind 0 the value is a fraction: 0.2 gives "+20 %". For kind 1 it is units with two
		// decimals: 1.5 gives "+1.50 U". Locale.US keeps '.' as the decimal mark.
		if (kind == 0)
			b.append(String.format(Locale.US, "%+d %%", Math.round(value * 100f)));
		else
			b.append(String.format(Locale.US, "%+.2f U", value));
		b.append(' ').append(minutes).append(" min");
		// A negative hour leaves out the hour part.
		if (hourOfDay >= 0)
			b.append(' ').append(hourOfDay).append(" h");
		return b.toString();
	}

	// *** Images ***

	@NonNull
	public static Bitmap renderBitmap(@NonNull Context context, @NonNull float[] hourlyRates) {
		// A start hour of -1 turns the change overlay off.
		return renderBitmap(context, hourlyRates, -1, 0, 0, 0f);
	}

	/**
	 * Draws the hourly rates as 24 bars. With a change (minutes > 0) the hours from the start hour on
	 * that the change covers are drawn changed on top: kind 0 by the fraction value, 1 by value units.
	 */
	@NonNull
	public static Bitmap renderBitmap(@NonNull Context context, @NonNull float[] hourlyRates, int startHour, int minutes, int kind, float value) {
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes scale with screen density: at density 2, bars are 6 px wide, the bitmap is 144 by
		// 48 px.
		int barWidth = Math.max(1, Math.round(3 * density));
		int height = Math.max(1, Math.round(24 * density));
		int width = barWidth * 24;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Works on a clone, so the caller's array is left unchanged.
		float[] changed = hourlyRates.clone();
		boolean[] isChanged = new boolean[24];
		if (startHour >= 0 && minutes > 0) {
			// Minutes round up to whole hours: 90 minutes covers 2 hours. The % 24 wraps past
			// midnight, so start hour 23 for 2 hours marks hours 23 and 0.
			int hours = (minutes + 59) / 60;
			for (int i = 0; i < hours && i < 24; ++i) {
				int h = (startHour + i) % 24;
				// Kind 0 scales by the fraction: 0.2 makes a 2 U/h rate 2.4 U/h. Kind 1 adds value
				// units.
				changed[h] = kind == 0 ? hourlyRates[h] * (1f + value) : hourlyRates[h] + value;
				isChanged[h] = true;
			}
		}
		// Scales by the largest original or changed rate so every bar fits. If all rates are zero
		// or less, max becomes 1, which avoids dividing by zero.
		float max = 0f;
		for (int i = 0; i < 24; ++i)
			max = Math.max(max, Math.max(hourlyRates[i], changed[i]));
		if (max <= 0f)
			max = 1f;
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		for (int i = 0; i < 24; ++i) {
			float rate = isChanged[i] ? changed[i] : hourlyRates[i];
			paint.setColor(isChanged[i] ? Color.rgb(0xFF, 0x98, 0x00) : Color.rgb(0x33, 0x99, 0xCC));
			// A negative rate is drawn as an empty bar.
			float top = height - Math.max(0f, rate) / max * height;
			// Leaves a one-pixel gap between bars when they are wider than 2 pixels.
			canvas.drawRect(i * barWidth, top, (i + 1) * barWidth - (barWidth > 2 ? 1 : 0), height, paint);
		}
		return bitmap;
	}

	// *** Instance ***

	@NonNull
	public float[] getHourlyRates() {
		// Returns the internal array, so changes to it change this rate.
		return hourlyRates;
	}

	public void setHourlyRates(@NonNull float[] hourlyRates) {
		this.hourlyRates = hourlyRates;
	}

	public long getDiaryEntryId() {
		return diaryEntryId;
	}

	public void setDiaryEntryId(long diaryEntryId) {
		// A new entry id clears the cached time, so getTime loads the new entry's time.
		if (this.diaryEntryId != diaryEntryId)
			time = -1L;
		this.diaryEntryId = diaryEntryId;
	}

	/** The time of the diary entry this basis rate belongs to; -1 if there is none. */
	public long getTime(@NonNull Context context) {
		// Loads the time once and caches it. It stays -1 if the entry is not found.
		if (time < 0 && diaryEntryId >= 0) {
			Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.idTimeColumns,
					"_id=?", new String[] { Long.toString(diaryEntryId) }, null);
			if (c != null) {
				if (c.moveToFirst())
					time = c.getLong(1);
				c.close();
			}
		}
		return time;
	}

	/** The rate (units per hour) at the hour of day of the given time. */
	public float getRateAt(long timeMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		// The hour of day follows the device's default time zone.
		return hourlyRates[calendar.get(Calendar.HOUR_OF_DAY)];
	}

	/** Units per day. */
	public float getTotal() {
		float total = 0f;
		for (float rate : hourlyRates)
			total += rate;
		return total;
	}

	@NonNull
	public String getDescription(@NonNull Context context) {
		return new ExtUnitFormat(context).formatInsulin(getTotal()) + " / 24 h";
	}

	@NonNull
	public String serialize() {
		return serializeHourly(hourlyRates);
	}

	@NonNull
	public BasisRate copy() {
		// The copy gets its own clone of the rates and keeps the cached time.
		BasisRate result = new BasisRate(diaryEntryId, hourlyRates.clone());
		result.time = time;
		return result;
	}

	public void save(@NonNull Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Holds the entry id plus the 24 hourly values. Each call inserts a new row.
		ContentValues values = new ContentValues(25);
		values.put("diary_entry_id", diaryEntryId);
		for (int i = 0; i < 24; ++i)
			values.put("hour" + i, hourlyRates[i]);
		resolver.insert(contentUri, values);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o)
			return true;
		if (!(o instanceof BasisRate))
			return false;
		BasisRate other = (BasisRate) o;
		// Time is left out, so two rates of the same entry compare equal whether or not their time
		// is loaded. hashCode uses the same two fields.
		return diaryEntryId == other.diaryEntryId && Arrays.equals(hourlyRates, other.hourlyRates);
	}

	@Override
	public int hashCode() {
		return 31 * (int) (diaryEntryId ^ (diaryEntryId >>> 32)) + Arrays.hashCode(hourlyRates);
	}

	@Override
	@NonNull
	public String toString() {
		return "BasisRate { diary entry: " + diaryEntryId + ", rates: " + serialize() + " }";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		// Must stay in the order the Parcel constructor reads.
		dest.writeLong(diaryEntryId);
		dest.writeLong(time);
		dest.writeFloatArray(hourlyRates);
	}

	// *** Temporary changes ***

	public static class TemporaryChange implements Parcelable {
		public static final Creator<TemporaryChange> CREATOR = new TemporaryChangeCreator();
		public final int type;
		public final int durationMinutes;
		public final float amount;
		public final int hourOfDay;

		/**
		 * Type 1 amounts are units: 1.5 gives 1500. The cast truncates toward zero. Types other
		 * than 0 and 1 give 0.
		 */
		public int getAmountThousandths () {
			switch (type) {
				case 0:
				case 1:
					return (int)(amount * 1000);
				default:
					return 0;
			}
		}

		public TemporaryChange (int type, float amount, int durationMinutes, int hourOfDay) {
			this.type = type;
			this.amount = amount;
			this.durationMinutes = durationMinutes;
			this.hourOfDay = hourOfDay;
		}

		public TemporaryChange (@NonNull Cursor cursor) {
			// Reads the pump columns by position: 1 start time, 2 amount in thousandths, 3
			// minutes, 4 type.
			type = cursor.getInt(4);
			durationMinutes = cursor.getInt(3);
			long changeStart = cursor.getLong(1);
			// Hour of day following the start of the change
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(changeStart);
			// Stores the hour after the start: a change starting at 14:20 gives 15.
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			// Converts back from thousandths: 1500 gives 1.5.
			amount = cursor.getInt(2) / 1000.0f;
		}

		public float apply (float basis) {
			switch (type) {
				case 0:
					// Type 0 treats amount as a percent: 20 turns 2 U/h into 2.4 U/h. Type 1 adds
					// amount units. Other types leave the rate as it is.
					basis *= 1.0f + amount / 100.0f;
					break;
				case 1:
					basis += amount;
					break;
				default:
					break;
			}
			return basis;
		}

		@Override
		public String toString () {
			String str;
			switch (type) {
				case 0:
					// The percent is shown truncated to a whole number, with a '+' for positive
					// values.
					str = "TemporaryChange: " + (amount > 0 ? "+" + Integer.toString((int)amount) : Integer.toString((int)amount)) + " %";
					break;
				case 1:
					str = "TemporaryChange: " + (amount > 0 ? "+" + Float.toString(amount) : Float.toString(amount)) + " IE";
					break;
				default:
					str = "TemporaryChange: None";
					break;
			}
			return str;
		}

		public TemporaryChange (@NonNull Parcel in) {
			// Reads in the same order writeToParcel writes.
			type = in.readInt();
			amount = in.readFloat();
			durationMinutes = in.readInt();
			hourOfDay = in.readInt();
		}

		@Override
		public int describeContents () {
			return 0;
		}

		@Override
		public void writeToParcel (@NonNull Parcel dest, int flags) {
			dest.writeInt(type);
			dest.writeFloat(amount);
			dest.writeInt(durationMinutes);
			dest.writeInt(hourOfDay);
		}
	}

	public static class TemporaryChangeAt extends TemporaryChange {
		public static final Creator<TemporaryChangeAt> CREATOR = new TemporaryChangeAtCreator();
		public final long startTime;

		public boolean isActiveAt (long thresholdTime) {
			// Active in the half-open range from startTime to startTime plus the duration. A
			// 30-minute change from 10:00 is still active just before 10:30 but not at 10:30.
			long validUntil = startTime + durationMinutes * DateUtils.MINUTE_IN_MILLIS;
			return thresholdTime >= startTime && thresholdTime < validUntil;
		}

		public long getStartTime () {
			return startTime;
		}

		public long getEndTime () {
			return startTime + durationMinutes * DateUtils.MINUTE_IN_MILLIS;
		}

		public TemporaryChangeAt (@NonNull Cursor cursor) {
			super(cursor);
			// The same cursor column that the parent constructor uses to derive hourOfDay.
			startTime = cursor.getLong(1);
		}

		public TemporaryChangeAt (@NonNull Parcel in) {
			// The parent's fields come first in the parcel, then the start time, matching
			// writeToParcel below.
			super(in);
			startTime = in.readLong();
		}

		@Override
		public void writeToParcel (@NonNull Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeLong(startTime);
		}
	}

	public static class TemporaryChangeWithStart extends TemporaryChange {
		public static final Creator<TemporaryChangeWithStart> CREATOR = new TemporaryChangeWithStartCreator();
		@NonNull public final float[] values;

		public TemporaryChangeWithStart (@NonNull Parcel in) {
			super(in);
			// The array follows the parent's fields, in the order writeToParcel writes them.
			values = in.createFloatArray();
		}

		@Override
		public void writeToParcel (@NonNull Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeFloatArray(values);
		}
	}
}
