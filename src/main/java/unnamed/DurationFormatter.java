package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.free.R;

/**
 * Formats millisecond durations to user-readable strings.
 * <p/>
 * Flags: 1 capitalizes the first letter, 2 uses short hour and minute units separated by commas.
 */
public final class DurationFormatter {

    /**
     * Appends the whole count of one unit and takes it off the remainder. Returns whether the
     * caller should try the next smaller unit.
     */
    private static boolean appendUnit(
            @NonNull Context context,
            @NonNull StringBuilder builder,
            @NonNull DurationState state,
            long unitMillis,
            int pluralResourceId,
            int flags) {
        // Next unit
        int unitDuration = (int) (state.remainingMillis / unitMillis);
        if (unitDuration > 0) {
            // The int count times the long unit is done in long, so the subtraction keeps full
            // range.
            state.remainingMillis -= unitDuration * unitMillis;

            Resources res = context.getResources();

            // Separator...
            if (builder.length() > 0) {
                if ((flags & 2) == 2) {
                    builder.append(", ");
                } else {
                    builder.append(' ').append(res.getString(R.string.and)).append(' ');
                }
            }

            // The value.
            builder.append(res.getQuantityString(pluralResourceId, unitDuration, unitDuration));
            // At most two units with a value are shown.
            return ++state.unitCount < 2;
        } else {
            // Before any unit is shown, empty units are skipped and the walk goes on. After one,
            // going on depends on zeroCount, counted up here, still being negative.
            return state.unitCount <= 0 || state.zeroCount++ < 0;
        }
    }

    /**
     * Format the duration for human readers.
     *
     * @return Readable, capitalized duration.
     */
    @NonNull
    public static String formatDuration(@NonNull Context context, long milliseconds) {
        return formatDurationWithFlags(
                context,
                milliseconds,
                1
        );
    }

    /**
     * Format the duration for human readers, using the given flags.
     *
     * @return Readable duration.
     */
    @NonNull
    public static String formatDurationWithFlags(
            @NonNull Context context,
            long milliseconds,
            int flags
    ) {
        Resources res = context.getResources();

        StringBuilder builder = new StringBuilder(125);

        DurationState state = new DurationState(milliseconds);
        if ((flags & 2) == 2) {
            // Hours.
            boolean canContinue = appendUnit(
                    context, builder, state, DateUtils.HOUR_IN_MILLIS, R.plurals.hours_short, flags
            );
            // Minutes.
            if (canContinue) {
                appendUnit(
                        context, builder, state, DateUtils.MINUTE_IN_MILLIS, R.plurals.minutes_short, flags
                );
            }
            // Under one minute neither unit is written, so an explicit zero-minute string is used
            // instead. For example, 30000 ms gives the zero-minute string.
            if (builder.length() == 0) {
                builder.append(res.getQuantityString(R.plurals.minutes_short, 0, 0));
            }
        } else {
            // Years of 52 weeks, months of 30 days; stops as soon as a unit says so.
            boolean canContinue = appendUnit(
                    context, builder, state, 52 * DateUtils.WEEK_IN_MILLIS, R.plurals.years, flags
            ) && appendUnit(
                    context, builder, state, 30 * DateUtils.DAY_IN_MILLIS, R.plurals.months, flags
            ) && appendUnit(
                    context, builder, state, DateUtils.WEEK_IN_MILLIS, R.plurals.weeks, flags
            ) && appendUnit(
                    context, builder, state, DateUtils.DAY_IN_MILLIS, R.plurals.days, flags
            ) && appendUnit(
                    context, builder, state, DateUtils.HOUR_IN_MILLIS, R.plurals.hours, flags
            ) && appendUnit(
                    context, builder, state, DateUtils.MINUTE_IN_MILLIS, R.plurals.minutes, flags
            ) && appendUnit(
                    context, builder, state, DateUtils.SECOND_IN_MILLIS, R.plurals.seconds, flags
            );
            // This is false once two units are shown or the gap rule above ended the walk.
            if (canContinue) {
                // Milliseconds / half seconds.
                if (state.remainingMillis == DateUtils.SECOND_IN_MILLIS / 2) {
                    // We display "half second" instead.
                    if (builder.length() > 0) {
                        builder.append(' ').append(res.getString(R.string.and)).append(' ');
                    }
                    builder.append(res.getString(R.string.seconds_half));
                    state.remainingMillis = 0;
                } else if (builder.length() == 0 || state.remainingMillis > 10) {
                    // Nothing added yet or enough milliseconds.
                    if (builder.length() > 0) {
                        builder.append(' ').append(res.getString(R.string.and)).append(' ');
                    }
                    builder.append(res.getString(R.string.milliseconds, state.remainingMillis));
                }
            }
        }

        // Capitalize the first letter, if wished.
        if ((flags & 1) == 1) {
            // Each branch appends at least one string before this point, so index 0 exists.
            builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        }

        return builder.toString();
    }

}
