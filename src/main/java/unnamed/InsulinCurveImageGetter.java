/*
 * Renders an insulin's activity profile as a chart bitmap so HTML text can show it as an inline
 * image. getDrawable turns a source string into an insulin ID, loads that insulin, and returns a
 * cached drawable or renders a new one. Rendering simulates a dose of that insulin at the current
 * time and puts its impacts into the shared event map. ChartFragment.buildTimeline then fills two
 * time series, and the axes, labels and optional fill between curves are sized from those series
 * before the chart is drawn into a bitmap. The value and event maps belong to the instance and are
 * cleared and refilled on every render, so renders on one instance must not overlap.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.FillBetweenLine;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Html.fromHtml calls getDrawable for each img tag, and a null result leaves that image
 * unresolved.
 */
public class InsulinCurveImageGetter implements Html.ImageGetter {

    @NonNull
    private final Context context;
    @NonNull
    private final DataProvider settings;
    @ColorInt
    private final int textColor;

    /** The cache of already rendered chart bitmaps; new ones are only created if needed. */
    @NonNull
    private final HashMap<Insulin, Drawable> drawableCache = new HashMap<>(14);
    /**
     * Time-keyed values handed to buildTimeline; cleared at the start of every render rather than
     * allocated per call.
     */
    @NonNull
    final Long2IntAVLTreeMap valueMap = new Long2IntAVLTreeMap();
    /**
     * Maps a time in milliseconds to the impacts at that time; each render seeds it with a single
     * entry at the current time.
     */
    @NonNull
    final Long2ReferenceAVLTreeMap<List<ActivityImpact>> eventMap = new Long2ReferenceAVLTreeMap<>();

    /**
     * The DataProvider is built once here and reused for every chart this getter renders.
     */
    public InsulinCurveImageGetter(@NonNull Context context, @ColorInt int textColor) {
        this.context = context;
        this.settings = new DataProvider(context);
        this.textColor = textColor;
    }

    /**
     * @param source "insulinCurve:[insulinId]", where [insulinId] is the long ID of the insulin.
     * @return The Drawable, or <code>null</code> if the source did not conform to the expectations.
     */
    @Override
    @Nullable
    public Drawable getDrawable(@Nullable final String source) {
        // The prefix is 13 characters long, so substring(13) yields just the ID: "insulinCurve:42"
        // gives 42.
        if (!TextUtils.isEmpty(source) && source.startsWith("insulinCurve:")) {
            // A non-numeric ID parses to -1, and the check below rejects it together with any
            // negative ID.
            final long insulinId = NumberParser.parseLong(source.substring(13), -1L);
            if (insulinId >= 0) {
                final Insulin insulin = Insulin.loadById(context, insulinId);
                if (insulin != null) {
                    // The lookup uses Insulin's equals and hashCode, which decide whether two
                    // loads of the same ID share one cached bitmap.
                    Drawable drawable = drawableCache.get(insulin);
                    if (drawable == null) {
                        drawable = InsulinCurveImageGetter.renderInsulinChart(insulin, context, textColor, settings, valueMap, eventMap);
                        drawableCache.put(insulin, drawable);
                    }
                    return drawable;
                }
            }
        }
        // return null if we could not determine the insulin
        return null;
    }

