package unnamed;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;

public final class TimeUtils {
    public static int minuteOfDayFromMillis(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return toMinuteOfDay(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public static int minuteOfDayOrHours(int hourOfDay, int minute,
                                          int timeDisplayMode) {
        int minuteOfDay = toMinuteOfDay(hourOfDay, minute);
        return timeDisplayMode == 1 ? roundToHours(minuteOfDay) : minuteOfDay;
    }

    public static int toMinuteOfDay(int hourOfDay, int minute) {
        return hourOfDay * 60 + minute;
    }

    public static float minutesToHours(int minuteOfDay) {
        return minuteOfDay / 60.f;
    }

    public static int hourPart(int minuteOfDayOrHours, int timeDisplayMode) {
        return timeDisplayMode == 1 ? minuteOfDayOrHours : hoursOf(minuteOfDayOrHours);
    }

    public static int hoursOf(int minuteOfDay) {
        return minuteOfDay / 60;
    }

    public static int roundToHours(int minuteOfDay) {
        return Math.round(minuteOfDay / 60.f);
    }

    public static int minuteComponent(int minuteOfDayOrHours, int timeDisplayMode) {
        return timeDisplayMode == 1 ? 0 : minuteOfHour(minuteOfDayOrHours);
    }

    public static int minuteOfHour(int minuteOfDay) {
        return minuteOfDay % 60;
    }

    public static int currentMinuteOfDayOrHours(int timeDisplayMode) {
        Calendar cal = new GregorianCalendar();
        return minuteOfDayOrHours(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), timeDisplayMode);
    }

    public static int currentMinuteOfDay() {
        Calendar cal = new GregorianCalendar();
        return toMinuteOfDay(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    /**
     *
     * @param timeDisplayMode If 1, use the whole hour and minutes
     *                        at zero.
     */
    public static Calendar calendarAt(int minuteOfDayOrHours, int timeDisplayMode) {
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, hourPart(minuteOfDayOrHours, timeDisplayMode));
        cal.set(Calendar.MINUTE, minuteComponent(minuteOfDayOrHours, timeDisplayMode));
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static Calendar todayCalendarAt(int minuteOfDay) {
        return calendarAt(minuteOfDay, 0);
    }

    public static long millisAt(int minuteOfDayOrHours, int timeDisplayMode) {
        return calendarAt(minuteOfDayOrHours, timeDisplayMode).getTimeInMillis();
    }

    public static long millisOfMinutes(int minuteOfDay) {
        return todayCalendarAt(minuteOfDay).getTimeInMillis();
    }

    /**
     * @param minuteOfDay 0 = 00:00, 60 = 01:00
     * @return Normalized into the range 0-1439
     */
    @Deprecated
    public static int normalizeMinutes(int minuteOfDay) {
        while (minuteOfDay < 0) {
            minuteOfDay += 1440;
        }

        return minuteOfDay % 1440;
    }

    public static int wrapMinutes(int minuteOfDay) {
        while (minuteOfDay < 0) {
            minuteOfDay += 1440;
        }

        return minuteOfDay % 1440;
    }

    public static boolean isMinuteInRange(int minute, int start, int end) {
        boolean result;
        if (end > start) {
            result = minute >= start && minute <= end;
        } else{
            result = minute >= start || minute <= end;
        }

        return result;
    }

    /**
     * Builds a where clause that matches the specified range. Concatenates the values from start and end to the
     * params list
     *
     * @param column Column name
     * @param start Range start. Inclusive
     * @param end Range end. Inclusive
     * @param params Parameter list. It must be editable because all values are added to it automatically.
     * @return String
     */
    public static String buildRangeClause(String column, int start, int end, Collection<String> params) {
        params.add(Integer.toString(start));
        params.add(Integer.toString(end));

        String where;
        if (end > start) {
            where = "(" + column + ">=? AND " + column + "<=?)";
        } else {
            where = "(" + column + ">=? OR " + column + "<=?)";
        }

        return where;
    }

    /**
     * Returns the difference in minutes between start and end
     * @param start Start time
     * @param end End time
     * @return Number of minutes between start and end
     */
    public static int minutesBetween(int start, int end) {
        return end > start ? end - start : 1440 - start + end;
    }

    /**
     * @return How far minuteOfDay has progressed through the range from start to end, as a fraction of the range
     */
    public static float rangeProgress(int minuteOfDay, int start, int end) {
        float progress;
        if (end > start) {
            progress = (minuteOfDay - start) / (float) (end - start);
        } else {
            int reminder = (minuteOfDay < start) ? 1440 - start + minuteOfDay : (minuteOfDay - start);
            progress = reminder / (float) (1440 - start + end);
        }

        return progress;
    }
}
