/*
 * Fills the home screen cards on a background thread and hands the results to the screen piece by
 * piece. doInBackground works on the first request. It fills the last measurement card, the last
 * diary entry card and the insulin cards first. Then it walks Card.coachToFavoriteTypes and sends
 * each card type to its own private loader. After each card it marks the card updated and
 * publishes a new CardResults, so finished cards can appear before the rest are loaded. Cancel
 * checks between the steps return whatever is gathered so far. A failed query goes through
 * leaveEmpty, and onPostExecute passes the final results to onLoadFinished.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;

import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.FavoriteMeal;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.CorrectedAverages;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;

import org.achartengine.chart.AbstractChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Loads the contents of the home screen cards in the background: the last measurement with the
 * prognosis for now, the last diary entry, the insulin fill levels and the other home cards.
 */
public class HomeCardsTask extends CardLoadTask {
    /**
     * Holds the same fragment the constructor passes to CardLoadTask, kept as its concrete
     * HomeScreenFragment type.
     */
    final HomeScreenFragment homeFragment;

    /**
     * The fragment goes to the superclass, which supplies the fragment-bound behaviour such as
     * onLoadFinished.
     */
    public HomeCardsTask(HomeScreenFragment fragment) {
        super(fragment);
        this.homeFragment = fragment;
    }