    /**
     * Static, so every piece of state it uses arrives through the parameters, including the two
     * maps that it clears and refills.
     */
    @NonNull
    private static Drawable renderInsulinChart(@NonNull Insulin insulin, @NonNull Context context, @ColorInt int textColor, @NonNull DataProvider settings, @NonNull Long2IntAVLTreeMap valueMap, @NonNull Long2ReferenceAVLTreeMap<List<ActivityImpact>> eventMap) {
        // set up the bitmap and the canvas to draw upon
        final Resources res = context.getResources();
        final int width = res.getDimensionPixelSize(R.dimen.insulin_activity_profile_chart_width);
        final int height = res.getDimensionPixelSize(R.dimen.insulin_activity_profile_chart_height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Dummy tracking so we can plug in the chart data collector
        final ActionKind action = insulin.isLongActing() ? ActionKind.BASIS_INSULIN : ActionKind.BOLUS_INSULIN;
        // This single timestamp anchors the simulated dose, the chart window and the X axis, so
        // all of them line up.
        final long now = System.currentTimeMillis();

        DiaryProvider.Diary.getLatestValue(context, now, 70F);

        // Plot insulin activity in the background
        int seriesId;
        // Premixed is tested first, so an insulin that is both premixed and long-acting gets 48,
        // not 32.
        if (insulin.isPremixed()) {
            seriesId = 48;
        } else {
            if (insulin.isLongActing()) {
                seriesId = 32;
            } else {
                seriesId = 16;
            }
        }

        final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        final XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        // How long will this insulin be in effect?
        final long validInHours = insulin.getDuration() * DateUtils.MINUTE_IN_MILLIS;

        // Prepare the chart rendering series: 30 minutes before now and the duration
        // of the insulin plus one hour after now in our X range.
        final ChartBuilder builder = new ChartBuilder(context, seriesId, now + validInHours + DateUtils.HOUR_IN_MILLIS, now - 1800000L, now + validInHours + DateUtils.HOUR_IN_MILLIS);
        builder.applyTo(renderer, dataset, seriesId);
        final TimeChart chart = new TimeChart(dataset, renderer);

        // SetUp the shared impact hash maps
        final DiaryEntry entryToTrack = DiaryEntry.createInsulinEntry(new Date(now), action, insulin.getId(), 100F);

        // Moves the collection window to start 6 minutes before now, which is later than the
        // 30-minute lead given to the builder.
        builder.setWindowStart(now - 360000L);
        valueMap.clear();
        eventMap.clear();
        eventMap.put(now, ActivityImpact.impactsOf(context, entryToTrack, settings));

        // Collect the insulin curves into the chart series
        final XYSeries r = builder.series.get(16);
        // Either series may be missing; the span calculation below then uses whichever one exists.
        final XYSeries s = builder.series.get(32);
        ChartFragment.buildTimeline(context, settings, null, null, null, (TimeSeries)r, (TimeSeries)s, null, null, null, null, builder.getWindowStart(), builder.getWindowEnd(), valueMap, eventMap, insulin.isPremixed() ? 7 : 3, null, null);

        // Finally set some adhoc renderer configuration parameters
        renderer.setGridColor(textColor);
        renderer.setAxesColor(textColor);
        renderer.setXLabelsColor(textColor);
        renderer.setLabelsTextSize(res.getDimensionPixelSize(R.dimen.chart_labels_text_size));
        renderer.setTextTypeface(TypefaceCache.getTypeface(context, 2));
        renderer.setShowCustomTextGrid(true);

        final int[] margin = {0, 0, res.getDimensionPixelSize(R.dimen.default_padding), 0};
        renderer.setMargins(margin);
        renderer.setXAxisMin(now);

        // Determine the time span we want to display
        double lastTimeValue;
        double maxInsulin;
        if (r == null) {
            lastTimeValue = s.getMaxX();
            maxInsulin = s.getMaxY();
        } else if (s == null) {
            lastTimeValue = r.getMaxX();
            maxInsulin = r.getMaxY();
        } else {
            lastTimeValue = Math.max(r.getMaxX(), s.getMaxX());
            maxInsulin = Math.max(r.getMaxY(), s.getMaxY());
        }
        // Converts the curve's end into hours after now: a curve ending 5.5 hours after now gives
        // 5.5.
        final float hours = (float)((lastTimeValue - now) / 3600000);

        final int steps;

        // Display at least 8 hours. Longer durations are rounded to multiples of 24 hours.
        if (hours <= 8F) {
            steps = 8;
        } else {
            // Rounds up to whole days while allowing 2 hours of slack: 20 h gives ceil(18/24)=1,
            // so 24 steps; 26 h also gives 24; 27 h gives ceil(25/24)=2, so 48.
            steps = 24 * (int) Math.ceil((hours - 2F) / 24F);
        }

        // HOUR_IN_MILLIS is a long, so the multiplication runs in long arithmetic and can't
        // overflow int.
        long lastTimeStep = now + steps * DateUtils.HOUR_IN_MILLIS;
        renderer.setShowAnnotations(false);

        if (insulin.isPremixed()) {
            // remove the fill of the second curve; the area between both curves is filled instead
            final XYSeriesRenderer rendererR = builder.renderers.get(32);
            // Only the slow curve's own fill is cleared; the area between the two curves is shaded
            // instead.
            if (rendererR != null)
                rendererR.clearFillOutsideLine();

            final TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.colorInsulinSlowTranslucent});
            // Falls back to dark gray when the theme doesn't define the attribute.
            final int fillColor = a.getColor(0, Color.DKGRAY);
            a.recycle();

            final FillBetweenLine fill = new FillBetweenLine(16, 32, 6.048E08);
            fill.setSolidColor(fillColor, Color.WHITE);
            renderer.setFillBetweenLine(fill);
        }

        renderer.setXAxisMax(lastTimeStep);
        renderer.setYAxisMin(0.0D);
        // The Y axis starts at zero and adds 10% headroom above the highest point of either curve.
        renderer.setYAxisMax(maxInsulin * 1.1f);

        renderer.setShowLegend(false);
        // Zero automatic labels, so only the custom hour labels added below are shown.
        renderer.setXLabels(0);
        renderer.setYLabels(0);

        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setYLabelsAlign(Paint.Align.LEFT);

        // Aims for four labels: 8 steps gives a step of 2 (0, 2, 4, 6 h), 24 gives 6 and 48 gives
        // 12; the loop never labels the last hour.
        final int labelStep = Math.max(1, steps >> 2);
        for (int h = 0; h < steps; h += labelStep) {
            final long labelAt = now + h * DateUtils.HOUR_IN_MILLIS;
            // h picks the plural form and also fills in the number.
            renderer.addXTextLabel(labelAt, res.getQuantityString(R.plurals.hours_short, h, h));
        }

        final Paint paint = new Paint();
        chart.draw(new Canvas(bitmap), 0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

        final Drawable drawable = new BitmapDrawable(res, bitmap);
        // TextView lays out an ImageGetter drawable using its bounds, so without this call the
        // image would have zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
