/*
 * Loads the statistics cards on a background thread and fills each card's content step by step.
 * buildResults runs one query against the diary statistics provider with the data source's
 * selection. From that row it builds, in a fixed order, the blood sugar summary, ketones summary,
 * insulin summary and chart, weight summary, blood sugar distribution pie chart, and corrected
 * blood sugar summary and chart. After each card is filled it is marked updated and a new
 * CardResults built from the current results is published, so views can refresh before the whole
 * load ends. The UI-thread callbacks show, and then hide, a progress spinner inside the corrected
 * blood sugar card, and cancellation is checked before the later steps.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;

import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.CorrectedAverages;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Card loader for the statistics screen; all card building happens in buildResults, and the UI
 * callbacks only manage the corrected blood sugar card's spinner.
 */
public class StatisticsLoadTask extends CardLoadTask
{
    /**
     * Kept with its concrete type because dayPart, getActivity() and getCardManager() are read
     * from it during and after the load.
     */
    final StatisticsFragment fragment;

    public StatisticsLoadTask(final StatisticsFragment fragment)
    {
        super(fragment);
        this.fragment = fragment;
    }

    /**
     * Runs off the UI thread; only the first request in datas is used by buildResults.
     */
    @Override
    @NonNull
    protected CardResults doInBackground(final CardLoadRequest... datas)
    {
        return buildResults(datas);
    }

    /**
     * Routes the final results through onLoadFinished, so the spinner is hidden after the base
     * class has handled the results.
     */
    @Override
    protected void onPostExecute(final CardResults results)
    {
        onLoadFinished(results);
    }

    /**
     * Exposes the protected publishProgress to other classes in this package, so they can push
     * intermediate results through this task.
     */
    void publishResults(final CardResults results)
    {
        publishProgress(results);
    }

    @Override
    protected void onLoadFinished(final CardResults results)
    {
        // The base handling runs first; the spinner is hidden afterwards.
        super.onLoadFinished(results);

        //hide the small progress spinner once the corrected bloodsugar calculation is done
        if (fragment.getActivity() != null)
        {
            // findCard can return null, so a missing corrected blood sugar card is skipped instead
            // of dereferenced.
            final Card correctedBloodsugarCard = fragment.getCardManager().findCard(CardType2.STATISTICS_CORRECTED_BLOODSUGAR);
            if (correctedBloodsugarCard != null)
                BaseUtils.hideView(correctedBloodsugarCard.getSlotView(0, R.id.card_content_progress_container));
        }
    }

    @Override
    protected void onCancelled()
    {
        // Cancellation skips onLoadFinished, so the spinner is hidden here too; otherwise it would
        // stay visible after a cancelled load.
        super.onCancelled();
        //hide the small progress spinner
        if (fragment.getActivity() != null)
        {
            final Card correctedBloodsugarCard = fragment.getCardManager().findCard(CardType2.STATISTICS_CORRECTED_BLOODSUGAR);
            if (correctedBloodsugarCard != null)
                BaseUtils.hideView(correctedBloodsugarCard.getSlotView(0, R.id.card_content_progress_container));
        }
    }

