/*
 * Builds the chart content for one diagram: createSeries and createRenderers turn an int mask of
 * CF_* bits into two SparseArrays keyed by those same bits, and applyTo copies both into an
 * achartengine dataset and multi-series renderer, adding a gradient fill between the prognosis
 * range bounds when both are flagged. The constructors all funnel into the last one, which fixes
 * the time window; the shift methods later move only its start. Requests for the latest time,
 * refreshes, cancels and finished tasks are forwarded to a host held weakly, and each forwarding
 * method quietly does nothing once that host has been collected.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.SparseArray;

import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.free.R;

import java.lang.ref.WeakReference;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.FillBetweenLine;
import org.achartengine.renderer.FillOutsideLine;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Holds the series and series renderers of a chart together with its time window, and
 * forwards requests to an optional host.
 */
public class ChartBuilder {

	// Use these to style annotations uniformly
	public static final BasicStroke DASHED_STROKE = new BasicStroke(Paint.Cap.BUTT, Paint.Join.MITER, 0f, new float[] {3f, 6f}, 0f);

	/**
	 * Weak so the builder never keeps its host alive; every user calls get() once into a local and
	 * checks it for null before use.
	 */
	@NonNull private final WeakReference<TaskCallback> host;
	/**
	 * Keyed by the CF_* bit that created each series, so a key also finds the matching renderer in
	 * renderers.
	 */
	@NonNull public final SparseArray<XYSeries> series;
	@NonNull public final SparseArray<XYSeriesRenderer> renderers;
	@NonNull public final Context context;

	/**
	 * Mutable, unlike firstTime, because shiftBackOneDay, resetToNow and setWindowStart rewrite
	 * it; windowEnd is written only by the constructor.
	 */
	private long windowStart;
	public final long firstTime;
	private long windowEnd;
	/**
	 * Set to true by the constructor, resetToNow and setWindowStart; only shiftBackOneDay clears
	 * it.
	 */
	private boolean followLatest;
	private final int flags;

	/**
	 * With no host, getLatestTime later returns Long.MAX_VALUE, so isStartBeforeLatest is true for
	 * any window start.
	 */
	public ChartBuilder(@NonNull final Context androidContext, final int mode) {
		this(androidContext, mode, null);
	}

	public ChartBuilder(@NonNull Context androidContext, int mode, long windowStartTime, long firstTime, long windowEndTime) {
		// Series are built from mode here and renderers from the same mode in the delegate, so
		// both arrays carry the keys that mode selects.
		this(androidContext, mode, null, windowStartTime, firstTime, windowEndTime, createSeries(androidContext, mode));
	}

	public ChartBuilder(@NonNull final Context androidContext, final int mode, @Nullable final TaskCallback host) {
		this(androidContext, mode, host, createSeries(androidContext, mode));
	}

	public ChartBuilder(@NonNull final Context androidContext, final int mode, @Nullable final TaskCallback host,
	                    @NonNull final SparseArray<XYSeries> reuseSeries) {
		// The end of -1 is never after the start, so the final constructor replaces it: a start of
		// 10:00 gives an end of 16:00, that is start + 21,600,000 ms.
		this(androidContext, host, System.currentTimeMillis(), -1L, -1L, createRenderers(androidContext, mode, reuseSeries), reuseSeries);
	}

	public ChartBuilder(@NonNull final Context androidContext, final int mode, @Nullable final TaskCallback host,
	                    final long windowStartTime, final long firstTime, final long windowEndTime,
	                    @NonNull final SparseArray<XYSeries> reuseSeries) {
		this(androidContext, host, windowStartTime, firstTime, windowEndTime, createRenderers(androidContext, mode, reuseSeries), reuseSeries);
	}

	public ChartBuilder(@NonNull final Context androidContext, @Nullable final TaskCallback host, final long windowStartTime, final long firstTime, final long windowEndTime,
	                    @NonNull final SparseArray<XYSeriesRenderer> renderers,
	                    @NonNull final SparseArray<XYSeries> series) {
		// Passes a flags value of 0 into the stored field.
		this(androidContext, host, windowStartTime, firstTime, windowEndTime, renderers, series, 0);
	}

