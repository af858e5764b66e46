/*
 * Builds a readable duration from at most two adjacent units, joined by a localized separator
 * string, walking from the largest unit down to seconds. formatDuration calls appendUnitPart for
 * each unit in turn with one shared TimeRemainder, which carries the milliseconds left and the
 * number of units written, and a false result ends the walk. Leftover milliseconds are written
 * only when nothing else was, or when more than 10 remain.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

/**
 * Class for creating human readable time spans.
 */
public final class TimeSpanFormatter {
    /**
     * Appends the whole count of one unit and subtracts it from the remainder. Returns false after
     * the second unit, or when a count is zero after an earlier unit was written, so 1 hour, 0
     * minutes and 30 seconds gives just the hour.
     */
    private static boolean appendUnitPart(Context context, StringBuilder text, TimeRemainder timeRemainder,
            long unitInMs, int unitStringArrayId) {

        int count;

        count = (int) Math.floor((float) timeRemainder.remainingMillis / unitInMs);
        if (count > 0) {
            timeRemainder.remainingMillis -= count * unitInMs;
            Resources res = context.getResources();

            if (text.length() > 0) {
                text.append(' ').append(res.getString(ResourceIds.and)).append(' ');
            }
            text.append(res.getQuantityString(unitStringArrayId, count, count));
            timeRemainder.unitCount++;
            return timeRemainder.unitCount < 2;
        } else if (timeRemainder.unitCount > 0
                && timeRemainder.trailingCount++ >= 0) {
            return false;
        }

        return true;
    }

    public static String formatDuration(Context context, long millis, boolean capitalizeFirstLetter) {
        Resources res = context.getResources();
        StringBuilder text = new StringBuilder(125);
        TimeRemainder timeRemainder = new TimeRemainder(millis);

        // do/while(false) lets break skip the remaining units and go straight to capitalization.
        do {
            if (!appendUnitPart(context, text, timeRemainder, 31449600000L, UnitStrings.years)) break;
            if (!appendUnitPart(context, text, timeRemainder, 2592000000L, UnitStrings.months)) break;
            if (!appendUnitPart(context, text, timeRemainder, DateUtils.WEEK_IN_MILLIS, UnitStrings.weeks)) break;
            if (!appendUnitPart(context, text, timeRemainder, DateUtils.DAY_IN_MILLIS, UnitStrings.days)) break;
            if (!appendUnitPart(context, text, timeRemainder, DateUtils.HOUR_IN_MILLIS, UnitStrings.hours)) break;
            if (!appendUnitPart(context, text, timeRemainder, DateUtils.MINUTE_IN_MILLIS, UnitStrings.minutes)) break;
            if (!appendUnitPart(context, text, timeRemainder, 1000L, UnitStrings.seconds)) break;

            if (millis == 500) { // 0.5 seconds
                if (text.length() > 0) {
                    text.append(' ').append(res.getString(ResourceIds.and)).append(' ');
                }
                text.append(res.getString(ResourceIds.seconds_half));
            } else if (text.length() == 0 || timeRemainder.remainingMillis > 10) {
                if (text.length() > 0) {
                    text.append(' ').append(res.getString(ResourceIds.and)).append(' ');
                }
                text.append(res.getString(ResourceIds.milliseconds, timeRemainder.remainingMillis));
            }
        } while (false);

        if (capitalizeFirstLetter) {
            text.setCharAt(0, Character.toUpperCase(text.charAt(0)));
        }

        return text.toString();
    }

}