    @NonNull
    @Override
    protected CardResults doInBackground(CardLoadRequest... requests) {
        // Only the first request is read, so the task must be executed with at least one request
        // or this throws ArrayIndexOutOfBoundsException.
        CardLoadRequest request = requests[0];
        Context context = request.context;
        // The output of this run is gathered in a new CardResults built from the request's
        // results, and that object is what gets returned.
        CardResults results = new CardResults(request.results);
        // A single timestamp is shared by every card, so all relative times and time windows of
        // one run agree on the same "now".
        long now = System.currentTimeMillis();
        // The formatter emits HTML tags, which is why its output is always passed through
        // Html.fromHtml before it is shown.
        ExtUnitFormat format = new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS));

        // last measurement and the prognosis for now
        ContentData content = results.getOrCreateContent(CardType2.MEASUREMENT_PROGNOSIS);
        // A null content means this card gets no work here: it is neither marked updated nor
        // published.
        if (content != null) try {
            DiaryEntry last = DiaryEntry.getLatestEntry(context);
            // -1 stands for "no entry", so the lastTime < 0 test below covers both a missing entry
            // and a missing time.
            long lastTime = last == null ? -1 : last.getTimeMillis();
            int lastBloodsugar = last == null ? -1 : last.getBloodSugar();
            if (lastTime < 0) {
                content.addText(0, R.id.card_content_summary, context.getString(R.string.no_measurements));
            } else {
                content.addText(0, R.id.card_content_value, Html.fromHtml(format.formatIntDefault(lastBloodsugar)));
                StringBuilder text = new StringBuilder(128).append(
                        context.getString(R.string.last_measurement,
                                DateUtils.getRelativeTimeSpanString(lastTime, now, DateUtils.MINUTE_IN_MILLIS)));
                // The prognosis line is added only when the last measurement is less than a day
                // away; abs also lets a future-dated entry through. Example: 3 h ago gives
                // 10,800,000 < 86,400,000 ms, so the prognosis line is appended.
                if (Math.abs(now - lastTime) < DateUtils.DAY_IN_MILLIS) {
                    // The prognosis comes from a fresh DataProvider, and an unusable reading
                    // simply leaves the extra line out.
                    Reading reading = new PrognosisCache(new DataProvider(context), 0L).getResult();
                    if (reading.isUsable())
                        text.append("<br />").append(context.getString(R.string.widget_prognosis_now)).append(": ")
                            .append(format.formatIntDefault(Math.round(reading.getClampedLevel())));
                }
                // The subtitle holds "<br />", so it needs Html.fromHtml and cannot be used as
                // plain text.
                content.addText(0, R.id.card_content_value_subtitle, Html.fromHtml(text.toString()));
            }
            // The publish sends a new CardResults built from the current one, not the object this
            // method keeps changing in later steps.
            results.markUpdatedFully(CardType2.MEASUREMENT_PROGNOSIS);
            publishProgress(new CardResults(results));
        } catch (SQLException e) {
            // A failing query empties only this card; the loading goes on with the next card.
            leaveEmpty(results, CardType2.MEASUREMENT_PROGNOSIS, e);
        }

        // Cancelling between cards returns the partial results gathered so far instead of loading
        // the rest.
        if (isCancelled())
            return results;

        // time of the last diary entry
        content = results.getOrCreateContent(CardType2.LAST_DIARY_ENTRY);
        if (content != null) try {
            // Sorting by time DESC with LIMIT 1 yields only the newest diary entry; column 1 of
            // Diary.idTimeColumns is read as its time.
            Cursor cursor = context.getContentResolver().query(Diary.CONTENT_URI, Diary.idTimeColumns,
                    null, null, "time DESC LIMIT 1");
            long lastTime = -1;
            if (cursor != null) {
                if (cursor.moveToFirst())
                    lastTime = cursor.getLong(1);
                cursor.close();
            }
            // With no entry the card reuses the no_measurements text, otherwise it shows the
            // relative time rounded to minutes.
            content.addText(0, R.id.card_content_summary, lastTime < 0
                    ? context.getString(R.string.no_measurements)
                    : context.getString(R.string.last_diary_entry) + ": "
                            + DateUtils.getRelativeTimeSpanString(lastTime, now, DateUtils.MINUTE_IN_MILLIS));
            results.markUpdatedFully(CardType2.LAST_DIARY_ENTRY);
            publishProgress(new CardResults(results));
        } catch (SQLException e) {
            leaveEmpty(results, CardType2.LAST_DIARY_ENTRY, e);
        }

        if (isCancelled())
            return results;

        // insulin left in the pens and the pump
        for (CardType2 type : Card.insulinTypes) {
            // Only insulin cards still pending are filled, and Card.updateFromResults writes them
            // into results directly.
            if (results.isPending(type)) try {
                Card.updateFromResults(context, type, results);
            } catch (SQLException e) {
                leaveEmpty(results, type, e);
            }
        }

        // One DataProvider is shared by all remaining loaders, so settings and tables are read
        // through the same object.
        DataProvider provider = new DataProvider(context);
        for (CardType2 type : Card.coachToFavoriteTypes) {
            // The cancel check runs before each remaining card, so at most one card is loaded
            // after a cancel.
            if (isCancelled())
                return results;
            content = results.getOrCreateContent(type);
            // Card types with no content object are skipped without being marked, just as at the
            // top of the method.
            if (content == null)
                continue;
            // Without request settings every loader receives a null config and falls back to its
            // built-in defaults.
            CardConfiguration config = request.settings == null ? null : request.settings.get(type);
            try {
                switch (type) {
                    case COACH:
                        loadCoach(context, content, config, provider, now);
                        break;
                    case LATER_PROGNOSIS:
                        loadLaterPrognosis(context, content, format, provider, now);
                        break;
                    case PROGNOSIS_CHART:
                    case INSULIN_AND_CARBOHYDRATES_CHART:
                    case INSULIN_FACTOR:
                        loadChart(context, request, type, content, config, format, provider, now);
                        break;
                    case AVERAGE_BLOODSUGAR_NOW:
                    case CORRECTED_AVERAGE_BLOODSUGAR_NOW:
                        loadAverage(context, type, content, config, format, provider, now);
                        break;
                    case HBA1C:
                        loadHbA1c(context, content, format, now);
                        break;
                    case POST_PRANDIAL:
                        loadPostPrandial(context, content, format, now);
                        break;
                    case APPOINTMENTS:
                        loadAppointment(context, content, now);
                        break;
                    case GUESSES:
                        loadGuesses(context, content, config, format, now);
                        break;
                    case MEASURING_FREQUENCY:
                        loadFrequency(context, content, config, now);
                        break;
                    case RATING:
                        loadRating(context, content, config, now);
                        break;
                    case BASIS_RATE:
                        loadBasisRate(context, content, config, format, now);
                        break;
                    case PUMP_STATE:
                        loadPumpState(context, content, now);
                        break;
                    case FAVORITE_MEALS:
                        // A pro-only card is marked done with empty content, and continue skips
                        // the publish for it.
                        if (ProRestrictions.isCardProOnly(type)) {
                            results.markUpdatedFully(type);
                            continue;
                        }
                        // An empty list of favorite meals shows a text instead of an empty meal
                        // list.
                        List<FavoriteMeal> meals = FavoriteMeals.getMeals(context, false, 15);
                        if (meals.isEmpty())
                            content.addText(0, R.id.card_content_summary, context.getString(R.string.no_favorite_meals_found));
                        else
                            content.addFavoriteMeals(0, R.id.card_content_summary, meals, context);
                        break;
                    default:
                        // Types without a loader here are skipped without being marked updated, so
                        // they remain pending for other code.
                        continue;
                }
            } catch (SQLException e) {
                // After a failure continue skips the normal mark and publish, because leaveEmpty
                // has already marked the card.
                leaveEmpty(results, type, e);
                continue;
            }
            // Reached only after a successful switch branch; each card loaded here is published
            // right after.
            results.markUpdatedFully(type);
            publishProgress(new CardResults(results));
        }
        return results;
    }

    /**
     * A query that failed (the diary tables may be missing) leaves the card in its empty state.
     */
    private static void leaveEmpty(@NonNull CardResults results, @NonNull CardType2 type, @NonNull SQLException e) {
        // The content is removed so the card falls back to its empty state, and the card is still
        // marked updated so it is no longer pending.
        Log.w("HomeCardsTask", "Cannot load the card " + type, e);
        results.getContents().remove(type);
        results.markUpdatedFully(type);
    }

    /**
     * Returns the start of the week lying weeksAgo weeks before the current one, using the
     * locale's first weekday. Example: on a Wednesday with Monday first, weeksAgo 0 gives this
     * Monday 00:00, and weeksAgo 1 gives the Monday a week earlier.
     */
    private static long weekStart(int weeksAgo, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(BaseUtils.startOfDayMillis(calendar, now));
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        // Setting the weekday can land on a later day of the same week than today; stepping back
        // one week keeps the result at or before now.
        if (calendar.getTimeInMillis() > now)
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
        calendar.add(Calendar.WEEK_OF_YEAR, -weeksAgo);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads the diary statistics for from..to with both ends included and builds them for the
     * whole day; returns null when the query yields no cursor or no row.
     */
    @Nullable
    private static DiaryProvider.Diary.Statistics loadStatistics(@NonNull Context context, long from, long to) {
        Cursor cursor = context.getContentResolver().query(DiaryProvider.Diary.Statistics.contentUri,
                DiaryProvider.Diary.Statistics.fullProjection, "time>=? AND time<=?",
                new String[]{Long.toString(from), Long.toString(to)}, null);
        DiaryProvider.Diary.Statistics statistics = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                statistics = new DiaryProvider.Diary.Statistics(context, cursor, DayPart.ALL_DAY);
            cursor.close();
        }
        return statistics;
    }

    /**
     * Builds the coach text in order: a basal injection hint if reminders are on, then a diagnosis
     * of now and four hours ahead, or a hint that data is missing.
     */
    private void loadCoach(@NonNull Context context, @NonNull ContentData content, @Nullable CardConfiguration config,
                           @NonNull DataProvider provider, long now) {
        DetailLevel detailLevel = config == null ? CardConfiguration.DEFAULT_DETAIL_LEVEL
                : config.b("detailLevel", CardConfiguration.DEFAULT_DETAIL_LEVEL);
        ColorMode colorMode = config == null ? CardConfiguration.DEFAULT_COLORIZE_LEVEL
                : config.b("colorizeLevel", CardConfiguration.DEFAULT_COLORIZE_LEVEL);
        boolean alwaysShowNextBasis = config != null && config.b("alwaysShowNextBasisInjection", false);
        DiagnosisMessageBuilder builder = new DiagnosisMessageBuilder(context, detailLevel, colorMode);

        BasisInjectionReminder reminder = BasisInjectionReminder.fromContext(context);
        if (reminder != null && reminder.isRemindEnabled()) {
            long nextBasisTime = reminder.getNextTime();
            // 7,200,000 ms is two hours, so the next basal injection counts as soon when it is due
            // within two hours, or always when that option is set.
            boolean soon = alwaysShowNextBasis || nextBasisTime - now < 7200000L;
            // The newest entry with a basal dose gives the time of the last basal injection, read
            // from column 1 of basalColumns.
            Cursor cursor = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.basalColumns,
                    "basal NOT NULL", null, "time DESC LIMIT 1");
            long lastBasisTime = -1;
            if (cursor != null) {
                if (cursor.moveToFirst())
                    lastBasisTime = cursor.getLong(1);
                cursor.close();
            }
            // A basal dose today shows the next injection only if that is always wanted. A dose
            // yesterday with a due reminder asks for the injection. Otherwise, including when no
            // dose exists, the next time is shown only when it is soon.
            if (lastBasisTime >= 0 && BaseUtils.isSameDay(lastBasisTime)) {
                if (alwaysShowNextBasis)
                    builder.addNextBasisInjection(nextBasisTime, now);
            } else if (lastBasisTime >= 0 && BaseUtils.isYesterday(lastBasisTime) && reminder.isDue()) {
                builder.addBasisInsulinInjectionNeeded();
            } else if (soon) {
                builder.addNextBasisInjection(nextBasisTime, now);
            }
            builder.doubleBreakFor(1);
        }

        // loadImpacts fills bloodsugarMap from the last 24 hours and returns the impacts, and both
        // maps feed the status calculation.
        Long2IntAVLTreeMap bloodsugarMap = new Long2IntAVLTreeMap();
        Long2ReferenceAVLTreeMap<List<ActivityImpact>> impactMap =
                ActivityImpact.loadImpacts(context, now - DateUtils.DAY_IN_MILLIS, now, -1L, bloodsugarMap, provider);
        Reading current = InsulinCurveCalculator.calculateStatusFromMaps(now, bloodsugarMap, impactMap, provider);
        if (current.isUsable()) {
            // The status is advanced four hours, and both the current and the future level are
            // classified with the same rules for the diagnosis.
            Reading future = InsulinCurveCalculator.advanceStatus(now, current, now + 4L * DateUtils.HOUR_IN_MILLIS, impactMap, provider);
            BloodSugarClassifier rules = provider.getKetoneRules();
            builder.addDiagnosis(rules.classify(Math.round(current.getClampedLevel())),
                    rules.classify(Math.round(future.getClampedLevel())));
        } else {
            // Without a usable status the coach asks for a new measurement if an old blood sugar
            // exists, and reports no data otherwise.
            DiaryEntry lastEntry = DiaryEntry.getLatestEntry(context);
            if (lastEntry != null && lastEntry.hasBloodSugar())
                builder.addLastMeasurementLongAgo().addMeasureAgain();
            else
                builder.addNoData();
        }
        content.addText(0, R.id.card_content_summary, Html.fromHtml(builder.toString()));
    }

    /**
     * Shows the prognosis one, two and four hours ahead. The three id arrays and the hours array
     * are parallel and must keep the same length.
     */
    private void loadLaterPrognosis(@NonNull Context context, @NonNull ContentData content, @NonNull ExtUnitFormat format,
                                    @NonNull DataProvider provider, long now) {
        Long2IntAVLTreeMap bloodsugarMap = new Long2IntAVLTreeMap();
        Long2ReferenceAVLTreeMap<List<ActivityImpact>> impactMap =
                ActivityImpact.loadImpacts(context, now - DateUtils.DAY_IN_MILLIS, now, -1L, bloodsugarMap, provider);
        Reading current = InsulinCurveCalculator.calculateStatusFromMaps(now, bloodsugarMap, impactMap, provider);
        int[] valueIds = {R.id.card_content_value, R.id.card_content_value2, R.id.card_content_value3};
        int[] subtitleIds = {R.id.card_content_value_subtitle, R.id.card_content_value_subtitle2, R.id.card_content_value_subtitle3};
        int[] hours = {1, 2, 4};
        Resources res = context.getResources();
        for (int i = 0; i < hours.length; i++) {
            // -1 marks a slot whose prognosis could not be computed, either because now or the
            // later time is unusable.
            float level = -1f;
            if (current.isUsable()) {
                Reading later = InsulinCurveCalculator.advanceStatus(now, current, now + hours[i] * DateUtils.HOUR_IN_MILLIS, impactMap, provider);
                if (later.isUsable())
                    level = later.getClampedLevel();
            }
            content.addUnitValueWithFlags(0, valueIds[i], 0, format, level, 0, 1);
            // The subtitle is a plural hours label, so "1" and "2"/"4" get their correct singular
            // or plural form.
            content.addText(0, subtitleIds[i], res.getQuantityString(R.plurals.hours_short, hours[i], hours[i]));
        }
    }

    private void loadChart(@NonNull Context context, @NonNull CardLoadRequest request, @NonNull CardType2 type,
                           @NonNull ContentData content, @Nullable CardConfiguration config, @NonNull ExtUnitFormat format,
                           @NonNull DataProvider provider, long now) {
        // The chart mask picks the series per card: blood sugar prognosis, insulin and
        // carbohydrates, or the flag used for the insulin factor.
        int mask;
        switch (type) {
            case PROGNOSIS_CHART:
                mask = ChartBuilder.CF_BLOODSUGAR_TRANSPARENT | ChartBuilder.CF_BLOODSUGAR_TRANSPARENT_INTERPOLATED;
                // The prognosis range is drawn unless the card's config turns it off; it is on by
                // default.
                if (config == null || config.b("showPrognosisRange", true))
                    mask |= ChartBuilder.CF_BLOODSUGAR_TRANSPARENT_ERROR_MASK;
                break;
            case INSULIN_AND_CARBOHYDRATES_CHART:
                mask = ChartBuilder.CF_BOLUS | ChartBuilder.CF_BASAL | ChartBuilder.CF_CHO | ChartBuilder.CF_BE;
                break;
            default:
                mask = ChartBuilder.CF_BI;
                break;
        }
        // The chart spans six hours before and six hours after now, so now sits in the middle.
        ChartBuilder builder = new ChartBuilder(context, mask, now - 6L * DateUtils.HOUR_IN_MILLIS, 0L, now + 6L * DateUtils.HOUR_IN_MILLIS);
        ValueRangeTracker tracker = new ValueRangeTracker();
        ChartFragment.buildFromChartBuilder(builder, null, 0, 0, 0, tracker, this, provider);
        // A cancel during the chart build stops here, before the card gets any content.
        if (isCancelled())
            return;
        // The card counts as having data if any series has at least one item.
        boolean hasData = false;
        for (int i = 0; i < builder.series.size(); i++)
            hasData |= builder.series.valueAt(i).getItemCount() > 0;
        int height = context.getResources().getDimensionPixelSize(R.dimen.statistics_bloodsugar_pie_chart_height);
        if (hasData) {
            XYMultipleSeriesRenderer renderer = HomeScreenFragment.createDefaultRenderer(context);
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            builder.applyTo(renderer, dataset, mask);
            if (type == CardType2.PROGNOSIS_CHART)
                renderer.setYAxisMax(Math.max(160, tracker.getMaxInt() + 20));
            HomeScreenFragment.updateTimeLabels(context, renderer, request.getCardSize(type), type);
            DynamicLayoutFragment.applyLegendSettings(config, renderer);
            PrognosisChart chart = new PrognosisChart(context, dataset, renderer, RangesTimeChart.RANGES_BLOODSUGAR);
            chart.setTime(now);
            content.addChart(0, R.id.card_content_chart, chart, height);
        } else {
            // Without data a null chart with height 0 is added; the cast selects which addChart
            // overload receives null.
            content.addChart(0, R.id.card_content_chart, (AbstractChart) null, 0);
        }

        if (type == CardType2.INSULIN_AND_CARBOHYDRATES_CHART) {
            if (config == null || config.b("showAdditionalInformation", true)) {
                // Today's totals run from local midnight up to now.
                long dayStart = BaseUtils.startOfDayMillis(Calendar.getInstance(), now);
                DiaryProvider.Diary.Statistics today = loadStatistics(context, dayStart, now);
                // Total insulin adds bolus, correction, basal, pump insulin and pump correction;
                // with no statistics it is 0.
                float insulin = today == null ? 0f : today.bolus + today.correction + today.basal + today.pumpInsulin + today.pumpCorrection;
                content.addText(0, R.id.card_content_summary, Html.fromHtml(context.getString(R.string.insulin) + ": " + format.formatInsulin(insulin)));
                float carbs = 0f;
                // IFNULL counts a missing GI group as 0, and SQLite's TOTAL returns 0.0 rather
                // than NULL when no row matches.
                Cursor cursor = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI,
                        new String[]{"TOTAL(IFNULL(carbohydrates_high_gi,0)+IFNULL(carbohydrates_medium_gi,0)+IFNULL(carbohydrates_low_gi,0))"},
                        "time>=? AND time<=?", new String[]{Long.toString(dayStart), Long.toString(now)}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst())
                        carbs = cursor.getFloat(0);
                    cursor.close();
                }
                content.addText(0, R.id.card_content_summary2, Html.fromHtml(context.getString(R.string.carbohydrates) + ": " + format.formatWithUnit(carbs, "g", 0)));
            } else {
                // With the extra information off, both summary lines are set to null.
                content.addText(0, R.id.card_content_summary, null);
                content.addText(0, R.id.card_content_summary2, null);
            }
        } else if (type == CardType2.INSULIN_FACTOR) {
            TimeSlicing doses = provider.getDoseTable();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            // Minute of the day, e.g. 14:30 gives 870.
            int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            String unit = provider.getInsulinFactorUnit().getLabel(context);
            float factorNow = doses.getBlendedDataAt(provider, minute).rate;
            // The three-hour window wraps past midnight: at 23:00 (1380) the end is (1380 + 180) %
            // 1440 = 120, i.e. 02:00.
            float factorLater = doses.blendRange(provider, minute, (minute + 180) % 1440).rate;
            content.addText(0, R.id.card_content_summary, Html.fromHtml(context.getString(R.string.insulin_factor) + ": "
                    + String.format("%1$.2f", factorNow) + ' ' + unit + "<br />"
                    + context.getString(R.string.insulin_factor_over_next_three_hours, String.format("%1$.2f", factorLater) + ' ' + unit)));
        }
    }

    private void loadAverage(@NonNull Context context, @NonNull CardType2 type, @NonNull ContentData content,
                             @Nullable CardConfiguration config, @NonNull ExtUnitFormat format,
                             @NonNull DataProvider provider, long now) {
        // The average spans a configurable number of days before now, seven by default.
        int days = config == null ? 7 : config.b("averageDays", 7);
        long from = now - days * DateUtils.DAY_IN_MILLIS;
        Resources res = context.getResources();
        DiaryProvider.Diary.Statistics statistics = loadStatistics(context, from, now);
        // Without readings the value is -1 with the no_measurements subtitle, and the method
        // returns before the subtitle is built.
        if (statistics == null || !statistics.hasReadings()) {
            content.addUnitValueWithFlags(0, R.id.card_content_value, R.id.card_content_icon, format, -1f, 0, 0);
            content.addText(0, R.id.card_content_value_subtitle, res.getString(R.string.no_measurements));
            return;
        }
        String subtitle = res.getQuantityString(R.plurals.days, days, days) + ", "
                + res.getQuantityString(R.plurals.measurements, statistics.readingCount, statistics.readingCount);
        if (type == CardType2.AVERAGE_BLOODSUGAR_NOW) {
            content.addUnitValueWithFlags(0, R.id.card_content_value, R.id.card_content_icon, format, statistics.getAverageBloodsugar(), 0, 1);
        } else {
            TimeSlicing doses = provider.getDoseTable();
            // The corrected average uses the dose table's slice range for the whole day; a null
            // result replaces the subtitle with the note about discontinuous measurements.
            CorrectedAverages averages = CorrectedAverages.calculate(context, from, now, doses.indexOfPart(provider, DayPart.ALL_DAY),
                    doses.lastIndexOfPart(provider, DayPart.ALL_DAY), this, null, provider);
            if (averages == null) {
                content.addUnitValueWithFlags(0, R.id.card_content_value, R.id.card_content_icon, format, -1f, 0, 0);
                subtitle = res.getString(R.string.inaccurate_because_of_discontinuous_measurements);
            } else {
                // The corrected value is shown together with a standard deviation taken from the
                // sample count, the sum and the sum of squares.
                content.addEvaluatedUnitValue(0, R.id.card_content_value, R.id.card_content_icon, format,
                        averages.getAverage(), InsulinCurveCalculator.stdDeviation(averages.getSampleCount(),
                                averages.getGlucoseSum(), averages.getGlucoseSquaredSum()), 0, 1);
            }
        }
        content.addText(0, R.id.card_content_value_subtitle, subtitle);
    }

    private void loadHbA1c(@NonNull Context context, @NonNull ContentData content, @NonNull ExtUnitFormat format, long now) {
        // the HbA1c reflects the blood sugar of about the last three months
        DiaryProvider.Diary.Statistics statistics = loadStatistics(context, now - 90L * DateUtils.DAY_IN_MILLIS, now);
        Resources res = context.getResources();
        if (statistics == null || !statistics.hasReadings()) {
            // Without readings 0 is formatted, with the no_measurements subtitle.
            content.addFormattedValue(0, R.id.card_content_value, format, 0f, 0);
            content.addText(0, R.id.card_content_value_subtitle, res.getString(R.string.no_measurements));
        } else {
            content.addFormattedValue(0, R.id.card_content_value, format, statistics.getAverageBloodsugar(), 1);
            content.addText(0, R.id.card_content_value_subtitle,
                    res.getQuantityString(R.plurals.measurements, statistics.readingCount, statistics.readingCount));
        }
    }

    private void loadPostPrandial(@NonNull Context context, @NonNull ContentData content, @NonNull ExtUnitFormat format, long now) {
        // Pairs of readings from the last 14 days where both blood sugars exist are averaged over
        // those with column 2 above 0, as column 6 minus column 1. Example: rises of 40 and 60
        // give 50.
        Cursor cursor = context.getContentResolver().query(PostprandialContract.contentUri, PostprandialContract.projection,
                "a.bloodsugar NOT NULL AND b.bloodsugar NOT NULL AND a.time>=?",
                new String[]{Long.toString(now - 14L * DateUtils.DAY_IN_MILLIS)}, null);
        int count = 0;
        long sum = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getFloat(2) > 0f) {
                    sum += cursor.getInt(6) - cursor.getInt(1);
                    count++;
                }
            }
            cursor.close();
        }
        Resources res = context.getResources();
        // NaN marks "no value" when no pair qualified, which also avoids dividing by zero.
        content.addSignedValue(0, R.id.card_content_value, format, count == 0 ? Float.NaN : (float) sum / count, 0);
        content.addText(0, R.id.card_content_value_subtitle, count == 0 ? res.getString(R.string.no_measurements)
                : res.getQuantityString(R.plurals.measurements, count, count));
    }

    private void loadAppointment(@NonNull Context context, @NonNull ContentData content, long now) {
        // Ascending order with LIMIT 1 picks the nearest appointment at or after now.
        Cursor cursor = context.getContentResolver().query(DiaryProvider.Diary.Appointment.joinedContentUri,
                DiaryProvider.Diary.Appointment.joinProjection, "diary.time>=?", new String[]{Long.toString(now)},
                "diary.time ASC LIMIT 1");
        DiaryProvider.Diary.Appointment appointment = null;
        long time = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appointment = new DiaryProvider.Diary.Appointment(cursor.getLong(0), cursor.getLong(1));
                time = cursor.getLong(2);
            }
            cursor.close();
        }
        content.addText(0, R.id.card_content_summary, appointment == null ? context.getString(R.string.no_appointments)
                : context.getString(R.string.coach_message_appointment_at,
                DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS), appointment.formatLabel(context, 0)));
    }

    /**
     * Mean absolute gap between columns 1 and 2 of the guesses in the chosen week. Example: gaps
     * of 20 and 10 give 15.
     */
    private void loadGuesses(@NonNull Context context, @NonNull ContentData content, @Nullable CardConfiguration config,
                             @NonNull ExtUnitFormat format, long now) {
        int weeksAgo = config == null ? 0 : config.b("weekNumber", 0);
        long from = weekStart(weeksAgo, now);
        // The current week ends at now, and earlier weeks span a full seven days from their start.
        long to = weeksAgo == 0 ? now : from + 7L * DateUtils.DAY_IN_MILLIS;
        Cursor cursor = context.getContentResolver().query(BloodsugarGuesses.joinedContentUri, BloodsugarGuesses.joinProjection,
                "diary.bloodsugar NOT NULL AND diary.time>=? AND diary.time<?",
                new String[]{Long.toString(from), Long.toString(to)}, null);
        int count = 0;
        long sum = 0;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                sum += Math.abs(cursor.getInt(1) - cursor.getInt(2));
                count++;
            }
            cursor.close();
        }
        Resources res = context.getResources();
        content.addPlusMinusValue(0, R.id.card_content_value, format, count == 0 ? Float.NaN : (float) sum / count, 0);
        content.addText(0, R.id.card_content_value_subtitle, count == 0 ? res.getString(R.string.no_guesses)
                : res.getString(R.string.guessed_x, res.getQuantityString(R.plurals.measurements, count, count)));
    }

    private void loadFrequency(@NonNull Context context, @NonNull ContentData content, @Nullable CardConfiguration config, long now) {
        int weeksAgo = config == null ? 0 : config.b("weekNumber", 0);
        long from = weekStart(weeksAgo, now);
        long to = weeksAgo == 0 ? now : from + 7L * DateUtils.DAY_IN_MILLIS;
        // The end is passed as to - 1 to exclude the first millisecond of the next span. The day
        // count is at least 1, so the division below cannot divide by zero.
        int count = DiaryProvider.Diary.countReadings(context, from, to - 1);
        int days = Math.max(1, DiaryProvider.Diary.Statistics.countDays(from, to - 1));
        Resources res = context.getResources();
        // Example: 10 readings over 4 days gives "2.5" per day.
        content.addText(0, R.id.card_content_value, res.getString(R.string.count_per_day, String.format("%1$.1f", (float) count / days)));
        content.addText(0, R.id.card_content_value_subtitle, res.getQuantityString(R.plurals.measurements, count, count));
        // A week without readings raises the card's alert level to 1.
        content.setAlertLevel(count == 0 ? 1 : 0);
    }

    private void loadRating(@NonNull Context context, @NonNull ContentData content, @Nullable CardConfiguration config, long now) {
        int timeSpan = config == null ? 1 : config.b("time_span", 1);
        int stars = config == null ? 5 : config.b("number_of_stars", 5);
        // time_span 0 means 1 day, 1 means 7 days, and any other value means 30 days.
        int days = timeSpan == 0 ? 1 : timeSpan == 1 ? 7 : 30;
        // The span starts days - 1 midnights back, so it includes today. Example: 7 days means
        // today plus the six days before it.
        long from = BaseUtils.startOfDayMillis(Calendar.getInstance(), now) - (days - 1) * DateUtils.DAY_IN_MILLIS;
        int points = TreatmentRating.sumPoints(context, from, now);
        // The points are set against the weighted maximum for the span, and the clamped ratio
        // fills the given number of stars.
        content.addRating(0, R.id.card_content_rating_bar, EntryScorer.clampedRatio(points,
                EntryScorer.weightedScore(days, false, false)), stars);
        content.addText(0, R.id.card_content_value_subtitle, context.getString(R.string.rating_points, points));
    }

    private void loadBasisRate(@NonNull Context context, @NonNull ContentData content, @Nullable CardConfiguration config,
                               @NonNull ExtUnitFormat format, long now) {
        // The basal rates and temporary changes cover today from local midnight to the next
        // midnight.
        long dayStart = BaseUtils.startOfDayMillis(Calendar.getInstance(), now);
        long dayEnd = dayStart + DateUtils.DAY_IN_MILLIS;
        BasisRate[] rates = BasisRate.findBetween(context, dayStart, dayEnd);
        BasisRate.TemporaryChangeAt[] changes = BasisRate.loadTemporaryChanges(context, dayStart, dayEnd);
        content.addBasisRates(0, R.id.card_content_basis_rate, rates, changes);
        if (rates.length == 0) {
            content.addText(0, R.id.card_content_value_subtitle, context.getString(R.string.none));
        } else if (config == null || config.b("showAdditionalInformation", true)) {
            // The daily total integrates the rates with their temporary changes over today and is
            // shown per day.
            float total = BasisRate.integrateBasis(context, rates, changes,
                    BasisRate.collectEntryTimes(context, dayStart, dayEnd), dayStart, dayEnd);
            content.addText(0, R.id.card_content_value_subtitle, Html.fromHtml(context.getString(R.string.count_per_day, format.formatInsulin(total))));
        } else {
            content.addText(0, R.id.card_content_value_subtitle, null);
        }
    }

    private void loadPumpState(@NonNull Context context, @NonNull ContentData content, long now) {
        // alert level 0: pump on, 1: no pump set up, 2: pump off (see Card.showActions and PumpActionClickListener)
        final int state;
        final int text;
        // The pump setting is checked first, so "no pump" wins even when the diary would show an
        // active pump.
        if (!Settings.getInstance(context).isUseInsulinPump()) {
            state = 1;
            text = R.string.pump_state_no_pump;
        } else if (DiaryEntry.isPumpActiveAt(context, now)) {
            state = 0;
            text = R.string.pump_state_active;
        } else {
            state = 2;
            text = R.string.pump_state_inactive;
        }
        content.addText(0, R.id.card_content_summary, context.getString(text));
        content.setAlertLevel(state);
    }

    @Override
    protected void onPostExecute(CardResults results) {
        // The final results go to onLoadFinished on the main thread, after any published partial
        // results.
        onLoadFinished(results);
    }
}