	public ChartBuilder(@NonNull final Context androidContext, @Nullable final TaskCallback callback,
	                    final long windowStartTime, final long firstTime, final long windowEndTime,
	                    @NonNull final SparseArray<XYSeriesRenderer> renderers,
	                    @NonNull final SparseArray<XYSeries> series, final int flags) {
		context = androidContext;
		// Wrapping a null callback is allowed; get() then returns null and every forwarding method
		// becomes a no-op.
		host = new WeakReference<>(callback);
		windowStart = windowStartTime;
		this.firstTime = firstTime;
		// Without a usable end, the window spans six hours from the start
		windowEnd = windowEndTime <= windowStartTime ? windowStartTime + 6 * DateUtils.HOUR_IN_MILLIS : windowEndTime;
		this.renderers = renderers;
		this.series = series;
		followLatest = true;
		this.flags = flags;
	}

	/**
	 * Falls back to Long.MAX_VALUE when the host is gone, so comparisons against the latest time
	 * treat every timestamp as not later.
	 */
	public long getLatestTime() {
		TaskCallback callback = host.get();
		return callback == null ? Long.MAX_VALUE : callback.getTimestamp();
	}

	public void requestRefresh() {
		TaskCallback callback = host.get();
		// Asks the host to reload; without a live host the request is dropped silently.
		if(callback != null) callback.onDataChanged();
	}

	public void notifyHost() {
		TaskCallback callback = host.get();
		// Forwards as onCancel on the host, not as a data change.
		if(callback != null) callback.onCancel();
	}

	/**
	 * Nothing is executed here; the task and flag are only passed on to the host's onTaskFinished
	 * when the host still exists.
	 */
	public void executeTask(AsyncTask<?, ?, ?> received, boolean behaviour) {
		TaskCallback callback = host.get();
		if(callback != null) callback.onTaskFinished(received, behaviour);
	}

	/**
	 * Checks whether the window start lies at or before the host's latest time.
	 *
	 * @return {@code true} if the window start is not after the latest time, {@code false} otherwise
	 */
	public boolean isStartBeforeLatest() {
		// Example: with a host timestamp of 12:00, a start of 11:00 or 12:00 gives true and 12:01
		// gives false; with no host the result is always true.
		return windowStart <= getLatestTime();
	}

	public long getWindowStart() {
		return windowStart;
	}

	public long getWindowEnd() {
		return windowEnd;
	}

	/**
	 * Move back one day into the past.
	 *
	 * @return reference to this instance for chaining
	 */
	public @NonNull ChartBuilder shiftBackOneDay() {
		// Subtracts 86,400,000 ms from the start only; windowEnd keeps its constructor value, so
		// getWindowEnd does not move with it.
		windowStart -= DateUtils.DAY_IN_MILLIS;
		followLatest = false;
		return this;
	}

	/**
	 * Move the window start to now.
	 *
	 * @return reference to this instance for chaining
	 */
	public @NonNull ChartBuilder resetToNow() {
		// Reads the clock itself, so two calls give different starts; windowEnd again stays as it
		// was.
		windowStart = System.currentTimeMillis();
		followLatest = true;
		return this;
	}

	/**
	 * Set window start to desired value.
	 *
	 * @return reference to this instance for chaining
	 */
	public @NonNull ChartBuilder setWindowStart(long time) {
		this.windowStart = time;
		followLatest = true;
		return this;
	}

