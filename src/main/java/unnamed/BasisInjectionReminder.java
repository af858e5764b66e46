/*
 * Reads the basis-injection reminder settings once, at construction, into a fixed snapshot: one or
 * two injection times in ascending order, the amount, whether reminding is on, how many of the
 * times have passed and when the next one falls. fromContext and fromSettings return null unless
 * isConfigured holds, while the public constructor builds a snapshot regardless. The clock is read
 * only in the constructor, so isDue and getNextTime go stale and a new instance is needed to
 * refresh them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.Settings;

import java.util.Calendar;

public class BasisInjectionReminder {
    private final int firstTime;
    private final float amount;
    private final boolean remindEnabled;
    private final long nextTime;
    private final int secondTime;
    /**
     * Number of configured times already before the clock at construction: 0 to 2 with a second
     * time, 0 or 1 without.
     */
    private final int state;

    @Nullable
    public static BasisInjectionReminder fromContext(@NonNull Context context) {
        return fromSettings(Settings.getInstance2(context));
    }

    @Nullable
    public static BasisInjectionReminder fromSettings(@NonNull Settings settings) {
        return isConfigured(settings) ? new BasisInjectionReminder(settings) : null;
    }

    public BasisInjectionReminder(@NonNull Context context) {
        this(Settings.getInstance2(context));
    }

    protected BasisInjectionReminder(@NonNull Settings settings) {
        boolean enabled;
        SharedPreferences preferences = settings.getPreferences();
        int time = preferences.getInt("basis_injection_time", TimeUtils.toMinuteOfDay(20, 0));
        // -1 means no second time; the branch below keeps it as secondTime, so hasSecondTime stays
        // false.
        int time2 = preferences.getInt("basis_injection_time_second", -1);
        // Orders the two times so firstTime is the earlier; for example, stored 1200 and 480
        // become firstTime 480 and secondTime 1200.
        if (time2 == -1 || time2 >= time) {
            this.firstTime = time;
            this.secondTime = time2;
        } else {
            this.firstTime = time2;
            this.secondTime = time;
        }
        float f = 20.0f;
        try {
            f = Float.parseFloat(preferences.getString("basis_injection_amount", "20"));
        } catch (Exception e) {
            // An unparsable amount is removed from preferences so later reads fall back to the
            // default, and this snapshot keeps 20.
            preferences.edit().remove("basis_injection_amount").apply();
        }
        this.amount = f;
        if (!preferences.getBoolean("remind_basis_injection", false) || settings.getBasisInsulinType() < 0) {
            enabled = false;
        } else {
            enabled = true;
        }
        this.remindEnabled = enabled;
        long currentTimeMillis = System.currentTimeMillis();
        if (this.secondTime >= 0) {
            long first = TimeUtils.millisOfMinutes(this.firstTime);
            long second = TimeUtils.millisOfMinutes(this.secondTime);
            long untilFirst = first - currentTimeMillis;
            long untilSecond = second - currentTimeMillis;
            // Adds one for each time already passed; a time exactly equal to now is not counted.
            this.state = (untilSecond < 0 ? 1 : 0) + (untilFirst < 0 ? 1 : 0);
            if (untilFirst > 0) {
                this.nextTime = first;
            } else if (untilSecond > 0) {
                this.nextTime = second;
            } else {
                // neither time is ahead: the first time one day later
                this.nextTime = DateUtils.DAY_IN_MILLIS + first;
            }
            return;
        }
        // With a single time, the Calendar is moved one day forward when it lies before now, so
        // nextTime is not earlier than the clock.
        Calendar todayCalendarAt = TimeUtils.todayCalendarAt(this.firstTime);
        this.state = todayCalendarAt.getTimeInMillis() < currentTimeMillis ? 1 : 0;
        if (this.state > 0) {
            todayCalendarAt.add(Calendar.DAY_OF_YEAR, 1);
        }
        this.nextTime = todayCalendarAt.getTimeInMillis();
    }

    public static boolean isConfigured(@NonNull Settings settings) {
        // Stricter than remindEnabled, because it also requires that no insulin pump is used.
        return settings.isRemindBasisInjection() && settings.getBasisInsulinType() >= 0 && !settings.isUseInsulinPump();
    }

    public boolean hasSecondTime() {
        return this.secondTime >= 0;
    }

    public boolean isRemindEnabled() {
        return this.remindEnabled;
    }

    public float getAmount() {
        return this.amount;
    }

    /**
     * True once every configured time has passed: state 2 with a second time, state 1 without.
     */
    public boolean isDue() {
        boolean due = true;
        if (hasSecondTime()) {
            if (this.state != 2) {
                due = false;
            }
            return due;
        }
        if (this.state != 1) {
            due = false;
        }
        return due;
    }

    public long getNextTime() {
        return this.nextTime;
    }
}