    /**
     * The lint suppression covers progress.animate(), which is only reached behind the SDK_INT
     * check below.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        //show a small progress spinner in the corrected bloodsugar card
        if (fragment.getActivity() != null)
        {
            final Card correctedBloodsugarCard = fragment.getCardManager().findCard(CardType2.STATISTICS_CORRECTED_BLOODSUGAR);
            if (correctedBloodsugarCard != null)
            {
                // Shows the progress container in slot 0 before the background work starts;
                // onLoadFinished or onCancelled hides it again.
                BaseUtils.showView2(correctedBloodsugarCard.getSlotView(0, R.id.card_content_progress_container));

                // ViewPropertyAnimator is only used on Ice Cream Sandwich or later; older devices
                // just get the container shown without starting an animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    final ProgressBar progress = (ProgressBar) correctedBloodsugarCard.getSlotView(0, R.id.card_content_progress_bar);
                    if (progress != null)
                    {
                        final ViewPropertyAnimator animation = progress.animate();
                        if (animation != null)
                            animation.start();
                    }
                }
            }
        }
    }

    /**
     * Works on a copy of the adapter's current results and returns it. A null cursor or an empty
     * statistics query returns the copy unchanged, and a cancellation check returns whatever has
     * been filled so far.
     */
    @NonNull
    protected CardResults buildResults(final CardLoadRequest... datas)
    {
        // The first request must be a StatisticsCardAdapter; any other type throws
        // ClassCastException here.
        final StatisticsCardAdapter dataSet = (StatisticsCardAdapter) datas[0];

        final Context context = dataSet.context;

        //clone the data that we have so far
        final CardResults results = new CardResults(dataSet.results);

        //load the aggregated statistics for the selection
        final Cursor cursor = context.getContentResolver().query(
                DiaryProvider.Diary.Statistics.contentUri, DiaryProvider.Diary.Statistics.fullProjection,
                dataSet.dataSource.selection, dataSet.dataSource.selectionArgs, null);
        if (cursor != null)
        {
            // No statistics row means there is nothing to show; the cursor is closed before the
            // early return.
            if (!cursor.moveToFirst())
            {
                cursor.close();
                return results;
            }
            // The statistics object reads the first row for the fragment's day part, and the
            // cursor is closed right away because nothing later reads from it.
            final DiaryProvider.Diary.Statistics stats2 = new DiaryProvider.Diary.Statistics(context, cursor, fragment.dayPart);
            cursor.close();

            final Resources res = context.getResources();
            final ExtUnitFormat outputFormat = new ExtUnitFormat(context);
            // Two formatters: outputFormat gives plain text and htmlOutputFormat adds HTML tags;
            // the HTML one is only used for strings later passed to Html.fromHtml.
            final ExtUnitFormat htmlOutputFormat = new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS));

            // Stored outside the step because the pie chart step below reuses it; a null content
            // skips both the summary and the pie chart.
            final ContentData bloodsugarContent = results.getOrCreateContent(CardType2.STATISTICS_BLOODSUGAR);
            if (bloodsugarContent != null)
                addBloodsugarSummary(bloodsugarContent, dataSet.settings.get(CardType2.STATISTICS_BLOODSUGAR), results, htmlOutputFormat, stats2);

            //ketones
            ContentData content = results.getOrCreateContent(CardType2.STATISTICS_KETONES);
            if (content != null)
                addKetonesSummary(context, content, results, outputFormat, htmlOutputFormat, stats2);

            //insulin
            float latestWeight = -1f;
            // latestWeight stays at -1 as a "not yet loaded" mark unless the insulin card exists,
            // so the weight step loads it only when needed.
            content = results.getOrCreateContent(CardType2.STATISTICS_INSULIN);
            if (content != null)
            {
                //latest weight for the insulin per kg value
                latestWeight = DiaryProvider.Diary.getValue(context, stats2.lastTime);

                // latestWeight is passed on for the insulin-per-kilogram line of the summary.
                addInsulinSummary(context, content, dataSet.settings.get(CardType2.STATISTICS_INSULIN), results, outputFormat, stats2, latestWeight);

                //add the insulin chart
                if (stats2.hasReadings())
                {
                    // The pie chart is only added when there are readings; otherwise the insulin
                    // card keeps only its summary text.
                    content.addChart(0, R.id.card_content_chart,
                            StatisticsFragment.createChart(context, dataSet.settings.get(CardType2.STATISTICS_INSULIN), stats2),
                            R.dimen.statistics_insulin_pie_chart_height);
                    // The summary steps pass 2 to markUpdated and the chart steps pass 100.
                    results.markUpdated(CardType2.STATISTICS_INSULIN, 100);
                    // Every publish in this task passes a new CardResults built from the current
                    // results rather than the live object that later steps keep changing.
                    publishProgress(new CardResults(results));
                }
            }