	/**
	 * Fills the dataset with this builder's series and the renderer with its series renderers.
	 *
	 * <p>
	 *     <dl>
	 *         <dt>The dataset and renderer will have their state changed permanently</dt>
	 *         <dd>All existing series will be overwritten, as well as existing per-series
	 *         renderers. Take this into account if you use the same objects for multiple diagrams.</dd>
	 *     </dl>
	 * </p>
	 *
	 * @param defaultRenderer that will be changed
	 * @param dataset that will be changed
	 * @param flags that select additional styling, such as the fill between the prognosis range bounds
	 */
	public void applyTo(@NonNull final XYMultipleSeriesRenderer defaultRenderer,
	                    @NonNull final XYMultipleSeriesDataset dataset,
	                    final int flags) {
		// The flags parameter, not the stored flags field, decides whether the range fill is added
		// below.
		int i = 0, s = series.size();
		// Clearing first keeps series from an earlier call out of a reused dataset.
		dataset.clear();
		// SparseArray walks its keys in ascending order, so series go in flag-bit order, the same
		// order the renderer loop below uses.
		for(; i < s; i++)
			dataset.addSeries(series.valueAt(i), series.keyAt(i));
		// Drops per-series renderers left from an earlier call before the current ones are
		// appended.
		defaultRenderer.removeAllRenderers();
		for(i = 0, s = renderers.size(); i < s; i++) {
			defaultRenderer.addSeriesRenderer(renderers.valueAt(i));
		}
		// Runs after the renderers are in place; with only one of the two range bits set it adds
		// nothing.
		applyFillBetween(context, defaultRenderer, flags);
	}

	@NonNull
	public static SparseArray<XYSeries> createSeries(@NonNull final Context c, final int flags) {
		Resources r = c.getResources();
		// The capacity is only an initial size; the array grows if more flags are set.
		SparseArray<XYSeries> series = new SparseArray<>(5);
		// Each test masks a single bit, so a mode such as 17 (1 | 16) yields exactly two series,
		// under keys 1 and 16.
		if((flags & CF_BLOODSUGAR_TRANSPARENT) == CF_BLOODSUGAR_TRANSPARENT) {
			series.put(CF_BLOODSUGAR_TRANSPARENT, new TimeSeries(r.getString(R.string.measurement), 1));
		}
		if((flags & CF_BLOODSUGAR_TRANSPARENT_ALTERNATE) == CF_BLOODSUGAR_TRANSPARENT_ALTERNATE) {
			series.put(CF_BLOODSUGAR_TRANSPARENT_ALTERNATE, new TimeSeries(r.getString(DayPart.MORNING.getTitleRes()), 1));
		}
		if((flags & CF_BLOODSUGAR_TRANSPARENT_ALTERNATE2) == CF_BLOODSUGAR_TRANSPARENT_ALTERNATE2) {
			series.put(CF_BLOODSUGAR_TRANSPARENT_ALTERNATE2, new TimeSeries(r.getString(DayPart.NOON.getTitleRes()), 1));
		}
		if((flags & CF_BLOODSUGAR_TRANSPARENT_ALTERNATE3) == CF_BLOODSUGAR_TRANSPARENT_ALTERNATE3) {
			series.put(CF_BLOODSUGAR_TRANSPARENT_ALTERNATE3, new TimeSeries(r.getString(DayPart.EVENING.getTitleRes()), 1));
		}
		if((flags & CF_BLOODSUGAR_TRANSPARENT_ALTERNATE4) == CF_BLOODSUGAR_TRANSPARENT_ALTERNATE4) {
			series.put(CF_BLOODSUGAR_TRANSPARENT_ALTERNATE4, new TimeSeries(r.getString(DayPart.NIGHT.getTitleRes()), 1));
		}
		if((flags & CF_BLOODSUGAR_TRANSPARENT_INTERPOLATED) == CF_BLOODSUGAR_TRANSPARENT_INTERPOLATED) {
			series.put(CF_BLOODSUGAR_TRANSPARENT_INTERPOLATED, new TimeSeries(r.getString(R.string.prognosis_interpolated), 1));
		}
		// Both range bounds get the same prognosis range title; createRenderers hides the legend
		// entry only for the lower bound.
		if((flags & CF_BLOODSUGAR_ERROR_MIN) == CF_BLOODSUGAR_ERROR_MIN) {
			series.put(CF_BLOODSUGAR_ERROR_MIN, new TimeSeries(r.getString(R.string.prognosis_range), 1));
		}
		if((flags & CF_BLOODSUGAR_ERROR_MAX) == CF_BLOODSUGAR_ERROR_MAX) {
			series.put(CF_BLOODSUGAR_ERROR_MAX, new TimeSeries(r.getString(R.string.prognosis_range), 1));
		}
		if((flags & CF_BOLUS) == CF_BOLUS) {
			series.put(CF_BOLUS, new TimeSeries(r.getString(R.string.bolus), 1));
		}
		if((flags & CF_BASAL) == CF_BASAL) {
			series.put(CF_BASAL, new TimeSeries(r.getString(R.string.basis), 1));
		}
		if((flags & CF_CHO) == CF_CHO) {
			series.put(CF_CHO, new TimeSeries(r.getString(R.string.carbohydrates), 1));
		}
		if((flags & CF_BE) == CF_BE) {
			series.put(CF_BE, new TimeSeries(r.getString(R.string.sports), 1));
		}
		// CF_BI has the same value as CF_PROTEIN, so this series shares key 256 with the
		// protein-coloured renderer that createRenderers builds for that bit.
		if((flags & CF_BI) == CF_BI) {
			series.put(CF_BI, new TimeSeries(r.getString(R.string.pref_title_insulin_factors), 1));
		}
		if((flags & CF_BASAL_RATE) == CF_BASAL_RATE) {
			series.put(CF_BASAL_RATE, new TimeSeries(r.getString(R.string.title_basis_rate), 1));
		}
		return series;
	}

