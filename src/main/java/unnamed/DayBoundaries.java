package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.bralatia.diabetescoach.diabetes.DayPart;

import java.util.Calendar;
import java.util.Collection;
import java.util.TimeZone;

/**
 * The minutes of the day at which morning, noon, evening and night begin (preferences day_begin_*).
 * Each day part lasts until the next one begins; the night goes on past midnight until the morning.
 */
public class DayBoundaries implements ProfileSolver {

	public final int morning;
	public final int noon;
	public final int evening;
	public final int night;

	@NonNull
	private final TimeZone timeZone;

	/**
	 * @param timeZone the time zone in which times are split into day parts; null for the device's
	 */
	public DayBoundaries(@NonNull Context context, int morning, int noon, int evening, int night, @Nullable TimeZone timeZone) {
		this.morning = morning;
		this.noon = noon;
		this.evening = evening;
		this.night = night;
		this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
	}

	/**
	 * @return the boundaries stored in the preferences
	 */
	@NonNull
	public static DayBoundaries create(@NonNull Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return new DayBoundaries(context, readStartMinute(preferences, DayPart.MORNING), readStartMinute(preferences, DayPart.NOON),
				readStartMinute(preferences, DayPart.EVENING), readStartMinute(preferences, DayPart.NIGHT), null);
	}

	@NonNull
	public static DayBoundaries get(@NonNull Context context) {
		return create(context);
	}

	@NonNull
	public static DayBoundaries getInstance(@NonNull Context context) {
		return create(context);
	}

	/**
	 * @return the stored minute of the day at which the day part begins
	 */
	public static int readStartMinute(@NonNull SharedPreferences preferences, @NonNull DayPart dayPart) {
		switch (dayPart) {
			case MORNING:
				return Settings2.getIntPreference(preferences, "day_begin_morning", 6 * 60);
			case NOON:
				return Settings2.getIntPreference(preferences, "day_begin_noon", 12 * 60);
			case EVENING:
				return Settings2.getIntPreference(preferences, "day_begin_evening", 18 * 60);
			case NIGHT:
				return Settings2.getIntPreference(preferences, "day_begin_night", 23 * 60);
			default:
				throw new IllegalArgumentException("Use a specific day part enumerable, not ALL_DAY for readStartMinute()");
		}
	}

	public void save(@NonNull Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("day_begin_morning", morning)
				.putInt("day_begin_noon", noon)
				.putInt("day_begin_evening", evening)
				.putInt("day_begin_night", night)
				.apply();
	}

	public int getStartMinute(@NonNull DayPart dayPart) {
		switch (dayPart) {
			case MORNING:
				return morning;
			case NOON:
				return noon;
			case EVENING:
				return evening;
			case NIGHT:
				return night;
			default:
				throw new IllegalArgumentException("Use a specific day part enumerable, not ALL_DAY for getStartMinute()");
		}
	}

	/**
	 * @return the minute of the day at which the day part ends, that is the next one begins
	 */
	public int getEndMinute(@NonNull DayPart dayPart) {
		return getStartMinute(dayPart.next());
	}

	@NonNull
	public DayPart dayPartAtMinute(int minuteOfDay) {
		int minute = TimeUtils.wrapMinutes(minuteOfDay);
		if (minute >= morning && minute < noon) {
			return DayPart.MORNING;
		} else if (minute >= noon && minute < evening) {
			return DayPart.NOON;
		} else if (minute >= evening && minute < night) {
			return DayPart.EVENING;
		} else {
			return DayPart.NIGHT;
		}
	}

	@NonNull
	public DayPart dayPartAtTime(long timeMillis) {
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.setTimeInMillis(timeMillis);
		return dayPartAtMinute(TimeUtils.toMinuteOfDay(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
	}

	@NonNull
	public DayPart getDayPart(long timeMillis) {
		return dayPartAtTime(timeMillis);
	}

	/**
	 * The day part(s) of the hour: one, or the one at its start and the one beginning within it,
	 * weighted by the minutes of the hour in each.
	 */
	@Override
	@NonNull
	public SolverStep solveStep(@NonNull DataProvider context, int hour) {
		int start = hour * 60;
		DayPart from = dayPartAtMinute(start);
		DayPart to = dayPartAtMinute(start + 59);
		if (from == to)
			return new SolverStep(from, to, 1.0, 0.0);
		int boundary = TimeUtils.wrapMinutes(getStartMinute(to) - start);
		double fromWeight = Math.min(60, boundary) / 60.0;
		return new SolverStep(from, to, fromWeight, 1.0 - fromWeight);
	}

	/**
	 * @return the start of the day part as a time of the user's format, or null for ALL_DAY
	 */
	@Nullable
	public String formatBegin(@NonNull Context context, @NonNull DayPart dayPart) {
		if (dayPart == DayPart.ALL_DAY) {
			return null;
		}
		java.text.DateFormat format = DateFormat.getTimeFormat(context);
		format.setTimeZone(timeZone);
		Calendar calendar = Calendar.getInstance(timeZone);
		calendar.set(Calendar.HOUR_OF_DAY, TimeUtils.hoursOf(getStartMinute(dayPart)));
		calendar.set(Calendar.MINUTE, TimeUtils.minuteOfHour(getStartMinute(dayPart)));
		return format.format(calendar.getTime());
	}

	/**
	 * Selects the diary rows whose local time of day lies in the day part.
	 *
	 * @param selectionArgs receives the arguments of the selection
	 */
	@NonNull
	public String buildSelection(@NonNull DayPart dayPart, @NonNull Collection<String> selectionArgs) {
		return TimeUtils.buildRangeClause(
				"CAST(strftime('%H',time/1000,'unixepoch','localtime')*60+strftime('%M',time/1000,'unixepoch','localtime') AS INTEGER)",
				getStartMinute(dayPart), TimeUtils.wrapMinutes(getEndMinute(dayPart) - 1), selectionArgs);
	}
}