            //weight summary
            content = results.getOrCreateContent(CardType2.STATISTICS_WEIGHT);
            if (content != null)
            {
                // Reuses the weight loaded for the insulin card when there is one; the -1 mark
                // means it still has to be loaded.
                if (latestWeight < 0)
                    latestWeight = DiaryProvider.Diary.getValue(context, stats2.lastTime);

                String summary = res.getString(R.string.statistics_weight_average) + ": " + outputFormat.formatWeightFloat(stats2.averageWeight);

                final int size = Settings.getUserBodySize(context);
                // BMI is only appended when a positive body size is set, so a size of 0 leaves out
                // both BMI parts.
                if (size > 0)
                {
                    final float bmiVal = ThresholdMath.calculateBmi(size, stats2.averageWeight);
                    summary += " (" + res.getString(R.string.bmi_with_label, bmiVal, res.getString(ThresholdMath.getBmiLabelResId(bmiVal))) + ")";
                }
                // A latest weight of 0 or less, including the -1 mark, leaves out the
                // last-measurement part.
                if (latestWeight > 0)
                {
                    summary += ", " + res.getString(R.string.statistics_weight_last_measurement, outputFormat.formatWeightFloat(latestWeight));
                    if (size > 0)
                    {
                        final float bmiVal = ThresholdMath.calculateBmi(size, latestWeight);
                        summary += " (" + res.getString(R.string.bmi_with_label, bmiVal, res.getString(ThresholdMath.getBmiLabelResId(bmiVal))) + ")";
                    }
                }

                content.addText(0, R.id.card_content_summary, summary);
                // The weight card has no chart, so it is marked fully updated in one step.
                results.markUpdatedFully(CardType2.STATISTICS_WEIGHT);
                publishProgress(new CardResults(results));
            }

            // Stops before the distribution query and the corrected averages calculation,
            // returning the cards filled so far.
            if (isCancelled())
                return results;

            //pie chart: bloodsugar distribution
            final DataProvider dataProvider = dataSet.statisticsHelper;
            if (bloodsugarContent != null)
            {
                // Without readings, the card shows the no-measurements text and its chart slot is
                // set to a null chart with height 0.
                if (stats2.readingCount > 0)
                {
                    // Its four limits split readings into five bands; bloodsugarCategories is
                    // indexed 0 to 4 in the same order as the five series entries and five colors
                    // below.
                    final BloodSugarClassifier ketoneRules = dataProvider.getKetoneRules();
                    final float[] bloodsugarCategories = BloodsugarDistribution.getPercentages(context, ketoneRules,
                            dataSet.dataSource.selection, dataSet.dataSource.selectionArgs);
                    final CategorySeries bloodsugarSeries = new CategorySeries("");
                    // Labels run from "< very low" through the three int ranges to "> very high".
                    // The range labels cast the limits to int, so a limit such as 70.6 is shown as
                    // 70.
                    bloodsugarSeries.add("< " + outputFormat.formatBloodsugarValue(ketoneRules.veryLowLimit), bloodsugarCategories[0]);
                    bloodsugarSeries.add(outputFormat.formatIntRange((int) ketoneRules.veryLowLimit, (int) ketoneRules.lowLimit), bloodsugarCategories[1]);
                    bloodsugarSeries.add(outputFormat.formatIntRange((int) ketoneRules.lowLimit, (int) ketoneRules.highLimit), bloodsugarCategories[2]);
                    bloodsugarSeries.add(outputFormat.formatIntRange((int) ketoneRules.highLimit, (int) ketoneRules.veryHighLimit), bloodsugarCategories[3]);
                    bloodsugarSeries.add("> " + outputFormat.formatBloodsugarValue(ketoneRules.veryHighLimit), bloodsugarCategories[4]);
                    final XYMultipleSeriesRenderer rendererBloodsugarPie = StatisticsFragment.createChartRenderer(context);
                    // The color attributes must stay in the same order as the series entries,
                    // because each color goes with the series entry at the same position.
                    StatisticsFragment.applySeriesColors(context, rendererBloodsugarPie, new
                            int[]{R.attr.colorTextVeryLow, R.attr.colorTextLow, R.attr.colorTextGood, R.attr.colorTextHigh, R.attr.colorTextVeryHigh});
                    DynamicLayoutFragment.applyLegendSettings(dataSet.settings.get(CardType2.STATISTICS_BLOODSUGAR), rendererBloodsugarPie);
                    bloodsugarContent.addChart(0, R.id.card_content_chart, new PieChart(bloodsugarSeries, rendererBloodsugarPie), R.dimen.statistics_bloodsugar_pie_chart_height);
                }
                else
                {
                    bloodsugarContent.addText(0, R.id.card_content_summary, res.getString(R.string.no_measurements));
                    // Replaces any earlier chart in the slot with no chart and a height of 0.
                    bloodsugarContent.addChart(0, R.id.card_content_chart, (AbstractChart) null, 0);
                }
                // Marked and published in both branches, so the card is always updated once
                // readings have been checked.
                results.markUpdated(CardType2.STATISTICS_BLOODSUGAR, 100);
                publishProgress(new CardResults(results));
            }