	@NonNull
	public static SparseArray<XYSeriesRenderer> createRenderers(@NonNull final Context androidContext, final int flags, SparseArray<XYSeries> series) {
		// The order of this attribute list fixes the indices 0 to 15 read below; inserting or
		// removing an attribute shifts every later index.
		TypedArray a = androidContext.obtainStyledAttributes(new int[]{
				R.attr.colorBloodsugarLine,
				R.attr.colorBloodsugarLineAlternate,
				R.attr.colorBloodsugarLineAlternate2,
				R.attr.colorBloodsugarLineAlternate3,
				R.attr.colorCarbohydratesTranslucent,
				R.attr.colorCarbohydratesText,
				R.attr.colorInsulinFast,
				R.attr.colorInsulinFastTranslucent,
				R.attr.colorInsulinSlow,
				R.attr.colorInsulinSlowTranslucent,
				R.attr.colorSportsText,
				R.attr.colorSportsTranslucent,
				R.attr.colorProteinText,
				R.attr.colorProteinTranslucent,
				R.attr.colorFiberText,
				R.attr.colorFiberTranslucent,
		});
		// Each read falls back to dark grey when the current theme does not define the attribute.
		final int bloodsugarLine = a.getColor(0, Color.DKGRAY);
		final int bloodsugarLineAlternate = a.getColor(1, Color.DKGRAY);
		final int bloodsugarLineAlternate2 = a.getColor(2, Color.DKGRAY);
		final int bloodsugarLineAlternate3 = a.getColor(3, Color.DKGRAY);
		final int colorCarbohydratesTranslucent = a.getColor(4, Color.DKGRAY);
		final int colorCarbohydratesText = a.getColor(5, Color.DKGRAY);
		final int colorInsulinFast = a.getColor(6, Color.DKGRAY);
		final int colorInsulinFastTranslucent = a.getColor(7, Color.DKGRAY);
		final int colorInsulinSlow = a.getColor(8, Color.DKGRAY);
		final int colorInsulinSlowTranslucent = a.getColor(9, Color.DKGRAY);
		final int colorSportsText = a.getColor(10, Color.DKGRAY);
		final int colorSportsTranslucent = a.getColor(11, Color.DKGRAY);
		final int proteinTextColor = a.getColor(12, Color.DKGRAY);
		final int proteinTranslucentColor = a.getColor(13, Color.DKGRAY);
		final int fiberTextColor = a.getColor(14, Color.DKGRAY);
		final int fiberTranslucentColor = a.getColor(15, Color.DKGRAY);
		// Must follow the last getColor call, since a recycled TypedArray may not be read again.
		a.recycle();
		// A pixel size shared by value labels and annotations of every renderer built below.
		final int textSize = androidContext.getResources().getDimensionPixelSize(R.dimen.chart_annotations_text_size);

		XYSeriesRenderer renderer;
		SparseArray<XYSeriesRenderer> renderers = new SparseArray<>(7);

		// Measured values are drawn as filled circles on a dashed line, with each value printed
		// next to its point through UnitNumberFormat.
		if((flags & CF_BLOODSUGAR_TRANSPARENT) == CF_BLOODSUGAR_TRANSPARENT) {
			renderer = new XYSeriesRenderer();
			renderer.setPointStyle(PointStyle.CIRCLE);
			renderer.setFillPoints(true);
			renderer.setStroke(DASHED_STROKE);
			renderer.setColor(bloodsugarLine);
			renderer.setDisplayChartValues(true);
			renderer.setChartValuesTextSize(textSize);
			renderer.setChartValuesSpacing(8f);
			renderer.setAnnotationsColor(bloodsugarLine);
			renderer.setAnnotationsTextAlign(Paint.Align.LEFT);
			renderer.setAnnotationsTextSize(textSize);
			renderer.setChartValuesFormat(new UnitNumberFormat(androidContext));
			renderers.put(CF_BLOODSUGAR_TRANSPARENT, renderer);
		}
		// The day-part renderers take the theme colour one step below their flag's number:
		// ALTERNATE uses the base line colour, ALTERNATE2 the first alternate, and so on up to
		// ALTERNATE4.
		if((flags & CF_BLOODSUGAR_TRANSPARENT_ALTERNATE) == CF_BLOODSUGAR_TRANSPARENT_ALTERNATE) {
			renderer = new XYSeriesRenderer();
			renderer.setColor(bloodsugarLine);
			renderer.setLineWidth(2f);
			renderers.put(CF_BLOODSUGAR_TRANSPARENT_ALTERNATE, renderer);
		}
		if((flags & CF_BLOODSUGAR_TRANSPARENT_ALTERNATE2) == CF_BLOODSUGAR_TRANSPARENT_ALTERNATE2) {
			renderer = new XYSeriesRenderer();
			renderer.setColor(bloodsugarLineAlternate);
			renderer.setLineWidth(2f);
			renderers.put(CF_BLOODSUGAR_TRANSPARENT_ALTERNATE2, renderer);
		}
		if((flags & CF_BLOODSUGAR_TRANSPARENT_ALTERNATE3) == CF_BLOODSUGAR_TRANSPARENT_ALTERNATE3) {
			renderer = new XYSeriesRenderer();
			renderer.setColor(bloodsugarLineAlternate2);
			renderer.setLineWidth(2f);
			renderers.put(CF_BLOODSUGAR_TRANSPARENT_ALTERNATE3, renderer);
		}
		if((flags & CF_BLOODSUGAR_TRANSPARENT_ALTERNATE4) == CF_BLOODSUGAR_TRANSPARENT_ALTERNATE4) {
			renderer = new XYSeriesRenderer();
			renderer.setColor(bloodsugarLineAlternate3);
			renderer.setLineWidth(2f);
			renderers.put(CF_BLOODSUGAR_TRANSPARENT_ALTERNATE4, renderer);
		}
		// Bolus is drawn as a line with its area below filled in the translucent fast-insulin
		// colour; the same pattern repeats for basal, carbohydrates, sports, protein and fiber
		// with their own colour pairs.
		if((flags & CF_BOLUS) == CF_BOLUS) {
			FillOutsideLine foLine = new FillOutsideLine(FillOutsideLine.Type.BELOW);
			foLine.setColor(colorInsulinFastTranslucent);
			renderer = new XYSeriesRenderer();
			renderer.setColor(colorInsulinFast);
			renderer.addFillOutsideLine(foLine);
			renderer.setAnnotationsColor(colorInsulinFast);
			// Centred annotations, while basal below uses left alignment.
			renderer.setAnnotationsTextAlign(Paint.Align.CENTER);
			renderer.setAnnotationsTextSize(textSize);
			renderers.put(CF_BOLUS, renderer);
		}
		if((flags & CF_BASAL) == CF_BASAL) {
			FillOutsideLine foLine = new FillOutsideLine(FillOutsideLine.Type.BELOW);
			foLine.setColor(colorInsulinSlowTranslucent);
			renderer = new XYSeriesRenderer();
			renderer.setColor(colorInsulinSlow);
			renderer.addFillOutsideLine(foLine);
			renderer.setAnnotationsColor(colorInsulinSlow);
			renderer.setAnnotationsTextAlign(Paint.Align.LEFT);
			renderer.setAnnotationsTextSize(textSize);
			renderers.put(CF_BASAL, renderer);
		}
		if((flags & CF_CHO) == CF_CHO) {
			FillOutsideLine foLine = new FillOutsideLine(FillOutsideLine.Type.BELOW);
			foLine.setColor(colorCarbohydratesTranslucent);
			renderer = new XYSeriesRenderer();
			renderer.setColor(colorCarbohydratesText);
			renderer.addFillOutsideLine(foLine);
			renderer.setAnnotationsColor(colorCarbohydratesText);
			renderer.setAnnotationsTextAlign(Paint.Align.CENTER);
			renderer.setAnnotationsTextSize(textSize);
			renderers.put(CF_CHO, renderer);
		}
		if((flags & CF_BE) == CF_BE) {
			FillOutsideLine foLine = new FillOutsideLine(FillOutsideLine.Type.BELOW);
			foLine.setColor(colorSportsTranslucent);
			renderer = new XYSeriesRenderer();
			renderer.setColor(colorSportsText);
			renderer.addFillOutsideLine(foLine);
			renderer.setAnnotationsColor(colorSportsText);
			renderer.setAnnotationsTextAlign(Paint.Align.CENTER);
			renderer.setAnnotationsTextSize(textSize);
			renderers.put(CF_BE, renderer);
		}
		// Bit 8 is also CF_BI and bit 9 CF_BASAL_RATE, so a mode holding either of those gets
		// these protein or fiber renderers under the same keys.
		if((flags & CF_PROTEIN) == CF_PROTEIN) {
			FillOutsideLine foLine = new FillOutsideLine(FillOutsideLine.Type.BELOW);
			foLine.setColor(proteinTranslucentColor);
			renderer = new XYSeriesRenderer();
			renderer.setColor(proteinTextColor);
			renderer.addFillOutsideLine(foLine);
			renderer.setAnnotationsColor(proteinTextColor);
			renderer.setAnnotationsTextAlign(Paint.Align.CENTER);
			renderer.setAnnotationsTextSize(textSize);
			renderers.put(CF_PROTEIN, renderer);
		}
		if((flags & CF_FIBER) == CF_FIBER) {
			FillOutsideLine foLine = new FillOutsideLine(FillOutsideLine.Type.BELOW);
			foLine.setColor(fiberTranslucentColor);
			renderer = new XYSeriesRenderer();
			renderer.setColor(fiberTextColor);
			renderer.addFillOutsideLine(foLine);
			renderer.setAnnotationsColor(fiberTextColor);
			renderer.setAnnotationsTextAlign(Paint.Align.CENTER);
			renderer.setAnnotationsTextSize(textSize);
			renderers.put(CF_FIBER, renderer);
		}
		// A thinner solid line in the base blood sugar colour, with no point style set.
		if((flags & CF_BLOODSUGAR_TRANSPARENT_INTERPOLATED) == CF_BLOODSUGAR_TRANSPARENT_INTERPOLATED) {
			renderer = new XYSeriesRenderer();
			renderer.setColor(bloodsugarLine);
			renderer.setLineWidth(1.5f);
			renderer.setChartValuesTextSize(textSize);
			renderer.setAnnotationsColor(bloodsugarLine);
			renderer.setAnnotationsTextAlign(Paint.Align.LEFT);
			renderer.setAnnotationsTextSize(textSize);
			renderers.put(CF_BLOODSUGAR_TRANSPARENT_INTERPOLATED, renderer);
		}
		// Computed once and shared by both range bound renderers so the two bounds look alike.
		int limitLineTranslucent = BaseUtils.scaleColorAlpha(bloodsugarLine, 0.5f);
		if((flags & CF_BLOODSUGAR_ERROR_MIN) == CF_BLOODSUGAR_ERROR_MIN) {
			renderer = new XYSeriesRenderer();
			renderer.setColor(limitLineTranslucent);
			renderer.setLineWidth(0.5f);
			// Only the lower bound hides its legend item, so the shared prognosis range title
			// shows once in the legend.
			renderer.setShowLegendItem(false);
			renderers.put(CF_BLOODSUGAR_ERROR_MIN, renderer);
		}
		if((flags & CF_BLOODSUGAR_ERROR_MAX) == CF_BLOODSUGAR_ERROR_MAX) {
			renderer = new XYSeriesRenderer();
			renderer.setColor(limitLineTranslucent);
			renderer.setLineWidth(0.5f);
			renderers.put(CF_BLOODSUGAR_ERROR_MAX, renderer);
		}
		// Renderers exist only for set bits; a bit that createSeries knows but this method does
		// not yields a series without a renderer under that key.
		return renderers;
	}

