/*
 * Decides when the next blood sugar measurement reminder should fire. The constructor reads the
 * reminder preferences once into final fields. getNextReminder queries the diary content provider
 * for the latest measurement and the latest meals of the past day, then passes those timestamps to
 * computeNextReminder, which picks the earliest eligible moment among the daily test times and a
 * post-meal check. isMinDistanceSatisfied separately reports whether enough time has passed since
 * the last measurement. Timestamps are epoch milliseconds, and -1 means no matching diary entry.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Settings;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Collections;

public class BloodSugarReminderScheduler
{
    /**
     * Stored test time values in ascending order, so index 0 is the earliest; the constructor adds
     * at most three.
     */
    private final IntList testTimes;
    private final int minDistanceMinutes;
    /**
     * A negative value makes computeNextReminder use the newest meal of any size instead of only
     * large meals.
     */
    private final int afterMealsMinutes;
    private final boolean remindEnabled;

    public BloodSugarReminderScheduler(@NonNull Context context)
    {
        Settings settings = Settings.getInstance2(context);
        SharedPreferences prefs = settings.getPreferences();

        remindEnabled = prefs.getBoolean("remind_bloodsugar_tests", true);

        testTimes = new IntArrayList(3);
        // The slots are read as a chain: time2 is read only if time1 is set, and time3 only if
        // time2 is set, so an unset slot hides the ones after it.
        int time = prefs.getInt("remind_bloodsugar_test_time1", -1);
        if (time >= 0)
        {
            testTimes.add(time);
            time = prefs.getInt("remind_bloodsugar_test_time2", -1);
            if (time >= 0)
            {
                testTimes.add(time);
                time = prefs.getInt("remind_bloodsugar_test_time3", -1);
                if (time >= 0)
                {
                    testTimes.add(time);
                }
            }
            // After sorting, the reminder type follows position rather than preference slot; for
            // example, time1=1080 and time2=480 give 480 the REMINDER_1 type.
            Collections.sort(testTimes);
        }

        minDistanceMinutes = Settings2.getIntPreference(prefs, "remind_bloodsugar_test_min_distance", 2 * 60);
        afterMealsMinutes = Settings2.getIntPreference(prefs, "remind_bloodsugar_test_after_meals", 2 * 60);
    }

    public boolean isRemindEnabled()
    {
        return remindEnabled;
    }

    public boolean isMinDistanceSatisfied(@NonNull Context context)
    {
        // Zero or a negative value turns the spacing check off.
        if (minDistanceMinutes <= 0)
            return true;

        long lastTimestamp = getLastBloodSugarTime(context);
        // When no measurement exists, lastTimestamp is -1, so the difference is huge and the check
        // passes. With 120 minutes (7,200,000 ms) and a reading 90 minutes ago, this returns
        // false; exactly 120 minutes also returns false.
        if (System.currentTimeMillis() - lastTimestamp <= minDistanceMinutes * DateUtils.MINUTE_IN_MILLIS)
            return false;

        return true;
    }

    public static long getLastBloodSugarTime(@NonNull Context context)
    {
        // The sort clause carries LIMIT 1, so at most the newest measured row is returned.
        Cursor c =
                context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI,
                        DiaryProvider.Diary.bloodsugarColumns,
                        "bloodsugar NOT NULL",
                        null, "time DESC LIMIT 1");

        long lastTimestamp = -1;
        if (c == null)
        {
            lastTimestamp = -1;
        }
        else
        {
            if (!c.moveToFirst())
            {
                c.close();
                lastTimestamp = -1;
            }
            else
            {
                // Column 1 of the projection is read as the entry's timestamp.
                lastTimestamp = c.getLong(1);
                c.close();
            }
        }
        return lastTimestamp;
    }

    @Nullable
    public ScheduledReminder getNextReminder(@NonNull Context context)
    {
        long lastMeasureTime = getLastBloodSugarTime(context);

        // Only entries with carbohydrates from the last 24 hours are fetched, newest first.
        Cursor c = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.allColumns,
                "carbohydrates>0 AND time>?", new String[] {
                        Long.toString(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS)
                },
                "time DESC");

        // time of the latest meal with more than 25 carbohydrates
        long lastHighCarb = -1;
        // time of the latest meal with at most 25 carbohydrates
        long lastCarb = -1;
        if (c == null)
        {
            lastHighCarb = -1;
            lastCarb = -1;
        }
        else
        {
            if (!c.moveToFirst())
            {
                c.close();
                lastHighCarb = -1;
                lastCarb = -1;
            }
            else
            {
                // Because rows are newest first, the first row of each size class is the latest,
                // and the loop stops once both are found.
                do
                {
                    // Column 13 is read as carbohydrates and column 1 as the time.
                    float carbohydrates = c.getFloat(13);
                    if (carbohydrates > 25)
                    {
                        if (lastHighCarb == -1)
                            lastHighCarb = c.getLong(1);
                    } else if (lastCarb == -1)
                    {
                        lastCarb = c.getLong(1);
                    }

                    if (lastCarb != -1 && lastHighCarb != -1)
                        break;
                } while (c.moveToNext());

                c.close();
            }
        }

        return computeNextReminder(lastMeasureTime, lastHighCarb, lastCarb);
    }
    
    @Nullable
    public ScheduledReminder computeNextReminder(long lastMeasureTime, long lastHighCarb, long lastCarb)
    {
        final IntList testTimes = this.testTimes;
        int numTestTimes = testTimes.size();

        final long nowTimestamp = System.currentTimeMillis();
        final int minDistanceMinutes = this.minDistanceMinutes;
        final int afterMealsMinutes = this.afterMealsMinutes;
        final ReminderType EMPTY = null;

        // minDistanceTime stays -1 until some test time qualifies.
        long minDistance = Long.MAX_VALUE;
        long minDistanceTime = -1;
        ReminderType type = EMPTY;

        // look for next preferred measurement time
        long minDistanceMillis = minDistanceMinutes * DateUtils.MINUTE_IN_MILLIS;
        for (int index = 0; index < numTestTimes; ++index)
        {
            long timeMillis = TimeUtils.millisOfMinutes(testTimes.getInt(index));

            // 24h distance if time is before now
            if (nowTimestamp > timeMillis)
                timeMillis += 24 * 60 * 60 * 1000L;

            long distance = timeMillis - nowTimestamp;
            // A slot is skipped if it falls within the minimum distance of the last measurement.
            // For example, with a 14:00 slot, a reading at 12:30 and 120 minutes, the gap is 90
            // minutes, so the slot is skipped. The strict < keeps the earlier index on ties.
            if (distance < minDistance && (minDistanceMillis <= 0 || lastMeasureTime <= 0
                    || timeMillis - lastMeasureTime > minDistanceMillis))
            {
                switch (index)
                {
                    case 0:
                        type = ReminderType.MEASURE_BLOODSUGAR_REMINDER_1;
                        minDistance = distance;
                        minDistanceTime = timeMillis;
                        break;
                    case 1:
                        type = ReminderType.MEASURE_BLOODSUGAR_REMINDER_2;
                        minDistance = distance;
                        minDistanceTime = timeMillis;
                        break;
                    case 2:
                        type = ReminderType.MEASURE_BLOODSUGAR_REMINDER_3;
                        minDistance = distance;
                        minDistanceTime = timeMillis;
                        break;
                    default:
                        type = ReminderType.MEASURE_BLOODSUGAR_REMINDER_3;
                        minDistance = distance;
                        minDistanceTime = timeMillis;
                        break;
                }
            }
        }

        // A positive delay counts only from the latest large meal. For example, a meal at 12:00
        // plus 120 minutes gives 14:00. If it is 13:00 and the next slot is 18:00, the post-meal
        // reminder wins. A due time already past is ignored.
        if (afterMealsMinutes > 0 && lastHighCarb >= 0)
        {
            long postPrandialMeasure = lastHighCarb + afterMealsMinutes * DateUtils.MINUTE_IN_MILLIS;
            if (postPrandialMeasure >= nowTimestamp)
            {
                if (minDistanceTime == -1 || postPrandialMeasure < minDistanceTime)
                {
                    type = ReminderType.MEASURE_BLOODSUGAR_REMINDER_POSTPRANDIAL;
                    minDistanceTime = postPrandialMeasure;
                }
            }
        }
        else if (afterMealsMinutes < 0 && (lastHighCarb >= 0 || lastCarb >= 0))
        {
            long timeValue = lastHighCarb > lastCarb ? lastHighCarb : lastCarb;
            // Subtracting the negative delay adds its size, so -90 means 90 minutes after the
            // newer of the two meals.
            long measure = timeValue - afterMealsMinutes * DateUtils.MINUTE_IN_MILLIS;
            if (measure >= nowTimestamp)
            {
                if (minDistanceTime == -1 || measure < minDistanceTime)
                {
                    type = ReminderType.MEASURE_BLOODSUGAR_REMINDER_POSTPRANDIAL;
                    minDistanceTime = measure;
                }
            }
        }

        // Returns null when neither a test time nor a post-meal check qualified.
        return type == EMPTY ? null : new ScheduledReminder(type, minDistanceTime);
    }
}