            //corrected bloodsugar
            if (isCancelled())
                return results;

            content = results.getOrCreateContent(CardType2.STATISTICS_CORRECTED_BLOODSUGAR);
            if (content != null)
            {
                // Stays true unless CorrectedAverages.calculate returns a result; a null result
                // leads to the no-measurements text below.
                boolean noData = true;
                CorrectedAverages avg = null;

                if (stats2.readingCount > 0)
                {
                    // A begin or end of 0 or less counts as unset and is filled from the first and
                    // last reading times. It is written back into the shared data source, so
                    // countDays in the summary sees the same range.
                    if (dataSet.dataSource.beginMillis <= 0)
                        dataSet.dataSource.beginMillis = stats2.firstTime;
                    if (dataSet.dataSource.endMillis <= 0)
                        dataSet.dataSource.endMillis = stats2.lastTime;
                    // The day part is turned into a first and last index in this table, and
                    // calculate takes those indexes as the slice range.
                    final TimeSlicing dailyGraph = dataProvider.getDoseTable();
                    // Receives this task and an AverageListener bound to this card's content and
                    // results, besides the time range and the data provider.
                    avg = CorrectedAverages.calculate(context,
                            dataSet.dataSource.beginMillis,
                            dataSet.dataSource.endMillis,
                            dailyGraph.indexOfPart(dataProvider, dataSet.dataSource.dayPart),
                            dailyGraph.lastIndexOfPart(dataProvider, dataSet.dataSource.dayPart),
                            this, new AverageListener(this, content, results), dataProvider);
                    if (avg != null)
                    {
                        noData = false;
                        // The summary is written before the chart, so the text can be published
                        // before the pie chart is ready.
                        addCorrectedBloodsugarSummary(avg, content,
                                dataSet.settings.get(CardType2.STATISTICS_CORRECTED_BLOODSUGAR),
                                dataSet, stats2, outputFormat, htmlOutputFormat);
                        addCorrectedBloodsugarChart(context, results, content,
                                dataSet.settings.get(CardType2.STATISTICS_CORRECTED_BLOODSUGAR), outputFormat, avg, dataProvider.getKetoneRules());
                    }
                }

                if (noData)
                {
                    // Covers both no readings and a null average result.
                    content.addText(0, R.id.card_content_summary, res.getString(R.string.no_measurements));
                    content.addChart(0, R.id.card_content_chart, (AbstractChart) null, 0);
                    results.markUpdated(CardType2.STATISTICS_CORRECTED_BLOODSUGAR, 100);
                    publishProgress(new CardResults(results));
                }
            }
        }

        return results;
    }

    /**
     * Builds the same five-band pie as the distribution chart, but with percentages from the
     * corrected averages; labels and colors must stay in the same order as the five percent
     * getters.
     */
    private void addCorrectedBloodsugarChart(@NonNull final Context context, @NonNull final CardResults results,
                                             @NonNull final ContentData content,
                                             final CardConfiguration configuration, @NonNull final ExtUnitFormat outputFormat,
                                             @NonNull final CorrectedAverages avg,
                                             @NonNull final BloodSugarClassifier ketoneRules)
    {
        //compose the pie chart
        final CategorySeries bloodsugarSeries = new CategorySeries("");
        bloodsugarSeries.add("< " + outputFormat.formatBloodsugarValue(ketoneRules.veryLowLimit), avg.getMuchTooLowPercent());
        bloodsugarSeries.add(outputFormat.formatIntRange((int) ketoneRules.veryLowLimit, (int) ketoneRules.lowLimit), avg.getTooLowPercent());
        bloodsugarSeries.add(outputFormat.formatIntRange((int) ketoneRules.lowLimit, (int) ketoneRules.highLimit), avg.getGoodPercent());
        bloodsugarSeries.add(outputFormat.formatIntRange((int) ketoneRules.highLimit, (int) ketoneRules.veryHighLimit), avg.getTooHighPercent());
        bloodsugarSeries.add("> " + outputFormat.formatBloodsugarValue(ketoneRules.veryHighLimit), avg.getMuchTooHighPercent());
        final XYMultipleSeriesRenderer rendererBloodsugarPie = StatisticsFragment.createChartRenderer(context);
        StatisticsFragment.applySeriesColors(context, rendererBloodsugarPie, new int[]{R.attr.colorTextVeryLow, R.attr.colorTextLow, R.attr.colorTextGood, R.attr.colorTextHigh, R.attr.colorTextVeryHigh});
        DynamicLayoutFragment.applyLegendSettings(configuration, rendererBloodsugarPie);
        content.addChart(0, R.id.card_content_chart, new PieChart(bloodsugarSeries, rendererBloodsugarPie), R.dimen.statistics_corrected_bloodsugar_pie_chart_height);
        // Marks the corrected card with 100 and publishes.
        results.markUpdated(CardType2.STATISTICS_CORRECTED_BLOODSUGAR, 100);
        publishProgress(new CardResults(results));
    }

    /**
     * Writes the corrected blood sugar text (sample count, count per day, mean with standard
     * deviation and, with enough readings, range and HbA1c). Even when the text is hidden, it
     * still attaches the statistics as custom data and publishes.
     */
    private void addCorrectedBloodsugarSummary(@NonNull final CorrectedAverages avg,
                                               @NonNull final ContentData content,
                                               @Nullable final CardConfiguration configuration,
                                               @NonNull final StatisticsCardAdapter dataSet,
                                               @NonNull final DiaryProvider.Diary.Statistics stats2,
                                               @NonNull final ExtUnitFormat outputFormat,
                                               @NonNull final ExtUnitFormat htmlOutputFormat)
    {
        // The context comes from the formatter; a null context skips the text but not the custom
        // data and the publish below.
        final Context context = outputFormat.getContext();
        // A missing configuration counts as showing the additional information; getBoolean is
        // called with true as its default.
        if (context != null && (configuration == null || configuration.getBoolean("showAdditionalInformation", true)))
        {
            final Resources res = context.getResources();

            final float mAv = avg.getAverage();
            final long count = avg.getTotalCount();

            //corrected bloodsugar: count, count/day, average with standard deviation, range, HbA1c
            final StringBuilder sb = new StringBuilder(512);
            // The per-day figure is count times the reading scale, so 40 samples with a scale of
            // 0.25 give 10.0 per day; the long count is cast to int only to pick the plural form.
            sb.append(res.getQuantityString(R.plurals.samples, (int)count, count)).append(" (").append(res.getString(R.string.count_per_day, count * stats2.getReadingScale())).append(")<br />");
            // Standard deviation is computed from the sample count, the sum and the sum of
            // squares, so no sample list is needed.
            final float stdDev = InsulinCurveCalculator.stdDeviation(avg.getSampleCount(), avg.getGlucoseSum(), avg.getGlucoseSquaredSum());
            sb.append(htmlOutputFormat.formatIntWithError(Math.round(mAv), stdDev));
            // Range and HbA1c depend on stats2.readingCount, not on the corrected sample count,
            // and need at least 3 readings.
            if (stats2.readingCount >= 3)
            {
                sb.append("<br />").append(res.getString(R.string.range)).append(": ").append(htmlOutputFormat.formatRangeMgdl(avg.getMinGlucose(), avg.getMaxGlucose()));
                sb.append("<br />").append(res.getString(R.string.statistics_bloodsugar_hba1c)).append(": ").append(outputFormat.formatHbA1cFromSettings(InsulinCurveCalculator.glucoseFactor(avg.getAverage())));
                // Fewer than 7 counted days in the data source range adds the inaccuracy note
                // after the HbA1c value.
                if (DiaryProvider.Diary.countDays(context, dataSet.dataSource.beginMillis, dataSet.dataSource.endMillis) < 7)
                    sb.append(" (").append(res.getString(R.string.inaccurate_because_of_discontinuous_measurements)).append(')');
            }

            content.addText(0, R.id.card_content_summary, Html.fromHtml(sb.toString()));
        }

        //publish results: show the custom data even before the average is loaded
        final CardResults results = dataSet.results;
        // Custom data is attached whatever the configuration is, so the card can render it before
        // the chart step.
        content.putCustomData(0, stats2);
        // Publishes from dataSet.results, the object the results copy in buildResults was built
        // from.
        results.markUpdated(CardType2.STATISTICS_CORRECTED_BLOODSUGAR, 2);
        publishProgress(new CardResults(results));
    }

    /**
     * Writes the blood sugar text summary. When the configuration hides additional information,
     * nothing is marked or published here, and the card is only updated later by the pie chart
     * step.
     */
    private void addBloodsugarSummary(@NonNull final ContentData content, @Nullable final CardConfiguration configuration,
                                      @NonNull final CardResults results, final ExtUnitFormat htmlOutputFormat,
                                      @NonNull final DiaryProvider.Diary.Statistics stats2)
    {
        // A null configuration counts as showing the additional information.
        if (configuration == null || configuration.getBoolean("showAdditionalInformation", true))
        {
            content.addText(0, R.id.card_content_summary, Html.fromHtml(stats2.describe(htmlOutputFormat)));
            //custom data: only update when summary has been updated
            content.putCustomData(0, stats2);
            //one content has been updated: interested tasks can update their views now
            results.markUpdated(CardType2.STATISTICS_BLOODSUGAR, 2);
            publishProgress(new CardResults(results));
        }
    }

    /**
     * Writes the ketone summary without checking the card configuration, so the ketones card is
     * always filled and marked fully updated.
     */
    private void addKetonesSummary(@NonNull Context context, @NonNull final ContentData content, @NonNull final CardResults results,
                                   @NonNull final ExtUnitFormat outputFormat, @NonNull final ExtUnitFormat htmlOutputFormat,
                                   @NonNull final DiaryProvider.Diary.Statistics stats2)
    {
        final Resources res = context.getResources();
        final StringBuilder sb = new StringBuilder(255);
        // The count and the per-day rate are always shown; the per-day figure comes from
        // getScaledKetoneCount(1).
        sb.append(res.getQuantityString(R.plurals.measurements, stats2.ketoneCount, stats2.ketoneCount)).append(" (").append(res.getString(R.string.count_per_day, stats2.getScaledKetoneCount(1))).append(')');
        // The average, prefixed by Ø, appears only when there are ketone readings; the range needs
        // at least 3, so 2 readings show the average but no range.
        if (stats2.ketoneCount > 0)
        {
            sb.append("<br />\u00D8 ").append(outputFormat.formatBloodsugarMgdl(stats2.avgKetones));
            if (stats2.ketoneCount >= 3)
                sb.append("<br /> ").append(res.getString(R.string.range)).append(": ").append(htmlOutputFormat.formatRangeMgdl(stats2.minKetones, stats2.maxKetones));
        }
        content.addText(0, R.id.card_content_summary, Html.fromHtml(sb.toString()));
        content.putCustomData(0, stats2);
        //one content has been updated: interested tasks can update their views now
        results.markUpdatedFully(CardType2.STATISTICS_KETONES);
        publishProgress(new CardResults(results));
    }

    /**
     * Writes the insulin text summary. Each of the three daily amounts is listed when it is
     * positive or its insulin type is configured, followed by the ratio line and the injections
     * per day; a configuration that hides additional information skips everything.
     */
    private void addInsulinSummary(@NonNull final Context context, @NonNull final ContentData content,
                                   @Nullable final CardConfiguration configuration, @NonNull final CardResults results,
                                   @NonNull final ExtUnitFormat outputFormat,
                                   @NonNull final DiaryProvider.Diary.Statistics stats2, final float latestWeight)
    {
        if (configuration == null || configuration.getBoolean("showAdditionalInformation", true))
        {
            final Resources res = context.getResources();
            final Settings settings = Settings.getInstance(context);
            // exerciseUnit is true when an insulin pump is used, and selects the pump-based
            // figures instead of the bolus-based ones in the lines below.
            final boolean exerciseUnit = settings.isUseInsulinPump();
            final float bb = exerciseUnit ? stats2.getBasalToPumpRatio() : stats2.getBasalToBolusRatio();
            final float total = exerciseUnit ? stats2.getScaledPumpInsulin(1) : stats2.getScaledBolus(1);
            final float corr = exerciseUnit ? stats2.getScaledPumpCorrection(1) : stats2.getScaledCorrection(1);
            final float basal = exerciseUnit ? stats2.getScaledBasalAmount(1) : stats2.getScaledBasalAmount(1);
            // Shown when the daily amount is positive or an insulin type is set (type >= 0). For
            // example, without a pump, a bolus of 0 and a bolus type of 1 still give "0 bolus".
            final boolean hasPumpInsulin = total > 0 || (exerciseUnit ? settings.getPumpInsulinType() >= 0 : settings.getBolusInsulinType() >= 0);
            final boolean hasCorrections = corr > 0 || ((exerciseUnit ? settings.isUseCorrectionInsulin() : settings.isUseCorrectionInsulin()) && (exerciseUnit ? settings.getPumpInsulinType() >= 0 : settings.getCorrectionInsulinType() >= 0));
            final boolean hasBasal = basal > 0 || (exerciseUnit ? settings.getPumpInsulinType() >= 0 : settings.getBasisInsulinType() >= 0);
            final StringBuilder sb = new StringBuilder(256);
            // Uses the latestWeight passed in by buildResults for the per-kilogram value.
            sb.append("<i>").append(res.getString(R.string.statistics_total_insulin_per_day_and_kg_weight)).append(":</i> ").append(outputFormat.formatInsulin(stats2.getInsulinPerWeight(latestWeight))).append("<br />");
            // When none of the three parts applies, the per-day line is left out entirely.
            if (hasPumpInsulin || hasCorrections || hasBasal)
            {
                sb.append("<i>").append(res.getString(R.string.per_day)).append(":</i> ");
                if (hasPumpInsulin)
                    sb.append(outputFormat.formatInsulin(total)).append(' ').append(res.getString(R.string.bolus));
                if (hasCorrections)
                {
                    // A comma is only written when a part was appended before, so a basal-only
                    // line starts without a separator.
                    if (hasPumpInsulin)
                        sb.append(", ");
                    sb.append(outputFormat.formatInsulin(corr)).append(' ').append(res.getString(R.string.correction));
                }
                if (hasBasal)
                {
                    if (hasPumpInsulin || hasCorrections)
                        sb.append(", ");
                    sb.append(outputFormat.formatInsulin(basal)).append(' ').append(res.getString(R.string.basis));
                    // The ratio line only appears when both bolus and basal are listed; a NaN
                    // ratio shows the not-available text, and other values use one decimal, such
                    // as 0.8.
                    if (hasPumpInsulin)
                        sb.append("<br /><i>").append(res.getString(R.string.statistics_basis_bolus_ratio)).append(":</i> ").append(Float.isNaN(bb) ? res.getString(R.string.not_available) : String.format("%1$.1f", bb)).append("<br />");
                }
                sb.append("<br />");
            }
            // Injections per day use one decimal through String.format, which formats with the
            // default locale.
            sb.append("<i>").append(res.getString(R.string.statistics_injections_per_day)).append(":</i> ").append(String.format("%1$.1f", stats2.getScaledInsulinEntries(1)));
            content.addText(0, R.id.card_content_summary, Html.fromHtml(sb.toString()));
            content.putCustomData(0, stats2);
            //one content has been updated: interested tasks can update their views now
            results.markUpdated(CardType2.STATISTICS_INSULIN, 2);
            publishProgress(new CardResults(results));
        }
    }
}