	/** Measured blood sugar values. */
	public static final int CF_BLOODSUGAR_TRANSPARENT = 1;

	/** Blood sugar lines per day part: morning, noon, evening and night. */
	public static final int
		CF_BLOODSUGAR_TRANSPARENT_ALTERNATE = 1 << 10,
		CF_BLOODSUGAR_TRANSPARENT_ALTERNATE2 = 1 << 11,
		CF_BLOODSUGAR_TRANSPARENT_ALTERNATE3 = 1 << 12,
		CF_BLOODSUGAR_TRANSPARENT_ALTERNATE4 = 1 << 13;

	/** Interpolated blood sugar prognosis. */
	public static final int CF_BLOODSUGAR_TRANSPARENT_INTERPOLATED = 1 << 1;
	/** The prognosis range */
	public static final int
		/** Lower bound of the prognosis range. */
		CF_BLOODSUGAR_ERROR_MIN = 1 << 2,
		/** Upper bound of the prognosis range. */
		CF_BLOODSUGAR_ERROR_MAX = 1 << 3,
		/** Bolus insulin. */
		CF_BOLUS = 1 << 4,
		/** Basal insulin. */
		CF_BASAL = 1 << 5,
		/** Carbohydrates. */
		CF_CHO = 1 << 6,
		/** Sports. */
		CF_BE = 1 << 7,
		/** Renderer using the protein colours; same bit as {@link #CF_BI}. */
		CF_PROTEIN = 1 << 8,
		/** Renderer using the fiber colours; same bit as {@link #CF_BASAL_RATE}. */
		CF_FIBER = 1 << 9;
	/**
	 * Both bounds of the prognosis range; when both are set, the area between them is filled
	 */
	public static final int
		CF_BLOODSUGAR_TRANSPARENT_ERROR_MASK = CF_BLOODSUGAR_ERROR_MIN | CF_BLOODSUGAR_ERROR_MAX;

