/*
 * Builds the coach summary text in the background from the newest blood sugar entry, insulin
 * activity and diary statistics, and hands each stage to the owning fragment. buildMessage reads
 * the latest reading and may publish an early "measure again" notice. It then loads 14 days of
 * insulin impacts, lets fillBasalMessage add the basal reminder, and lets fillMessage add
 * diagnosis, frequency, average and day-part hints. Every stage appends to one shared
 * DiagnosisMessageBuilder, rewrites result.text from its whole contents and publishes it, so the
 * fragment sees progressively longer text. On completion or cancellation owner.loadTask is cleared
 * only while it still refers to this task, so a newer task stays attached.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;

import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.EnumSet;
import java.util.List;

public class CoachMessageTask extends AsyncTask<ContextHolder, CoachMessage, CoachMessage> {
    /**
     * Fragment that receives every published and final message and whose loadTask field this task
     * clears.
     */
    final CoachFragment owner;

    public CoachMessageTask(CoachFragment owner) {
        this.owner = owner;
    }

    @NonNull
    @Override
    protected CoachMessage doInBackground(ContextHolder... holders) {
        CoachMessage message = buildMessage(holders);
        return message;
    }

    @Override
    protected void onPostExecute(CoachMessage result) {
        deliverResult(result);
    }

    @Override
    protected void onProgressUpdate(CoachMessage... values) {
        deliverAll(values);
    }

    protected void deliver(CoachMessage m) {
        // Progress updates are dropped once the task is cancelled, so a stale task cannot
        // overwrite the summary.
        if (!isCancelled()) owner.showSummary(m);
    }

    protected void deliverAll(CoachMessage... values) {
        // Only the first value is shown; every publishProgress call in this class passes exactly
        // one message.
        deliver(values[0]);
    }

    protected void deliverResult(CoachMessage result) {
        // The identity check keeps a newer task registered on the fragment from being detached by
        // an older one finishing.
        if (owner.loadTask == this)
            owner.loadTask = null;
        owner.showSummary(result);
    }

    @Override
    protected void onCancelled() {
        if (owner.loadTask == this)
            owner.loadTask = null;
    }

    @NonNull
    protected CoachMessage buildMessage(ContextHolder... params) {
        // Only the first holder is used; the context is read from it.
        Context context = params[0].context;
        ExtUnitFormat format = new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS));
        long now = System.currentTimeMillis();
        DataProvider dataProvider = new DataProvider(context);
        CoachMessage result = new CoachMessage();
        DiagnosisMessageBuilder builder = new DiagnosisMessageBuilder(context, DetailLevel.ALL, ColorMode.ALL_COLORS);
        // Newest diary row with a blood sugar value; the limit rides on the sort clause, and
        // getLong(1) and getInt(2) depend on the column order of bloodsugarColumns.
        Cursor cursor = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.bloodsugarColumns, "bloodsugar NOT NULL", null, "time DESC LIMIT 1");
        if (cursor != null && cursor.moveToFirst()) {
            long time = cursor.getLong(1);
            int bloodSugar = cursor.getInt(2);
            cursor.close();
            long diff = now - time;
            // 12 hours is 43,200,000 ms; a reading older than that gets the long-ago notice and a
            // request to measure again.
            if (diff > 12L * 60L * 60L * 1000L) {
                builder.addLastMeasurementLongAgo().addMeasureAgain();
                result.text = Html.fromHtml(builder.toString());
                // Published before the slower impact loading, so the warning shows early; a cancel
                // at this point returns just this text.
                publishProgress(result);
                if (isCancelled()) return result;
            }

            Long2IntAVLTreeMap activityMap = new Long2IntAVLTreeMap();
            // Impacts from the last 14 days (1,209,600,000 ms) up to now; activityMap is filled as
            // a second output and reused for the status calculation.
            Long2ReferenceAVLTreeMap<List<ActivityImpact>> insulinMap = ActivityImpact.loadImpacts(context, now - 14L * 24L * 60L * 60L * 1000L, now, -1L, activityMap, dataProvider);
            boolean noRapidTherapy = insulinMap == null || insulinMap.isEmpty();

            Reading calculatedStatus = InsulinCurveCalculator.calculateStatusFromMaps(now, activityMap, insulinMap, dataProvider);
            // Runs before fillMessage, so the basal reminder text sits ahead of the diagnosis in
            // the shared builder.
            fillBasalMessage(context, now, builder, result);
            // Status projected 4 hours (14,400,000 ms) ahead; when the map is empty rather than
            // null, fillMessage computes it itself.
            Reading future = noRapidTherapy ? null : InsulinCurveCalculator.advanceStatus(now, calculatedStatus, now + 4L * 60L * 60L * 1000L, insulinMap, dataProvider);
            WeekComparison comparison = new WeekComparison(context);
            fillMessage(context, result, builder, format, comparison, bloodSugar, diff, insulinMap, calculatedStatus, future, DiaryProvider.Diary.getStatistics(context), dataProvider);
            publishProgress(result);
        } else {
            // Covers a cursor that is non-null but has no rows; the other branch closes it after
            // reading.
            if (cursor != null)
                cursor.close();
            builder.addNoData();
            result.text = Html.fromHtml(builder.toString());
            publishProgress(result);
        }
        return result;
    }

    private void fillMessage(@NonNull Context context, @NonNull CoachMessage result, @NonNull DiagnosisMessageBuilder builder, @NonNull ExtUnitFormat format,
                             @NonNull WeekComparison comparison, int bloodSugar, long diff,
                             Long2ReferenceAVLTreeMap<List<ActivityImpact>> basalMap, @NonNull Reading currentStatus, @Nullable Reading futureStatus, @Nullable DiaryStatistics statistics, @NonNull DataProvider dataProvider) {
        // The classifier comes from getKetoneRules and maps a whole value to a BloodsugarLevel.
        BloodSugarClassifier bloodSugarClassifier = dataProvider.getKetoneRules();
        // A null map means no rapid-acting therapy: the raw last reading is classified and used as
        // both current and future level.
        if (basalMap == null) { //No rapid acting insulin therapy
            BloodsugarLevel level = bloodSugarClassifier.classify(bloodSugar);
            builder.addDiagnosis(level, level);
            // Hyperglycaemia check is suggested only when the last reading is over 3 hours
            // (10,800,000 ms) old.
            if (diff > 3L * 60L * 60L * 1000L)
                builder.addHyperglycaemiaCheck();
            result.text = Html.fromHtml(builder.toString());
        }
        else {
            //Current situation
            BloodsugarLevel level = bloodSugarClassifier.classify(Math.round(currentStatus.getClampedLevel()));
            //Future
            Reading future = futureStatus;
            // Recomputed from now when the caller passed no projection, e.g. an empty impact map.
            if (future == null) {
                long now = System.currentTimeMillis();
                future = InsulinCurveCalculator.advanceStatus(now, currentStatus, now + 4L * 60L * 60L * 1000L, basalMap, dataProvider);
            }
            // Modelled levels are clamped, then rounded to whole values before classification.
            BloodsugarLevel futureLevel = bloodSugarClassifier.classify(Math.round(future.getClampedLevel()));
            builder.addDiagnosis(level, futureLevel);

            // Prognosis warnings depend on the current level only, and only for readings older
            // than 3 hours.
            switch (level) {
                case TOO_HIGH:
                case MUCH_TOO_HIGH:
                    //Warning for hyperglycaemia
                    if (diff > 3L * 60L * 60L * 1000L)
                        builder.addPrognosisBad().addHyperglycaemiaCheck();
                    break;
                case TOO_LOW:
                case MUCH_TOO_LOW:
                    //Warning for hypoglycaemia
                    if (diff > 3L * 60L * 60L * 1000L)
                        builder.addPrognosisBad().addHypoglycaemiaCheck();
                    break;
                default:
                    break;
            }

            //Add on measurement frequency comparison
            if (statistics != null) {
                long firstTimestamp = statistics.getBeginTime();
                long now = System.currentTimeMillis();
                // If the diary began within the last 8 weeks, each window is half the time since
                // the first entry, otherwise 4 weeks; e.g. a first entry 10 days ago gives 5-day
                // windows and daySpan 5.0.
                long duration = firstTimestamp > now - 8L * 7L * 24L * 60L * 60L * 1000L ? (now - firstTimestamp) / 2L : 4L * 7L * 24L * 60L * 60L * 1000L;
                float daySpan = (float)duration / (float)(24L * 60L * 60L * 1000L);
                //At least 4 days
                if (duration >= 4L * 24L * 60L * 60L * 1000L) {
                    // Readings per day in the recent window and in the equally long window just
                    // before it.
                    float newAverage = DiaryProvider.Diary.countReadings(context, now - duration, now) / daySpan;
                    float oldAverage = DiaryProvider.Diary.countReadings(context, now - duration * 2L, now - duration) / daySpan;
                    float diffAverage = newAverage - oldAverage;

                    // Only a change of more than half a reading per day is reported; an increase
                    // also earns praise.
                    if (Math.abs(diffAverage) > .5f) {
                        builder.doubleBreakFor(1);
                        if (diffAverage > 0f)
                            builder.addFrequencyIncreased(oldAverage, newAverage, Math.round(daySpan)).addPraise();
                        else
                            builder.addFrequencyDecreased(oldAverage, newAverage, Math.round(daySpan));
                    }

                    // Rounded to one decimal first: 1.96 becomes 2.0 and passes, 1.94 becomes 1.9
                    // and is reported as too low.
                    if (Math.round(newAverage * 10f) / 10f < 2f) {
                        // A single break suffices when the frequency change text was just added;
                        // otherwise a paragraph break separates it.
                        if (Math.abs(diffAverage) > .5f)
                            builder.singleBreakFor(1);
                        else
                            builder.doubleBreakFor(1);
                        builder.addFrequencyTooLow(newAverage);
                    }
                }
            }

            //Add on average comparison
            float avgDiff = comparison.getAverageDifference();
            if (Math.abs(avgDiff) > 5f) {
                String thisAvg = format.formatBloodsugarValue(comparison.getCurrentAverage());
                String lastAvg = format.formatBloodsugarValue(comparison.getPreviousAverage());
                // Only differences above 15 or below -15 add text; the outer check against 5 lets
                // through a band that adds nothing.
                if (avgDiff > 15f) { //Steep increase
                    builder.doubleBreakFor(1).addGuessesWorsening(thisAvg, lastAvg);
                } else if (avgDiff < -15f) { // Steep decrease
                    builder.doubleBreakFor(1).addGuessesImproving(thisAvg, lastAvg);
                }
            }

            //Add on glucose profile info
            GlucoseProfile profile = GlucoseProfile.build(context);
            if (profile != null) {
                DayPart high = profile.findHighPart();
                DayPart low = profile.findLowPart();
                // Low null here implies high is non-null, so the first branch can read high
                // safely.
                if (high != null || low != null) {
                    builder.doubleBreakFor(1);
                    //Add hint for dose change
                    dataProvider.getDoseTable();
                    if (low == null)
                        builder.addOtherText(context.getString(R.string.coach_message_average_day_part_too_high, context.getString(high.getTitleRes())));
                    else if (high == null)
                        builder.addOtherText(context.getString(R.string.coach_message_average_day_part_too_low, context.getString(low.getTitleRes())));
                    else
                        builder.addOtherText(context.getString(R.string.coach_message_average_day_part_too_high_and_low, context.getString(high.getTitleRes()), context.getString(low.getTitleRes())));
                }
            }

            // The final text covers everything added so far, including the basal and early-warning
            // parts.
            result.text = Html.fromHtml(builder.toString());
        }
    }

    private void fillBasalMessage(@NonNull Context context, long now, @NonNull DiagnosisMessageBuilder builder, @NonNull CoachMessage result) {
        BasisInjectionReminder reminder = BasisInjectionReminder.fromContext(context);
        // Without a reminder or with reminders off, nothing is added or published.
        if (reminder == null || !reminder.isRemindEnabled()) return;
        long nextRemindTime = reminder.getNextTime();
        // Newest row with a basal value; getLong(1) is its time, per the column order of
        // basalColumns.
        Cursor cursor = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.basalColumns, "basal NOT NULL", null, "time DESC LIMIT 1");
        if (cursor != null && cursor.moveToFirst()) {
            long time = cursor.getLong(1);
            cursor.close();
            // Injected today: a single line break and a confirmation.
            if (BaseUtils.isSameDay(time)) { //Injected today
                builder.singleBreakFor(1)
                        .addBasisInsulinInjected();
            } else if (BaseUtils.isYesterday(time)) { //Injected yesterday
                // Injected yesterday: the reminder's due state picks between "inject now" and the
                // next reminder time.
                if (reminder.isDue()) { //Now
                    builder.singleBreakFor(2)
                            .addBasisInsulinInjectionNeeded();
                } else { //Not now
                    builder.singleBreakFor(2)
                            .addNextBasisInjection(nextRemindTime, now);
                }
            } else {
                builder.singleBreakFor(2)
                        .addNextBasisInjection(nextRemindTime, now);
            }
        } else { //No entry, no insulin
            if (cursor != null)
                cursor.close();
            builder.singleBreakFor(2)
                    .addNextBasisInjection(nextRemindTime, now);
        }

        // Published here so the reminder appears before fillMessage finishes the slower analysis.
        result.text = Html.fromHtml(builder.toString());
        publishProgress(result);
    }
}