	/**
	 * Insulin factors series
	 */
	public static final int CF_BI = 1 << 8;
	/**
	 * Basal rate series
	 */
	public static final int CF_BASAL_RATE = 1 << 9;

	/**
	 * Adds a gradient fill between the bounds of the prognosis range when both are requested.
	 */
	public static void applyFillBetween(@NonNull final Context androidContext, @NonNull final XYMultipleSeriesRenderer renderer, final int flags) {
		// Requires both bits, that is mask 12; a flags value of 4 or 8 alone skips the fill.
		if((flags & ChartBuilder.CF_BLOODSUGAR_TRANSPARENT_ERROR_MASK) == ChartBuilder.CF_BLOODSUGAR_TRANSPARENT_ERROR_MASK) {
			TypedArray a = androidContext.obtainStyledAttributes(new int[]{
					R.attr.colorBloodsugarLine
			});
			// Re-reads the base line colour from the theme, with the same dark grey fallback as
			// createRenderers.
			final int color = a.getColor(0, Color.DKGRAY);
			a.recycle();
			// The border of the fill is scaled to half alpha and the inner fill to a tenth, so the
			// fill is fainter than the bound lines.
			final int lineTranslucent = BaseUtils.scaleColorAlpha(color, 0.5f);
			final int fillTranslucent = BaseUtils.scaleColorAlpha(color, 0.1f);
			// Refers to the series by the same CF_* keys that createSeries uses for the lower and
			// upper bound.
			FillBetweenLine fb = new FillBetweenLine(ChartBuilder.CF_BLOODSUGAR_ERROR_MIN, ChartBuilder.CF_BLOODSUGAR_ERROR_MAX, 6.048E8);
			fb.setGradient(lineTranslucent, fillTranslucent, 3.24E7, 1);
			renderer.setFillBetweenLine(fb);
		}
	}

}
