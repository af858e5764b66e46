/*
 * Displays diary readings as one of nine chart kinds, selected by the integer chartType, and lets
 * the user zoom, pan, jump to today, toggle the legend and share the chart as a PNG image.
 * Changing the type clears the shared dataset and renderer, then refills them from
 * content-provider queries in configureSeries, then swaps in a new GraphicalView whose chart class
 * comes from createChart. The insulin chart (type 4) fills its series on a background
 * DiaryUpdateTask that runs a ChartBuilder, which calls the static buildTimeline simulation. When
 * the user pans that chart further into the past, refreshData starts another load. The type, sub
 * type, series, renderer and load start survive recreation through onSaveInstanceState and
 * restoreFromBundle.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.MainActivity;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.BloodsugarUnit;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntSortedMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceSortedMap;
import it.unimi.dsi.fastutil.objects.ObjectSortedSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PieChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.TimeChart;
import org.achartengine.chart.XYChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.FillOutsideLine;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.util.LongSparseDoubleArray;

/**
 * A fragment which shows diary data in a {@link GraphicalView} using {@link AbstractChart}s
 */
@SuppressLint("NewApi")
public class ChartFragment extends BaseFragment implements TaskCallback, AbsorberHost, CountProvider
{
	/**
	 * The type of chart that is shown
	 */
	private int chartType = 0;
	/**
	 * Sub mode of the distribution chart (type 2). A value of 1 draws a PieChart from
	 * categorySeries, and 0 draws a BarChart from the dataset. It is switched from the options
	 * menu and saved with the instance state.
	 */
	private int subChartType = 0;

	/**
	 * Posted on the chart view after a 250 ms delay by several methods. Each of them first removes
	 * any pending copy, so at most one copy waits at a time.
	 */
	private final Runnable refreshRunnable = new ChangelogRefreshTask(this);

	/**
	 * The XY data series of the chart
	 */
	@NonNull
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

	/**
	 * The renderer of all shown series
	 */
	@NonNull
	private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

	/**
	 * Earliest start time for which data has been requested, compared in refreshData to decide
	 * whether panning needs another load. It starts at Long.MAX_VALUE so any real time is earlier.
	 * createChartView, loadInsulinChart and refreshData move it, and getTimestamp reports it.
	 */
	private long requestedFirstTime = Long.MAX_VALUE;

	/**
	 * Series keyed by flag value, filled by loadBloodsugarByDayPart and loadInsulinChart.
	 * refreshData hands this array and rendererCache to a new ChartBuilder, so later loads write
	 * into the same series objects the chart draws. While either cache is null, refreshData starts
	 * no task.
	 */
	@Nullable
	private SparseArray<XYSeries> seriesCache;
	/**
	 * Series renderers that belong to the entries of seriesCache, created and replaced together
	 * with it.
	 */
	@Nullable
	private SparseArray<XYSeriesRenderer> rendererCache;

	/**
	 * The graphical representation of the data series
	 */
	@Nullable
	private GraphicalView chartView;

	/**
	 * Non-null only while the chart type is 2, because setChartTypes creates or drops it.
	 * loadDistribution fills it only in pie mode.
	 */
	@Nullable
	private CategorySeries categorySeries;

	/**
	 * Menu item which shares the chart image
	 */
	private MenuItem shareMenuItem;

	/**
	 * Configuration button from the layout, which may lack it. setChartTypes makes it visible for
	 * chart type 4 only.
	 */
	@Nullable
	private View chartConfigView;
	/**
	 * Held weakly, so this field never keeps a task alive. It is used only to see whether a load
	 * is still running or to cancel one.
	 */
	@Nullable
	private WeakReference<DiaryUpdateTask> chartTask;

	/**
	 * Reused by refreshData to compute the start of a day, so it is touched only from the code
	 * paths that call refreshData.
	 */
	@NonNull
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * Set while the view exists and cleared in onDestroyView, so no destroyed view is kept.
	 */
	@Nullable
	private View absorberView = null;

	@Override
	public boolean hasAbsorber()
	{
		return true;
	}

	@Override
	@Nullable
	public View getAbsorberView()
	{
		return absorberView;
	}

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The absorber can only be looked up once the layout has been inflated, which is why this
		// happens here and not in onCreate.
		absorberView = view.findViewById(R.id.absorber);
		FadeController.findAbsorberView(this, this, view);
	}

	@Override
	public void onDestroyView()
	{
		// Drops the reference to the view that was just destroyed.
		super.onDestroyView();

		absorberView = null;
	}

	@Override
	@Nullable
	public ViewGroup getContainer()
	{
		return null;
	}

	@Override
	public int getCount()
	{
		return 2;
	}

	@Override
	public String getCacheKey()
	{
		return "Chart Screen";
	}

	@Override
	public void onDestroy()
	{
		// Hides the progress bar that showPagerState may have left visible, then cancels any
		// running load before the fragment goes away.
		if (getActivity() instanceof AppCompatActivity)
			((AppCompatActivity)getActivity()).setSupportProgressBarVisibility(false);
		cancelChartTask();
		super.onDestroy();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// Styles the renderer before super.onCreate. A renderer restored by restoreFromBundle
		// replaces this object, unless the saved one is null, in which case the current renderer
		// is styled again.
		applyChartStyle(getActivity(), renderer);
		super.onCreate(savedInstanceState);
	}

	@Override
	@SuppressLint("NewApi")
	@Nullable
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Series are configured only when the renderer holds no series renderers, so a renderer
		// restored with its series is not filled a second time.
		if (renderer.getSeriesRendererCount() == 0)
			configureSeries();
		final Context chartContext = inflater.getContext();
		// Loads the curve bit mask last stored by setCurveVisible, which replaces the default of
		// 1023.
		visibleCurves = Settings.getInstance2(chartContext).getLastPrognosisSeries();
		// The theme attribute chartLayout can supply a different layout, and
		// R.layout.fragment_chart is the fallback when the theme does not set it.
		final TypedArray a = chartContext.obtainStyledAttributes(new int[] {
			R.attr.chartLayout
		});
		final int chartView = a.getResourceId(0, R.layout.fragment_chart);
		a.recycle();
		final View layout = inflater.inflate(chartView, container, false);
		if (layout == null)
			return null;
		((ViewGroup)layout.findViewById(R.id.chart)).addView(createChartView(chartContext));
		// The configuration button is optional in the layout, so tinting and the click listener
		// are applied only when it is present.
		chartConfigView = layout.findViewById(R.id.chart_configuration);
		if (chartConfigView != null)
		{
			TintDrawable.tintView(chartContext, chartConfigView);
			chartConfigView.setOnClickListener(new ChangelogClickListener(this));
		}
		final Spinner spChartType = (Spinner)layout.findViewById(R.id.chart_type);
		final CharSequence[] chartTypes = chartContext.getResources().getTextArray(R.array.chart_types);
		// The closed spinner uses an inverted item layout, while its drop-down uses the platform
		// layout set on the next line.
		final ArrayAdapter<CharSequence> chartTypeAdapter = new ArrayAdapter<CharSequence>(chartContext, R.layout.simple_spinner_dropdown_item_inverted, chartTypes);
		chartTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spChartType.setAdapter(chartTypeAdapter);
		spChartType.setOnItemSelectedListener(new ChartTypeItemListener(this));
		// Selects the current type, which restores the spinner's position after recreation because
		// chartType may have come from the saved state.
		spChartType.setSelection(chartType);
		return layout;

	}

	/**
	 * Bit mask of the curves shown in the insulin chart. The default of 1023 sets all ten bits
	 * from 1 to 512, and these are the same keys that buildFromSparseSeries reads from the series
	 * array.
	 */
	private int visibleCurves = 1023;

	/**
	 * The order of the names must match getCurveValues and getCurveStates, because the chooser
	 * dialog pairs the three arrays by index.
	 */
	private static String[] getCurveNames(@NonNull final Context context)
	{
		final Resources res = context.getResources();
		return new String[] {
		        res.getString(R.string.measurement),
		        res.getString(R.string.prognosis_interpolated),
		        res.getString(R.string.prognosis_range),
		        res.getString(R.string.bolus),
		        res.getString(R.string.basis),
		        res.getString(R.string.carbohydrates),
		        res.getString(R.string.sports),
		        res.getString(R.string.pref_title_insulin_factors),
		        res.getString(R.string.title_basis_rate)
		};
	}

	/**
	 * The value 12 is 4 | 8, so the single range entry switches both range bounds at once.
	 */
	private int[] getCurveValues()
	{
		return new int[] {
		        1, 2, 12, 16, 32, 64, 128, 256, 512
		};
	}

	/**
	 * The range entry counts as checked only when both bits 4 and 8 are set. For example, a mask
	 * that contains 4 but not 8 shows it unchecked.
	 */
	private boolean[] getCurveStates()
	{
		return new boolean[] {
		        (visibleCurves & 1) == 1,
		        (visibleCurves & 2) == 2, (visibleCurves & 12) == 12,
		        (visibleCurves & 16) == 16, (visibleCurves & 32) == 32,
		        (visibleCurves & 64) == 64, (visibleCurves & 128) == 128,
		        (visibleCurves & 256) == 256, (visibleCurves & 512) == 512,
		};
	}

	protected void showCurveChooser()
	{
		final String[] curveNames = getCurveNames(getActivity());
		final int[] curveValues = getCurveValues();
		final boolean[] curveStates = getCurveStates();
		// The listener gets the state and value arrays, so each tick can be turned into a call
		// with the matching bit. The OK button has no listener and only closes the dialog.
		BaseUtils.createDialogBuilder(getActivity()).setTitle(R.string.edit_shown_chart_curves)
		        .setMultiChoiceItems(curveNames, curveStates, new ChangelogMultiChoiceListener(this, curveStates, curveValues)).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Sets or clears the given bits, stores the mask and rebuilds the chart. For example, a mask
	 * of 1023 with value 12 unchecked gives 1023 & ~12 = 1011, which hides both range bounds.
	 */
	protected void setCurveVisible(final int value, final boolean isChecked)
	{
		if (isChecked)
			visibleCurves |= value;
		else
			visibleCurves &= ~value;
		if (getActivity() != null)
			Settings.getInstance2(getActivity()).setLastPrognosisSeries(visibleCurves);
		rebuildChart();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, @NonNull final MenuInflater inflater)
	{
		final Fragment parent = getParentFragment();
		// Inside a view pager, the items are added only when the parent reports this fragment as
		// the current page, so the menu entries of neighbouring pages stay out.
		if (parent instanceof ViewPagerFragment && !((ViewPagerFragment)parent).isCurrentFragment(this, true))
			return;
		inflater.inflate(R.menu.charts, menu);
		inflater.inflate(R.menu.add_diary_entry, menu);
		shareMenuItem = menu.findItem(R.id.action_share_chart);
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull final Menu menu)
	{
		final FragmentActivity activity = getActivity();
		// Returns early while the drawer is open, so the chart items keep their last state and
		// super is not called.
		if (activity instanceof Flagged && ((Flagged)activity).isDrawerOpen())
			return;
		final int chartType = this.chartType;
		// The go-to-today item is hidden for the distribution chart (type 2) and the standard-day
		// chart (type 3). Their x axes are a fixed bar range and a single fixed day.
		menu.findItem(R.id.action_go_to_today).setVisible(chartType != 2 && chartType != 3);
		final MenuItem bigger = menu.findItem(R.id.action_zoom_in);
		final MenuItem smaller = menu.findItem(R.id.action_zoom_out);
		// Zooming is hidden only for the standard-day chart, whose loader turns off x zoom and
		// limits y zoom to 0–500.
		bigger.setVisible(chartType != 3);
		smaller.setVisible(chartType != 3);
		menu.findItem(R.id.action_show_legend).setChecked(renderer.isShowLegend());
		final MenuItem distributionPieChart = menu.findItem(R.id.action_show_distribution_as_pie_chart);
		distributionPieChart.setVisible(chartType == 2);
		// The item's title names the mode it switches to: the bar chart while the pie chart is
		// shown, and the pie chart otherwise.
		distributionPieChart.setTitle(subChartType == 1 ? R.string.action_bar_chart : R.string.action_pie_chart);
		final GraphicalView chartView = this.chartView;
		if (chartView != null)
		{
			chartView.removeCallbacks(refreshRunnable);
			chartView.postDelayed(refreshRunnable, 250L);
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull final MenuItem item)
	{
		// Actions the main activity handles for every screen come first, and any item it handles
		// never reaches the chart cases.
		if (MainActivity.handleDefaultOptionsItem(item, getActivity(), null, null))
			return true;
		final GraphicalView chartView = this.chartView;
		// Every chart action below needs the view, so without one the item goes to the default
		// handling.
		if (chartView == null)
			return super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
			case R.id.action_show_legend:
				// Flips the checkmark and applies it to the renderer. The new value is stored so
				// that applyChartStyle starts with it next time.
				item.setChecked(!item.isChecked());
				renderer.setShowLegend(item.isChecked());
				chartView.invalidate();
				Settings.getInstance2(getActivity()).setShowLegend(renderer.isShowLegend());
				return true;
			case R.id.action_zoom_in:
				chartView.zoomIn(1);
				return true;
			case R.id.action_zoom_out:
				chartView.zoomOut(1);
				return true;
			case R.id.action_go_to_today:
				goToToday();
				return true;
			case R.id.action_show_distribution_as_pie_chart:
				// Switches between 0 and 1, which rebuilds the chart through setChartTypes. The
				// choice is stored so getSubChartMode picks it again when the distribution chart
				// is next selected.
				setSubChartType(subChartType == 1 ? 0 : 1);
				Settings.getInstance2(getActivity()).setChartTypeDistribution(subChartType == 1);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Renders the chart view into a bitmap, draws a watermark at the top right and writes the
	 * result as a PNG to diagram.png in the cache directory, replacing any earlier file. It
	 * returns null when there is no view, no activity, no bitmap, no usable directory, or a write
	 * fails.
	 */
	@Nullable
	protected File exportChartImage()
	{
		File diagramFile = null;
		final GraphicalView chartView = this.chartView;
		if (chartView != null)
		{
			final FragmentActivity c = getActivity();
			if (c != null)
			{
				final Bitmap reportImage = chartView.toBitmap();
				if (reportImage != null)
				{
					// The copy is a mutable ARGB_8888 bitmap, because a Canvas can only draw onto
					// a mutable bitmap.
					final Bitmap bmOverlay = reportImage.copy(Bitmap.Config.ARGB_8888, true);
					final Canvas canvas = new Canvas(bmOverlay);
					final Paint paint = new Paint();
					paint.setColor(0xffcccccc);
					paint.setAntiAlias(true);
					paint.setTypeface(TypefaceCache.getTypeface(c, 1));
					paint.setTextSize(20.0f);
					final String watermarkText = getString(R.string.export_watermark);
					final float width = paint.measureText(watermarkText);
					// The text is right-aligned 8 px from the edge. Its baseline is 16 px plus one
					// line of font spacing below the top, so the whole line stays inside the
					// image.
					canvas.drawText(watermarkText, canvas.getWidth() - width - 8, 16.0f + paint.getFontSpacing(), paint);

					final File diagramFileDirectory = c.getCacheDir();
					// True when the cache directory already exists or can be created, and only
					// then is the file written.
					if (diagramFileDirectory.exists() || diagramFileDirectory.mkdirs() || diagramFileDirectory.isDirectory())
					{
						diagramFile = new File(diagramFileDirectory, "diagram.png");
						final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						// PNG is lossless, so Android ignores the quality argument of 40 for this
						// format.
						bmOverlay.compress(Bitmap.CompressFormat.PNG, 40, bytes);
						try
						{
							diagramFile.createNewFile();
							final FileOutputStream fo = new FileOutputStream(diagramFile);
							fo.write(bytes.toByteArray());
							fo.close();
						}
						catch (final FileNotFoundException e)
						{
							e.printStackTrace();
							diagramFile = null;
						}
						catch (final IOException e)
						{
							e.printStackTrace();
							diagramFile = null;
						}
						catch (final Exception e)
						{
							e.printStackTrace();
							diagramFile = null;
						}
					}
					else
						diagramFile = null;
				}
			}
		}
		return diagramFile;
	}

	/**
	 * Exports the image, turns the file into a content URI through the FileProvider authority, and
	 * sets a chooser intent on the share item's action provider. The intent grants read permission
	 * on that URI. It returns false when the export or the URI fails.
	 */
	protected boolean shareChartImage()
	{
		File chartFile = exportChartImage();
		if (chartFile != null)
		{
			final FragmentActivity c = getActivity();
			final Uri chartUri = FileProvider.getUriForFile(c, "com.bralatia.diabetescoach.free.file_provider", chartFile);
			if (chartUri == null)
			{
				Toast.makeText(c, R.string.toast_share_diagram_image_failed, Toast.LENGTH_LONG).show();
				return false;
			}

			final Intent intent = ShareCompat.IntentBuilder.from(c).setType("image/png").setStream(chartUri).createChooserIntent().addFlags(
			        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

			final ShareActionProvider shareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(shareMenuItem);
			if (shareActionProvider != null)
				shareActionProvider.setShareIntent(intent);
			return true;
		}
		return false;
	}

	/**
	 * Re-centres the x axis while keeping its width. Note that windowSize holds half the width. If
	 * that half is shorter than a day (86400000 ms), the centre is now. Otherwise it is midnight
	 * of today. For example, a 12 h window is centred on now ±6 h, and a 4-day window on today's
	 * midnight ±2 days.
	 */
	private void goToToday()
	{
		final XYMultipleSeriesRenderer rendererTemp = renderer;
		final double windowSize = (rendererTemp.getXAxisMax() - rendererTemp.getXAxisMin()) / 2.0;
		final long newBase = windowSize < 86400000 ? System.currentTimeMillis() : BaseUtils.startOfDay(System.currentTimeMillis());
		rendererTemp.setXAxisMin(newBase - windowSize);
		rendererTemp.setXAxisMax(newBase + windowSize);
		final GraphicalView chartView = this.chartView;
		if (chartView != null)
			chartView.invalidate();
	}

	/**
	 * Reads each saved key on its own and returns true if any key was found or super restored
	 * something. A null saved dataset becomes an empty one, and a null saved renderer leaves the
	 * current renderer, styled again.
	 */
	@Override
	public boolean restoreFromBundle(@Nullable final Bundle savedInstanceState)
	{
		boolean done = false;
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("chart_type"))
			{
				chartType = savedInstanceState.getInt("chart_type");
				done = true;
			}
			if (savedInstanceState.containsKey("sub_chart_type"))
			{
				subChartType = savedInstanceState.getInt("sub_chart_type");
				done = true;
			}
			if (savedInstanceState.containsKey("series"))
			{
				final XYMultipleSeriesDataset sds = (XYMultipleSeriesDataset)savedInstanceState.getSerializable("series");
				dataset = sds == null ? new XYMultipleSeriesDataset() : sds;
				done = true;
			}
			if (savedInstanceState.containsKey("category_series"))
			{
				categorySeries = (CategorySeries)savedInstanceState.getSerializable("category_series");
				done = true;
			}
			if (savedInstanceState.containsKey("renderer"))
			{
				final XYMultipleSeriesRenderer sds = (XYMultipleSeriesRenderer)savedInstanceState.getSerializable("renderer");
				renderer = sds == null ? applyChartStyle(getActivity(), renderer) : sds;
				done = true;
			}
			if (savedInstanceState.containsKey("requested_first_time"))
			{
				requestedFirstTime = savedInstanceState.getLong("requested_first_time");
				done = true;
			}
		}
		return super.restoreFromBundle(savedInstanceState) || done;
	}

	@Override
	public void onSaveInstanceState(@NonNull final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The keys written here must match the ones restoreFromBundle reads.
		outState.putInt("chart_type", chartType);
		outState.putInt("sub_chart_type", subChartType);
		outState.putSerializable("series", dataset);
		final CategorySeries categorySeries = this.categorySeries;
		// A null category series is saved explicitly, so its key is present and restoreFromBundle
		// sets the field back to null.
		if (categorySeries == null)
			outState.putSerializable("category_series", null);
		else
		{
			// Holds the series' monitor while it is put into the bundle.
			synchronized (categorySeries)
			{
				outState.putSerializable("category_series", categorySeries);
			}
		}
		outState.putSerializable("renderer", renderer);
		outState.putLong("requested_first_time", requestedFirstTime);
	}

	/**
	 * Applies the shared look to a renderer, creating one if null, and returns it. Margins are
	 * zero, and values, scrolling, clicks and external zoom are on. The legend follows the stored
	 * setting, and text sizes come from dimension resources.
	 */
	@NonNull
	public static XYMultipleSeriesRenderer applyChartStyle(@NonNull final Context context, @Nullable XYMultipleSeriesRenderer chartRenderer)
	{
		final Resources res = context.getResources();
		if (chartRenderer == null)
			chartRenderer = new XYMultipleSeriesRenderer();
		chartRenderer.setMargins(new int[] {0, 0, 0, 0});
		chartRenderer.setDisplayValues(true);
		chartRenderer.setInScroll(true);
		chartRenderer.setClickEnabled(true);
		chartRenderer.setZoomButtonsVisible(false);
		chartRenderer.setExternalZoomEnabled(true);
		chartRenderer.setShowLegend(Settings.getInstance2(context).isShowLegend());
		chartRenderer.setFitLegend(true);
		chartRenderer.setXLabelsAlign(Paint.Align.LEFT);
		chartRenderer.setYLabelsAlign(Paint.Align.LEFT);
		chartRenderer.setChartTitleTextSize(res.getDimensionPixelSize(R.dimen.chart_title_text_size));
		chartRenderer.setLabelsTextSize(res.getDimensionPixelSize(R.dimen.chart_labels_text_size));
		chartRenderer.setLegendTextSize(res.getDimensionPixelSize(R.dimen.chart_legend_text_size));
		chartRenderer.setAxisTitleTextSize(res.getDimensionPixelSize(R.dimen.chart_axis_title_text_size));
		chartRenderer.setTextTypeface(TypefaceCache.getTypefaceWithStyle(context, 2, chartRenderer.getTextTypeface()));
		// Control the text colors
		final TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.textColorTertiary, R.attr.colorContentBackground});
		// The tertiary text colour is used for labels and grid, and the content background for
		// margins and chart background, so the chart follows the current theme.
		final int contentGrayColor = a.getColorStateList(0).getDefaultColor();
		final int contentBackgroundColor = a.getColorStateList(1).getDefaultColor();
		a.recycle();
		chartRenderer.setXLabelsColor(contentGrayColor);
		chartRenderer.setYLabelsColor(0, contentGrayColor);
		chartRenderer.setLabelsColor(contentGrayColor);
		chartRenderer.setGridColor(contentGrayColor);
		chartRenderer.setMarginsColor(contentBackgroundColor);
		chartRenderer.setBackgroundColor(contentBackgroundColor);
		chartRenderer.setApplyBackgroundColor(true);
		return chartRenderer;
	}

	/**
	 * Resets the axes before each series load. It clears x text labels, shows 5 x labels and no y
	 * labels, sets y to 0–250, allows panning on both axes and allows zooming only along x. The
	 * loaders then override what their chart needs.
	 */
	public static void applyDefaultRange(final @NonNull XYMultipleSeriesRenderer chartRenderer)
	{
		chartRenderer.clearXTextLabels();
		chartRenderer.setXLabels(5);
		chartRenderer.setYLabels(0);
		chartRenderer.setYTitle(null);
		chartRenderer.setPointSize(3.0f);
		chartRenderer.setYAxisMin(0.0);
		chartRenderer.setYAxisMax(250.0);
		chartRenderer.setShowGridX(true);
		chartRenderer.setShowGridY(true);
		chartRenderer.setPanEnabled(true, true);
		chartRenderer.setZoomEnabled(true, false);
	}

	private final static long chart_offset = 3 * DateUtils.DAY_IN_MILLIS; // Additional data loaded before the displayed range

	/**
	 * Builds a fresh view for the current chart type. It also resets requestedFirstTime to
	 * midnight three days ago, so every rebuild starts the insulin chart's history check again.
	 * The pan and zoom listeners get this fragment, so they can react to user gestures.
	 */
	@NonNull
	private GraphicalView createChartView(final Context context)
	{
		requestedFirstTime = BaseUtils.midnightCalendar(System.currentTimeMillis() - chart_offset).getTimeInMillis();
		final AbstractChart chart = createChart(context);
		final GraphicalView chartView = new GraphicalView(context, chart);
		this.chartView = chartView;
		chartView.addPanListener(new ChartPanListener(this));
		chartView.addZoomListener(new ChartZoomListener(this), true, true);
		return chartView;
	}

	/**
	 * Returns 1 (pie) only for the distribution chart, and only when the activity exists and the
	 * stored setting asks for it. Every other case returns 0.
	 */
	public int getSubChartMode(final int chartType)
	{
		final FragmentActivity activity = getActivity();
		return activity != null && chartType == 2 && Settings.getInstance2(activity).isChartTypeDistribution() ? 1 : 0;
	}

	public void setChartType(final int chartType)
	{
		setChartTypes(chartType, getSubChartMode(chartType));
	}

	/**
	 * Does nothing when neither value changes, so selecting the current type again causes no
	 * rebuild. Otherwise it stores both values, creates a fresh category series for type 2 or
	 * drops it for other types, and rebuilds. The configuration button is shown only for type 4.
	 */
	public void setChartTypes(final int chartType, final int chartSubType)
	{
		if (this.chartType != chartType || subChartType != chartSubType)
		{
			this.chartType = chartType;
			subChartType = chartSubType;
			categorySeries = chartType == 2 ? new CategorySeries("") : null;
			rebuildChart();
			final View chartConfigView = this.chartConfigView;
			if (chartConfigView != null)
				chartConfigView.setVisibility(chartType == 4 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The parameter holds the new sub type, and the main type stays unchanged.
	 */
	public void setSubChartType(final int chartType)
	{
		setChartTypes(this.chartType, chartType);
	}

	/**
	 * Empties the dataset, the category series and the series renderers, then lets configureSeries
	 * refill them for the current type. If the chart view is attached, it is replaced by a new
	 * one, because the chart class depends on the type. The menu is invalidated because several
	 * items depend on the type.
	 */
	private void rebuildChart()
	{
		final FragmentActivity c = getActivity();
		dataset.clear();
		if (categorySeries != null)
			categorySeries.clear();
		renderer.removeAllRenderers();
		configureSeries();
		final GraphicalView chartView = this.chartView;
		final ViewGroup parent = chartView == null ? null : (ViewGroup)chartView.getParent();
		if (parent != null)
		{
			parent.removeAllViews();
			parent.addView(createChartView(c));
		}
		getActivity().supportInvalidateOptionsMenu();
	}

	/**
	 * Schedules a refresh. For the insulin chart it also loads older data once the visible range
	 * nears requestedFirstTime. The margin is max(3 days, visible width).
	 */
	protected void refreshData()
	{
		final GraphicalView chartView = this.chartView;
		if (chartView != null)
		{
			chartView.removeCallbacks(refreshRunnable);
			chartView.postDelayed(refreshRunnable, 250L);
		}

		if (chartType == 4)
		{
			final XYMultipleSeriesRenderer.Range range = renderer.getRange();
			final long extra = Math.max(3 * DateUtils.DAY_IN_MILLIS, (long)range.getWidth());
			// For example, with an 8 h window the margin is 3 days. If minX is 1 day after
			// requestedFirstTime, start falls 2 days before it and a load follows. If minX is 4
			// days after, start is later and the method returns.
			final long start = ((long)range.minX) - extra;
			if (start > requestedFirstTime)
				return;
			final long newFirstTime = BaseUtils.startOfDayMillis(calendar, start);
			if (newFirstTime >= requestedFirstTime)
				return;
			// The loaded start must not lie more than the margin before the range the chart has
			// calculated, which keeps one pan from requesting far-off history.
			final AbstractChart chart = this.chartView.getChart();
			if (chart instanceof XYChart)
			{
				final XYChart xyChart = (XYChart)chart;
				if (newFirstTime < (long)xyChart.getCalcRange(0).minX - extra)
					return;
			}
			requestedFirstTime = newFirstTime;

			// Do not start another task while one is still running
			if (chartTask != null)
			{
				final DiaryUpdateTask task = chartTask.get();
				if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
					return;
			}
			if (rendererCache != null && seriesCache != null)
			{
				final DiaryUpdateTask newTask = new DiaryUpdateTask();
				// Registers the new task as current and cancels any task referenced before. The
				// task then starts at newFirstTime, with -1 as the end argument.
				onTaskFinished(newTask, true);
				showPagerState();
				newTask.execute(new ChartBuilder(getActivity(), this, System.currentTimeMillis(), newFirstTime, -1L, rendererCache, seriesCache));
			}
		}
	}

	/**
	 * Returns a chart for the current type, or null for an unknown type or for pie mode without a
	 * category series. The time-series types share the same dataset and renderer. The distribution
	 * type picks between pie and bar according to subChartType.
	 */
	@SuppressLint("NewApi")
	@Nullable
	private AbstractChart createChart(final Context context)
	{
		AbstractChart chart = null;
		switch (chartType)
		{
			case 0: // Bloodsugar
			case 1: // Bloodsugar by day parts
			case 3: // Standard day
			case 4: // Insulin and prognosis
				chart = new RangesTimeChart(context, dataset, renderer, 0);
				break;
			case 2: // Distribution
				if (subChartType == 1)
				{
					if (categorySeries != null)
						chart = new PieChart(categorySeries, renderer);
				}
				else
					chart = new BarChart(dataset, renderer, BarChart.Type.DEFAULT);
				break;
			case 5: // Ketones
				chart = new RangesTimeChart(context, dataset, renderer, 1);
				break;
			case 6: // Blood pressure
			case 7: // Pulse
				chart = new TimeChart(dataset, renderer);
				break;
			case 8: // Weight
				chart = new RangesTimeChart(context, dataset, renderer, 2);
				break;
			default:
				break;
		}
		return chart;
	}

	/**
	 * Resets the axes, then fills the dataset and renderer for the current type. Nothing is loaded
	 * when getPlaceholderIcon returns null. Each case must add series and series renderers in
	 * matching order, because the renderer pairs them by position.
	 */
	private void configureSeries()
	{
		final XYMultipleSeriesRenderer chartRenderer = renderer;
		applyDefaultRange(chartRenderer);
		final DataProvider dataProvider = getPlaceholderIcon();
		if (dataProvider != null)
			switch (chartType)
			{
				case 0: // Bloodsugar
					loadBloodsugar(dataProvider);
					break;
				case 1: // Bloodsugar by day parts
					loadBloodsugarByDayPart(dataProvider);
					break;
				case 2: // Distribution
					loadDistribution();
					break;
				case 3: // Standard day
					loadBloodsugarStandardDay(dataProvider);
					break;
				case 4: // Insulin and prognosis
					loadInsulinChart(dataProvider);
					break;
				case 5: // Ketones
					// The ketone axis uses the mg/dL label resource, allows panning up to 10, and
					// shows 0 to 5 at first.
					configureAxes(chartRenderer, BloodsugarUnit.MILLI_GRAM_PER_DECILITER.labelRes(), 10, 0, 5);
					chartRenderer.setYLabels(5);
					addDiaryQueriedSeries(R.string.ketones, DiaryProvider.Diary.ketonesColumns, "ketones");
					break;
				case 6: // Blood pressure
					loadBloodPressure();
					break;
				case 7: // Pulse
					configureAxes(chartRenderer, R.string.unit_beatsPerMinute, 200, 0, 100);
					chartRenderer.setYLabels(5);
					addDiaryQueriedSeries(R.string.pulse, DiaryProvider.Diary.pulseColumns, "pulse");
					break;
				case 8: // Weight
					// When the stored value is positive, the visible y range is a 50-wide band
					// around (value − 100) × 0.9, floored at 0. For example, 180 gives 72 and a
					// range of 47–97. Any other value falls back to 50–150.
					final int weight = Settings.getUserBodySize(getActivity());
					final int minY;
					final int maxY;
					if (weight > 0)
					{
						final float px = Math.max(0.0f, (weight - 100) * 0.9f);
						minY = Math.round(px - 25.0f);
						maxY = Math.round(px + 25.0f);
					}
					else
					{
						minY = 50;
						maxY = 150;
					}
					configureAxes(chartRenderer, R.string.unit_kilogram, 400, minY, maxY);
					chartRenderer.setYLabels(8);
					addDiaryQueriedSeries(R.string.weight, DiaryProvider.Diary.weightColumns, "weight");
					break;
				default:
					break;
			}
	}

	/**
	 * Default renderer for plain line series: 2 px lines with filled circular points.
	 */
	@NonNull
	public static XYSeriesRenderer createLineRenderer()
	{
		final XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setLineWidth(2.0f);
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		return renderer;
	}

	/**
	 * Queries every diary row where the named column is not null, newest first. The projection
	 * must hold time at index 1 and the value at index 2, because addCursorSeriesWithRenderer
	 * reads those columns.
	 */
	private void addDiaryQueriedSeries(final int tag, @Nullable final String[] projection, @NonNull final String condition)
	{
		final Cursor c = getActivity()
		        .getContentResolver()
		        .query(DiaryProvider.Diary.CONTENT_URI, projection,
		                "NOT " + condition + " IS NULL", null,
		                "time DESC");
		addCursorSeries(tag, c);
	}

	private void addCursorSeries(final int tag, @Nullable final Cursor cursor)
	{
		addCursorSeriesWithRenderer(tag, cursor, createLineRenderer());
	}

	/**
	 * Adds the series and its renderer in one step, so their positions stay paired. A null cursor
	 * still adds the empty series. Rows are read as x = column 1 and y = column 2, and the cursor
	 * is closed afterwards.
	 */
	private void addCursorSeriesWithRenderer(final int tag, @Nullable final Cursor cursor, @NonNull final XYSeriesRenderer renderer)
	{
		final TimeSeries series = new TimeSeries(getString(tag), 1);
		dataset.addSeries(series);
		this.renderer.addSeriesRenderer(renderer);
		if (cursor != null)
		{
			while (cursor.moveToNext())
				series.put(cursor.getLong(1), cursor.getFloat(2));
			cursor.close();
		}
	}

	/**
	 * Default window: one week back and one day ahead of now.
	 */
	private void configureAxes(@NonNull final XYMultipleSeriesRenderer chartRenderer, final int titleId, final int maxVal, final int minDisplay, final int maxDisplay)
	{
		configureAxesWithRange(chartRenderer, titleId, maxVal, minDisplay, maxDisplay, DateUtils.WEEK_IN_MILLIS, DateUtils.DAY_IN_MILLIS);
	}

	/**
	 * Panning and zooming are limited to any past time up to a week ahead, and y is limited to 0
	 * through maxVal. The first view spans now − minRange to now + maxRange on x and minDisplay to
	 * maxDisplay on y. For example, the pulse chart shows 0–100 but can be panned up to 200.
	 */
	private void configureAxesWithRange(@NonNull final XYMultipleSeriesRenderer chartRenderer, final int titleId, final int maxVal, final int minDisplay, final int maxDisplay,
	        final long minRange, final long maxRange)
	{
		long now = System.currentTimeMillis();
		chartRenderer.setPanLimits(new double[] {
		        Double.NEGATIVE_INFINITY, now + DateUtils.WEEK_IN_MILLIS, 0, maxVal
		});
		chartRenderer.setZoomLimits(new double[] {
		        Double.NEGATIVE_INFINITY, now + DateUtils.WEEK_IN_MILLIS, 0, maxVal
		});
		chartRenderer.setYAxisMin(minDisplay);
		chartRenderer.setYAxisMax(maxDisplay);
		chartRenderer.setYTitle(getString(titleId));
		chartRenderer.setXAxisMin(now - minRange);
		chartRenderer.setXAxisMax(now + maxRange);
	}

	/**
	 * Draws only points, in the given colour with the fading circle style, so the standard-day
	 * chart shows scattered readings and no lines.
	 */
	@NonNull
	private static XYSeriesRenderer createPointRenderer(final int color)
	{
		final XYSeriesRenderer pointRenderer = new XYSeriesRenderer();
		pointRenderer.setPointStyle(PointStyle.CIRCLE_FADING);
		pointRenderer.setFillPoints(true);
		pointRenderer.setColor(color);
		pointRenderer.setRenderPointsOnly(true);
		return pointRenderer;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Stops any background load when the fragment leaves the screen.
		cancelChartTask();
	}

	/**
	 * Cancels only a task that still exists and has not finished. A finished or collected task is
	 * left alone.
	 */
	private void cancelChartTask()
	{
		// Cancel old loading task
		if (chartTask != null)
		{
			final DiaryUpdateTask oldTask = chartTask.get();
			if (oldTask != null && oldTask.getStatus() != AsyncTask.Status.FINISHED)
				oldTask.cancel(true);
		}
	}

	/**
	 * Draws the readings as a line, plus a smoothed average using a one-week window sampled every
	 * 6 hours. Both use the theme's blood sugar colour, and the average uses its own line width.
	 * The rows are read oldest first, so the map handed to the smoother is in time order.
	 */
	private void loadBloodsugar(@NonNull final DataProvider dataProvider)
	{
		final int bloodsugarTitleId = dataProvider.getBloodsugarUnit().labelRes();
		final XYMultipleSeriesRenderer chartRenderer = renderer;
		configureAxes(chartRenderer, bloodsugarTitleId, 500, 0, 250);
		chartRenderer.setShowGridX(false);
		final TimeSeries series = new TimeSeries(getString(R.string.bloodsugar), 1);
		final TimeSeries avgSeries = new TimeSeries(getString(R.string.statistics_bloodsugar_average), 1);
		dataset.addSeries(series, 1);
		dataset.addSeries(avgSeries);
		final Resources localResources = getResources();
		final TypedArray a = getActivity().obtainStyledAttributes(new int[] {R.attr.colorBloodsugarLine});
		final int bloodsugarLineColor = a.getColor(0, localResources.getColor(R.color.bloodsugarLine));
		a.recycle();
		final XYSeriesRenderer r = new XYSeriesRenderer();
		r.setPointStyle(PointStyle.CIRCLE);
		r.setFillPoints(true);
		r.setLineWidth(localResources.getDimensionPixelSize(R.dimen.bloodsugar_series_line_width));
		r.setColor(bloodsugarLineColor);
		final XYSeriesRenderer avgRenderer = new XYSeriesRenderer();
		avgRenderer.setLineWidth(localResources.getDimensionPixelSize(R.dimen.bloodsugar_series_average_line_width));
		avgRenderer.setColor(bloodsugarLineColor);
		chartRenderer.addSeriesRenderer(r);
		chartRenderer.addSeriesRenderer(avgRenderer);
		final Cursor c = getActivity()
		        .getContentResolver()
		        .query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.bloodsugarColumns, "NOT bloodsugar IS NULL", null,
		                "time ASC");
		if (c != null)
		{
			while (c.moveToNext())
				series.put(c.getLong(1), c.getFloat(2));
			c.close();
			// If the average cannot be built for lack of memory, the error is printed and the raw
			// series still shows.
			try
			{
				addSmoothedSeries(avgSeries, series.getXYMap(), DateUtils.WEEK_IN_MILLIS, DateUtils.HOUR_IN_MILLIS * 6);
			}
			catch (final OutOfMemoryError err)
			{
				err.printStackTrace();
			}
		}
	}

	/**
	 * Splits the readings into the four day parts reported by DayBoundaries. Each part is smoothed
	 * separately with a 30-day window sampled every 6 hours, over a default view of four weeks.
	 * Readings in any other day part are dropped. The series and renderers are kept in the caches
	 * like the insulin chart's.
	 */
	private void loadBloodsugarByDayPart(@NonNull final DataProvider dataProvider)
	{
		final int bloodsugarTitleId = dataProvider.getBloodsugarUnit().labelRes();

		final XYMultipleSeriesRenderer chartRenderer = renderer;
		final XYMultipleSeriesDataset dataset = this.dataset;
		configureAxesWithRange(chartRenderer, bloodsugarTitleId, 500, 0, 250, DateUtils.WEEK_IN_MILLIS * 4, DateUtils.DAY_IN_MILLIS);

		final Context localContext = getActivity();
		// Equals 1024 + 2048 + 4096 + 8192, the four keys read from renderTargets below.
		final int seriesMode = 15360;
		final SparseArray<XYSeries> renderTargets = ChartBuilder.createSeries(localContext, seriesMode);
		final SparseArray<XYSeriesRenderer> renderers = ChartBuilder.createRenderers(localContext, seriesMode, renderTargets);
		for (int i = 0, len = renderTargets.size(); i < len; i++)
			dataset.addSeries(renderTargets.valueAt(i), renderTargets.keyAt(i));
		for (int i = 0, len = renderers.size(); i < len; i++)
			chartRenderer.addSeriesRenderer(renderers.valueAt(i));
		ChartBuilder.applyFillBetween(localContext, chartRenderer, seriesMode);
		seriesCache = renderTargets;
		rendererCache = renderers;

		final XYSeries s0 = renderTargets.get(1024);
		final XYSeries s1 = renderTargets.get(2048);
		final XYSeries s2 = renderTargets.get(4096);
		final XYSeries s3 = renderTargets.get(8192);
		final ContentResolver resolver = localContext.getContentResolver();
		final Cursor c = resolver.query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.bloodsugarColumns, "NOT bloodsugar IS NULL", null,
		                "time ASC");
		if (c != null)
		{
			// The maps are keyed by time, so a second reading at the same millisecond replaces the
			// first.
			final Long2IntAVLTreeMap sd0 = new Long2IntAVLTreeMap(), sd1 = new Long2IntAVLTreeMap(), sd2 = new Long2IntAVLTreeMap(), sd3 = new Long2IntAVLTreeMap();
			final DayBoundaries dayBoundaries = DayBoundaries.getInstance(localContext);
			while (c.moveToNext())
			{
				final long time = c.getLong(1);
				final int value = c.getInt(2);
				final DayPart dayPart = dayBoundaries.getDayPart(time);
				switch (dayPart)
				{
					case MORNING:
						sd0.put(time, value);
						break;
					case NOON:
						sd1.put(time, value);
						break;
					case EVENING:
						sd2.put(time, value);
						break;
					case NIGHT:
						sd3.put(time, value);
						break;
					default:
						break;
				}
			}
			c.close();
			addSmoothedMap(s0, sd0, DateUtils.DAY_IN_MILLIS * 30, DateUtils.HOUR_IN_MILLIS * 6);
			addSmoothedMap(s1, sd1, DateUtils.DAY_IN_MILLIS * 30, DateUtils.HOUR_IN_MILLIS * 6);
			addSmoothedMap(s2, sd2, DateUtils.DAY_IN_MILLIS * 30, DateUtils.HOUR_IN_MILLIS * 6);
			addSmoothedMap(s3, sd3, DateUtils.DAY_IN_MILLIS * 30, DateUtils.HOUR_IN_MILLIS * 6);
		}
	}

	/**
	 * Builds a weighted moving average. It samples from the first key to the last in steps of
	 * maxDistance. At each sample it takes the readings from the first key at or after i −
	 * smoothDiff to the last key at or before i + smoothDiff, and falls back outside the window
	 * when no key lies inside. A negative key result means none was found, and that sample is
	 * skipped.
	 */
	private static void addSmoothedSeries(
	        final XYSeries avgSeries, final LongSparseDoubleArray sd, final long smoothDiff, final long maxDistance)
	{
		for (long i = sd.firstKey(), e = sd.lastKey(); i <= e; i += maxDistance)
		{
			long startTime = sd.ceilingKey(i - smoothDiff);
			if (startTime < 0)
				startTime = sd.floorKey(i - smoothDiff);
			if (startTime < 0)
				continue;
			long endTime = sd.floorKey(i + smoothDiff);
			if (endTime < 0)
			{
				endTime = sd.ceilingKey(i + smoothDiff);
				if (endTime < 0)
					continue;
			}
			int startIndex = sd.indexOfKey(startTime);
			final int endIndex = sd.indexOfKey(endTime);
			double localVSum = 0.0, weightSum = 0.0;
			for (; startIndex <= endIndex; startIndex++)
			{
				// The distance is scaled so a reading at the edge of the window gets x = 3. For
				// example, with a one-week window, a reading 3.5 days away gets x = 1.5. The curve
				// is then evaluated at −x²/2 = −1.125.
				final float x = (float)((double)(3.0f * Math.abs(i - sd.keyAt(startIndex))) / smoothDiff);
				// Every weight is divided by the same constant, so the weighted mean is unchanged.
				final double weight = BaseUtils.exponentialCurve(-x * x / 2.0f) / 1.0026513247930688;
				localVSum += sd.valueAt(startIndex) * weight;
				weightSum += weight;
			}
			avgSeries.put(i, localVSum / weightSum);
		}
	}

	/**
	 * Map version of addSmoothedSeries, used for the day-part series. An empty map adds nothing.
	 * Each sample uses the half-open key range [i − smoothDiff, i + smoothDiff) and the same
	 * weighting.
	 */
	private static void addSmoothedMap(
	        @NonNull final XYSeries avgSeries, @NonNull final Long2IntAVLTreeMap sd, final long smoothDiff, final long maxDistance)
	{
		if (!sd.isEmpty())
		{
			for (long i = sd.firstLongKey(), e = sd.lastLongKey(); i <= e; i += maxDistance)
			{
				final Long2IntSortedMap subMap = sd.subMap(i - smoothDiff, i + smoothDiff);
				double localVSum = 0.0, weightSum = 0.0;
				for (final Long2IntMap.Entry entry : subMap.long2IntEntrySet())
				{
					final float x = 3.0f * Math.abs(i - entry.getLongKey()) / smoothDiff;
					final double weight = BaseUtils.exponentialCurve(-x * x / 2.0f) / 1.0026513247930688;
					localVSum += entry.getIntValue() * weight;
					weightSum += weight;
				}
				avgSeries.put(i, localVSum / weightSum);
			}
		}
	}

	/**
	 * Builds the curves selected in visibleCurves, then starts a background ChartBuilder from the
	 * first diary entry's time. No task starts when the diary is empty or a load is still running.
	 * The default view spans 8 hours back and 4 hours ahead.
	 */
	private void loadInsulinChart(@NonNull final DataProvider dataProvider)
	{
		final int bloodsugarTitleId = dataProvider.getBloodsugarUnit().labelRes();

		final XYMultipleSeriesRenderer chartRenderer = renderer;
		final XYMultipleSeriesDataset dataset = this.dataset;
		configureAxesWithRange(chartRenderer, bloodsugarTitleId, 500, 0, 250, DateUtils.HOUR_IN_MILLIS * 8, DateUtils.HOUR_IN_MILLIS * 4);

		final Context context = getActivity();
		final Settings settings = Settings.getInstance2(context);
		int maxFactor = visibleCurves;
		// Removes curves whose data cannot exist or depends on another curve. For example, 1023
		// without a bolus insulin type becomes 1007. If the measurement bit 1 is off, the
		// prognosis bit 2 goes too. If prognosis is off, both range bits 4 and 8 go.
		if (settings.getBolusInsulinType() < 0)
			maxFactor &= ~0x10;
		if (settings.getBasisInsulinType() < 0)
			maxFactor &= ~0x20;
		if ((maxFactor & 1) != 1)
			maxFactor &= ~2;
		if ((maxFactor & 2) != 2)
			maxFactor &= ~0xc;
		final SparseArray<XYSeries> renderTargets = ChartBuilder.createSeries(context, maxFactor);
		final SparseArray<XYSeriesRenderer> renderers = ChartBuilder.createRenderers(context, maxFactor, renderTargets);
		for (int i = 0, len = renderTargets.size(); i < len; i++)
			dataset.addSeries(renderTargets.valueAt(i), renderTargets.keyAt(i));
		for (int i = 0, len = renderers.size(); i < len; i++)
			chartRenderer.addSeriesRenderer(renderers.valueAt(i));
		ChartBuilder.applyFillBetween(context, chartRenderer, maxFactor);
		seriesCache = renderTargets;
		rendererCache = renderers;
		final ContentResolver contentResolver = context.getContentResolver();

		// Only the earliest row is fetched, to learn where the diary begins.
		final Cursor cursor = contentResolver.query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.idTimeColumns, null, null, "time ASC LIMIT 1");
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				final long firstLessTime = cursor.getLong(1);
				cursor.close();
				// The background load reaches back to the first entry, so requestedFirstTime is
				// lowered to match. refreshData then finds nothing older to request.
				if (firstLessTime < requestedFirstTime)
					requestedFirstTime = firstLessTime;
				// Do not start another task while one is still running
				if (chartTask != null)
				{
					final DiaryUpdateTask oldTask = chartTask.get();
					if (oldTask != null && oldTask.getStatus() != AsyncTask.Status.FINISHED)
						return;
				}
				showPagerState();
				final DiaryUpdateTask newTask = new DiaryUpdateTask();
				onTaskFinished(newTask, true);
				newTask.execute(new ChartBuilder(context, this, System.currentTimeMillis(), firstLessTime, -1L, renderers, renderTargets));
			}
			else
				cursor.close();
		}
	}

	/**
	 * Draws systolic and diastolic values as two lines, each filled below in its theme colour.
	 * Only rows with both values are read, and the same time is used for both points.
	 */
	private void loadBloodPressure()
	{
		final XYMultipleSeriesRenderer chartRenderer = renderer;
		configureAxes(chartRenderer, R.string.unit_millimeterHg, 200, 0, 160);
		chartRenderer.setYLabels(5);
		final Resources localResources = getResources();
		final TypedArray a = getActivity().obtainStyledAttributes(new int[] {
		        R.attr.colorBloodPressureSystolic, R.attr.colorBloodPressureDiastolic, R.attr.colorBloodPressureSystolicFill, R.attr.colorBloodPressureDiastolicFill
		});
		final int systolicColor = a.getColor(0, localResources.getColor(R.color.bloodPressureSystolicColorLight));
		final int diastolicColor = a.getColor(1, localResources.getColor(R.color.bloodPressureDiastolicColorLight));
		final int systolicFillColor = a.getColor(2, localResources.getColor(R.color.bloodPressureSystolicFillColorLight));
		final int diastolicFillColor = a.getColor(3, localResources.getColor(R.color.bloodPressureDiastolicFillColorLight));
		a.recycle();
		final XYSeriesRenderer systolicLineRenderer = new XYSeriesRenderer();
		final FillOutsideLine systolicFill = new FillOutsideLine(FillOutsideLine.Type.BELOW);
		systolicFill.setColor(systolicFillColor);
		systolicLineRenderer.addFillOutsideLine(systolicFill);
		systolicLineRenderer.setColor(systolicColor);
		systolicLineRenderer.setLineWidth(2.0f);
		final XYSeriesRenderer diastolicLineRenderer = new XYSeriesRenderer();
		final FillOutsideLine diastolicFill = new FillOutsideLine(FillOutsideLine.Type.BELOW);
		diastolicFill.setColor(diastolicFillColor);
		diastolicLineRenderer.addFillOutsideLine(diastolicFill);
		diastolicLineRenderer.setColor(diastolicColor);
		diastolicLineRenderer.setLineWidth(2.0f);

		final XYSeries systolicSeries = new TimeSeries(getString(R.string.blood_pressure_sys), 1);
		final XYSeries diastolicSeries = new TimeSeries(getString(R.string.blood_pressure_dia), 1);
		dataset.addSeries(systolicSeries);
		dataset.addSeries(diastolicSeries);
		chartRenderer.addSeriesRenderer(systolicLineRenderer);
		chartRenderer.addSeriesRenderer(diastolicLineRenderer);
		final Cursor c = getActivity().getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.bloodPressureColumns,
		                "NOT blood_pressure_sys IS NULL AND NOT blood_pressure_dia IS NULL", null,
		                "time DESC");
		if (c != null)
		{
			while (c.moveToNext())
			{
				final long time = c.getLong(1);
				systolicSeries.put(time, c.getFloat(2));
				diastolicSeries.put(time, c.getFloat(3));
			}
			c.close();
		}
	}

	/**
	 * Projects every reading onto today's date, keeping its local time of day, and groups the
	 * points by age. Readings from up to 7 days ago count as current, then come one-week and
	 * two-week groups, and readings 21 or more days old fall into the oldest group. A smoothed
	 * average curve over the day is added from the readings younger than 21 days.
	 */
	private void loadBloodsugarStandardDay(@NonNull final DataProvider dataProvider)
	{
		final Calendar calendar = Calendar.getInstance();
		final long cMillis = calendar.getTimeInMillis();
		final int copyDay = calendar.get(Calendar.DAY_OF_YEAR);
		final int copyYear = calendar.get(Calendar.YEAR);
		final long dayStart = BaseUtils.truncateToDay(calendar);
		// The x axis covers exactly today, up to the last millisecond before the next midnight.
		final double dayEnd = dayStart + DateUtils.DAY_IN_MILLIS - 1;
		final Resources localResources = getResources();
		final TypedArray a = getActivity().obtainStyledAttributes(new int[] {
		        R.attr.colorBloodsugarLine, R.attr.colorBloodsugarLineAlternate, R.attr.colorBloodsugarLineAlternate2, R.attr.colorBloodsugarLineAlternate3
		});
		final int bloodsugarLineColor = a.getColor(0, localResources.getColor(R.color.bloodsugarLine));
		final int bloodsugarLineColorAlt = a.getColor(1, localResources.getColor(R.color.alternateBloodsugarLine));
		final int bloodsugarLineColorAlt2 = a.getColor(2, localResources.getColor(R.color.alternate2BloodsugarLine));
		final int bloodsugarLineColorAlt3 = a.getColor(3, localResources.getColor(R.color.alternate3BloodsugarLine));
		a.recycle();
		final int bloodsugarTitleId = dataProvider.getBloodsugarUnit().labelRes();

		final XYMultipleSeriesRenderer chartRenderer = renderer;
		chartRenderer.setYTitle(getString(bloodsugarTitleId));
		chartRenderer.setPointSize(15.0f);
		// Panning and zooming are allowed on y only, so the view always shows the whole day.
		chartRenderer.setPanEnabled(false, true);
		chartRenderer.setPanLimits(new double[] {
		        dayStart, dayEnd, 0, 500
		});
		chartRenderer.setZoomEnabled(false, true);
		chartRenderer.setZoomLimits(new double[] {
		        dayStart, dayEnd, 0, 500
		});
		chartRenderer.setXAxisMin(dayStart);
		chartRenderer.setXAxisMax(dayEnd);
		final XYSeries currentSeries = new TimeSeries(getString(R.string.bloodsugar_standard_day), 1);
		final XYSeries week1Series = new TimeSeries(getString(R.string.bloodsugar_standard_day_one_week_old), 1);
		final XYSeries week2Series = new TimeSeries(getString(R.string.bloodsugar_standard_day_two_weeks_old), 1);
		final XYSeries week3Series = new TimeSeries(getString(R.string.bloodsugar_standard_day_older), 1);
		final XYSeries avgSeries = new TimeSeries(getString(R.string.bloodsugar_standard_day_average), 1);
		final XYMultipleSeriesDataset dataSet = dataset;
		dataSet.addSeries(currentSeries);
		dataSet.addSeries(week1Series);
		dataSet.addSeries(week2Series);
		dataSet.addSeries(week3Series);
		dataSet.addSeries(avgSeries);
		chartRenderer.addSeriesRenderer(createPointRenderer(bloodsugarLineColor));
		chartRenderer.addSeriesRenderer(createPointRenderer(BaseUtils.scaleColorAlpha(bloodsugarLineColorAlt, 0.85f)));
		chartRenderer.addSeriesRenderer(createPointRenderer(BaseUtils.scaleColorAlpha(bloodsugarLineColorAlt2, 0.7f)));
		chartRenderer.addSeriesRenderer(createPointRenderer(BaseUtils.scaleColorAlpha(bloodsugarLineColorAlt3, 0.55f)));
		final XYSeriesRenderer avgRenderer = new XYSeriesRenderer();
		avgRenderer.setColor(bloodsugarLineColor);
		chartRenderer.addSeriesRenderer(avgRenderer);
		final Cursor c = getActivity().getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.bloodsugarColumns, "NOT bloodsugar IS NULL", null,
		                "(strftime('%H',time/1000,'unixepoch','localtime')+strftime('%M',time/1000,'unixepoch','localtime')/60.0+strftime('%f',time/1000,'unixepoch','localtime')/3600.0) ASC");
		if (c != null)
		{
			// 48 × 4 = 192 slots of 0.125 hours, which is 7.5 minutes each.
			final double[] avgSums = new double[48 * 4];
			final double[] avgCount = new double[48 * 4];
			Arrays.fill(avgSums, 0.0);
			Arrays.fill(avgCount, 0.0);
			while (c.moveToNext())
			{
				final long time = c.getLong(1);
				final int bloodsugar = c.getInt(2);
				// Rounded to whole days. For example, 6.6 days becomes 7, so the reading lands in
				// the one-week group.
				final int daysAgo = Math.round((cMillis - time) / (float)DateUtils.DAY_IN_MILLIS);
				calendar.setTimeInMillis(time);
				calendar.set(Calendar.YEAR, copyYear);
				calendar.set(Calendar.DAY_OF_YEAR, copyDay);
				final long basicTime = calendar.getTimeInMillis();
				if (daysAgo >= 21)
					week3Series.add(basicTime, bloodsugar);
				else
				{
					// The slot is the rounded time of day divided by 0.125 h. For example, 23:58
					// gives 23.967 / 0.125 = 191.7, which rounds to 192 and is capped to the last
					// slot, 191.
					final int minute_id = Math.min(avgSums.length - 1, Math.round((calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0f + calendar.get(Calendar.SECOND) / 3600.0f) / 0.125f));
					// Older readings count less in the average: weight 1 under 7 days, 0.75 from 7
					// days and 0.5 from 14 days.
					float weight = 1.0f;
					if (daysAgo >= 14)
					{
						weight = 0.5f;
						week2Series.add(basicTime, bloodsugar);
					}
					else if (daysAgo >= 7)
					{
						weight = 0.75f;
						week1Series.add(basicTime, bloodsugar);
					}
					else
						currentSeries.add(basicTime, bloodsugar);
					avgSums[minute_id] += weight * bloodsugar;
					avgCount[minute_id] += weight;
				}
			}
			c.close();
			// Gaussian kernel used to smooth the averages of the day slots
			final float[] kern = {
			        0.009192f, 0.011109f, 0.013374f, 0.016038f, 0.019157f, 0.022794f, 0.027016f, 0.031895f, 0.037508f, 0.043937f, 0.051267f, 0.059587f, 0.068988f, 0.07956f, 0.091394f, 0.104579f, 0.1192f, 0.135335f, 0.153056f, 0.172422f, 0.193481f, 0.216265f, 0.24079f, 0.267052f, 0.295023f, 0.324652f, 0.355865f, 0.388558f, 0.4226f, 0.457833f, 0.49407f, 0.531096f, 0.568671f, 0.606531f, 0.644389f, 0.681941f, 0.718868f, 0.75484f, 0.789522f, 0.822578f, 0.853676f, 0.882497f, 0.908734f, 0.932102f, 0.952345f, 0.969233f, 0.982575f, 0.992218f, 0.998049f, 1.0f, 0.998049f, 0.992218f, 0.982575f, 0.969233f, 0.952345f, 0.932102f, 0.908734f, 0.882497f, 0.853676f, 0.822578f, 0.789522f, 0.75484f, 0.718868f, 0.681941f, 0.644389f, 0.606531f, 0.568671f, 0.531096f, 0.49407f, 0.457833f, 0.4226f, 0.388558f, 0.355865f, 0.324652f, 0.295023f, 0.267052f, 0.24079f, 0.216265f, 0.193481f, 0.172422f, 0.153056f, 0.135335f, 0.1192f, 0.104579f, 0.091394f, 0.07956f, 0.068988f, 0.059587f, 0.051267f, 0.043937f, 0.037508f, 0.031895f, 0.027016f, 0.022794f, 0.019157f, 0.016038f, 0.013374f, 0.011109f, 0.009192f
			};
			// The kernel has 99 entries, so its half width is 49. Each slot is averaged over 49
			// slots on each side of it.
			final int halfKernel = kern.length / 2;
			double x = -1.0;
			double lastSValue = -1.0;
			for (int i = 0; i < avgSums.length; i++)
			{
				double sVSum = 0.0;
				double weightSum = 0;
				for (int j = i - halfKernel, k = 0; j <= i + halfKernel; j++, k++)
				{
					final int safeJ = (j % avgSums.length + avgSums.length) % avgSums.length; // wraps around midnight, also for negative indices
					// Slots without readings take no part. If no slot in reach has data, the value
					// becomes Double.MAX_VALUE.
					if (avgCount[safeJ] != 0)
					{
						final float weight = kern[k];
						sVSum += (avgSums[safeJ] / avgCount[safeJ]) * weight;
						weightSum += weight;
					}
				}
				final double value = weightSum == 0 ? Double.MAX_VALUE : sVSum / weightSum;
				// Each value is plotted at the middle of its slot: dayStart + i × 450000 ms +
				// 225000 ms.
				avgSeries.add(dayStart + (i * DateUtils.DAY_IN_MILLIS) / avgSums.length + (DateUtils.DAY_IN_MILLIS / avgSums.length) / 2, value);
				if (i == 0)
					x = value;
				if (i == (avgSums.length - 1))
					lastSValue = value;
			}

			// Adds the last slot's value half a slot before midnight and the first slot's value
			// half a slot after the next midnight. This lets the curve reach both edges of the
			// day.
			if (x > 0 && lastSValue > 0)
			{
				final long edge = dayStart - (DateUtils.DAY_IN_MILLIS / avgSums.length) / 2;
				avgSeries.add(edge, lastSValue);
				avgSeries.add(edge + DateUtils.DAY_IN_MILLIS + DateUtils.DAY_IN_MILLIS / avgSums.length, x);
			}
		}
	}

	private static String formatValue(final float value, @NonNull final ExtUnitFormat numberFormat, @NonNull final DataProvider dataProvider)
	{
		// Limits are in mg/dL, so they are converted to the user's unit and shown with one
		// decimal.
		return numberFormat.formatDecimal(UnitConverter.convertFromMgDl(value, dataProvider.getBloodsugarUnit()), 1);
	}

	/**
	 * Bar renderer that prints each value as a percentage with the distribution text size.
	 */
	@NonNull
	private static XYSeriesRenderer createDistributionRenderer(final Context context, final int color, final PercentNumberFormat percentFormat)
	{
		final XYSeriesRenderer statisticsRenderer = new XYSeriesRenderer();
		statisticsRenderer.setColor(color);
		statisticsRenderer.setChartValuesFormat(percentFormat);
		statisticsRenderer.setDisplayChartValues(true);
		statisticsRenderer.setChartValuesTextSize(context.getResources().getDimensionPixelSize(R.dimen.distribution_chart_value_text_size));
		return statisticsRenderer;
	}

	/**
	 * Shows the share of readings in five ranges set by the classifier's limits, either as five
	 * bars at x = 1 to 5 or as five pie slices. The x range −2 to 8 leaves room on both sides of
	 * the bars. Rows carry a value in column 0 and a count in column 1.
	 */
	private void loadDistribution()
	{
		final XYMultipleSeriesRenderer chartRenderer = renderer;

		chartRenderer.setPanLimits(new double[] {
		        -2, 8, 0, 100
		});
		chartRenderer.setZoomLimits(new double[] {
		        -2, 8, 0, 100
		});
		chartRenderer.setYTitle(null);
		chartRenderer.setXAxisMin(-2);
		chartRenderer.setXAxisMax(8);
		chartRenderer.setYAxisMin(0);
		chartRenderer.setYAxisMax(100);
		chartRenderer.setBarSpacing(0);
		chartRenderer.setBarWidth(50);
		chartRenderer.setXLabels(0);
		chartRenderer.setYLabels(0);
		chartRenderer.setZoomButtonsVisible(false);

		final Context context = getActivity();

		final Cursor c = context.getContentResolver().query(BloodsugarDistribution.contentUri, BloodsugarDistribution.projection, null, null,
		                "bloodsugar/5 ASC");
		if (c != null)
		{
			final DataProvider dataProvider = getIcon(context);
			final ExtUnitFormat numberFormat = new ExtUnitFormat(context, dataProvider);

			final BloodSugarClassifier blthreshold = dataProvider.getKetoneRules();
			final int[] subDistribution = new int[5];
			Arrays.fill(subDistribution, 0);
			int sum = 0;
			while (c.moveToNext())
			{
				final int bloodsugar = c.getInt(0);
				final int count = c.getInt(1);

				// Readings whose index is −1 are not put in any range but still count in sum. The
				// percentages therefore use all readings, for example 10 of 40 gives 25%.
				final int index = blthreshold.getIndex((float)bloodsugar);
				if (index != -1)
					subDistribution[index] += count;

				sum += count;
			}
			c.close();

			final float relt[] = new float[5];
			for (int x = 0; x < 5; x++)
				relt[x] = 100f * subDistribution[x] / sum;

			final String str0 = formatValue(blthreshold.veryLowLimit, numberFormat, dataProvider);
			final String str1 = formatValue(blthreshold.lowLimit, numberFormat, dataProvider);
			final String str2 = formatValue(blthreshold.highLimit, numberFormat, dataProvider);
			final String str3 = formatValue(blthreshold.veryHighLimit, numberFormat, dataProvider);
			final CategorySeries categorySeries;
			if (subChartType == 1)
			{
				categorySeries = this.categorySeries;
				if (categorySeries == null)
					return;
				categorySeries.add("<" + str0, relt[0]);
				categorySeries.add(str0 + "-" + str1, relt[1]);
				categorySeries.add(str1 + "-" + str2, relt[2]);
				categorySeries.add(str2 + "-" + str3, relt[3]);
				categorySeries.add(">=" + str3, relt[4]);
			}
			else
			{
				final XYSeries s0 = new XYSeries("<" + str0, 1);
				final XYSeries s1 = new XYSeries(str0 + "-" + str1, 1);
				final XYSeries s2 = new XYSeries(str1 + "-" + str2, 1);
				final XYSeries s3 = new XYSeries(str2 + "-" + str3, 1);
				final XYSeries s4 = new XYSeries(">=" + str3, 1);
				s0.add(1.0, relt[0]);
				s1.add(2.0, relt[1]);
				s2.add(3.0, relt[2]);
				s3.add(4.0, relt[3]);
				s4.add(5.0, relt[4]);
				final XYMultipleSeriesDataset dataSet = dataset;
				dataSet.addSeries(s0);
				dataSet.addSeries(s1);
				dataSet.addSeries(s2);
				dataSet.addSeries(s3);
				dataSet.addSeries(s4);
			}
			final Resources res = context.getResources();
			final PercentNumberFormat format = new PercentNumberFormat();
			final TypedArray a = context.obtainStyledAttributes(new int[] {
			        R.attr.colorTextVeryLow, R.attr.colorTextLow, R.attr.colorTextGood, R.attr.colorTextHigh, R.attr.colorTextVeryHigh
			});
			// Five renderers in the order very low to very high, matching the order of the five
			// series and slices.
			chartRenderer.addSeriesRenderer(createDistributionRenderer(context, a.getColor(0, res.getColor(R.color.textVeryLow)), format));
			chartRenderer.addSeriesRenderer(createDistributionRenderer(context, a.getColor(1, res.getColor(R.color.textLow)), format));
			chartRenderer.addSeriesRenderer(createDistributionRenderer(context, a.getColor(2, res.getColor(R.color.textGood)), format));
			chartRenderer.addSeriesRenderer(createDistributionRenderer(context, a.getColor(3, res.getColor(R.color.textHigh)), format));
			chartRenderer.addSeriesRenderer(createDistributionRenderer(context, a.getColor(4, res.getColor(R.color.textVeryHigh)), format));
			a.recycle();
		}
	}

	/**
	 * Redraws through postInvalidate, which may be called off the main thread.
	 */
	@Override
	public void onDataChanged()
	{
		final GraphicalView chartView = this.chartView;
		if (chartView != null)
			chartView.postInvalidate();
	}

	/**
	 * Reports the earliest requested time, the same value refreshData compares against.
	 */
	@Override
	public long getTimestamp()
	{
		return requestedFirstTime;
	}

	/**
	 * Makes the given task the current one. With cancelRunning set, it first cancels the task
	 * referenced before; cancelling an AsyncTask that has already finished has no effect. The cast
	 * requires a DiaryUpdateTask.
	 */
	@Override
	public void onTaskFinished(final AsyncTask<?, ?, ?> task, final boolean cancelRunning)
	{
		final WeakReference<DiaryUpdateTask> chartTask = this.chartTask;
		if (cancelRunning && chartTask != null)
		{
			final DiaryUpdateTask oldTask = chartTask.get();
			if (oldTask != null)
				oldTask.cancel(true);
		}
		this.chartTask = new WeakReference<DiaryUpdateTask>((DiaryUpdateTask)task);
	}

	/**
	 * Passes the builder's context, series and time window on to buildFromSparseSeries.
	 */
	@Nullable
	public static ValueRangeTracker buildFromChartBuilder(@NonNull final ChartBuilder chartBuilder, @Nullable final DiaryEntry singleEvent, final int seriesKind, final int showKind,
	        final int filterEvents, @Nullable final ValueRangeTracker detailsTracker, @Nullable final AsyncTask<?, ?, ?> task,
	        @NonNull final DataProvider dataProvider)
	{
		return buildFromSparseSeries(chartBuilder.context, chartBuilder.series, chartBuilder.getWindowStart(), chartBuilder.getWindowEnd(), singleEvent, seriesKind, showKind, filterEvents, detailsTracker, task, dataProvider);
	}

	/**
	 * Picks the curves by their flag keys: 1 measured, 2 prognosis, 4 and 8 the range bounds, 16
	 * bolus, 32 basis, 64 carbohydrates, 128 sports, 256 insulin factor, 512 basis rate. A missing
	 * key passes null, and that curve is skipped.
	 */
	@Nullable
	public static ValueRangeTracker buildFromSparseSeries(@NonNull final Context context, @NonNull final SparseArray<XYSeries> renderTargets, final long startTime, final long endTime,
	        @Nullable final DiaryEntry singleEvent, final int seriesKind, final int showKind,
	        final int filterEvents, @Nullable final ValueRangeTracker detailsTracker, @Nullable final AsyncTask<?, ?, ?> task,
	        @NonNull final DataProvider dataProvider)
	{
		return buildFromSeries(context, (TimeSeries)renderTargets.get(1), (TimeSeries)renderTargets.get(2),
		        (TimeSeries)renderTargets.get(4),
		        (TimeSeries)renderTargets.get(8),
		        (TimeSeries)renderTargets.get(16),
		        (TimeSeries)renderTargets.get(32),
		        (TimeSeries)renderTargets.get(64),
		        (TimeSeries)renderTargets.get(128),
		        (TimeSeries)renderTargets.get(256), (TimeSeries)renderTargets.get(512), startTime,
		        endTime,
		        singleEvent, seriesKind, showKind, filterEvents, detailsTracker, task, dataProvider);
	}

	/**
	 * Loads the activity impacts for the window, which also fills actualValues with measurements.
	 * It copies those into the measured series, then simulates the timeline. It returns null if
	 * the task was cancelled.
	 */
	@Nullable
	public static ValueRangeTracker buildFromSeries(@NonNull final Context context, @Nullable final TimeSeries measuredSeries, @Nullable final TimeSeries prognosisSeries,
	        @Nullable final TimeSeries rangeLowerSeries, @Nullable final TimeSeries rangeUpperSeries, @Nullable final TimeSeries bolusSeries,
	        @Nullable final TimeSeries basisSeries,
	        @Nullable final TimeSeries carbohydratesSeries, @Nullable final TimeSeries sportsSeries, @Nullable final TimeSeries insulinFactorSeries,
	        @Nullable final TimeSeries basisRateSeries, final long startTime, final long endTime,
	        @Nullable final DiaryEntry singleEvent, final int seriesKind, final int showKind,
	        final int filterEvents, @Nullable final ValueRangeTracker detailsTracker, @Nullable final AsyncTask<?, ?, ?> task,
	        @NonNull final DataProvider dataProvider)
	{
		final Long2IntAVLTreeMap actualValues = new Long2IntAVLTreeMap();
		final Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts = ActivityImpact.loadImpacts(context, startTime, endTime, -1L, singleEvent, seriesKind,
		        showKind, actualValues, dataProvider);

		if (measuredSeries != null)
			for (final Long2IntMap.Entry entry : actualValues.long2IntEntrySet())
				measuredSeries.put(entry.getLongKey(), entry.getIntValue());
		if (task != null && task.isCancelled())
			return null;

		return buildTimeline(context, dataProvider, prognosisSeries, rangeLowerSeries, rangeUpperSeries, bolusSeries, basisSeries, carbohydratesSeries, sportsSeries,
		        insulinFactorSeries, basisRateSeries, startTime,
		        endTime,
		        actualValues, impacts, filterEvents, detailsTracker, task);
	}

	/**
	 * Simulates blood sugar in six-minute steps from a measurement before the window to a point
	 * after it, and writes prognosis, range, insulin, carbohydrate, sports, basis rate and insulin
	 * factor curves into whichever series are non-null. When a measurement arrives, readings since
	 * the previous one are shifted towards it. It returns the tracker, or null if the task was
	 * cancelled.
	 */
	@Nullable
	public static ValueRangeTracker buildTimeline(@NonNull final Context context, @NonNull final DataProvider dataProvider, @Nullable final TimeSeries prognosisSeries,
	        @Nullable final TimeSeries rangeLowerSeries, @Nullable final TimeSeries rangeUpperSeries,
	        @Nullable final TimeSeries bolusSeries, @Nullable final TimeSeries basisSeries, @Nullable final TimeSeries carbohydratesSeries,
	        @Nullable final TimeSeries sportsSeries, @Nullable final TimeSeries insulinFactorSeries, @Nullable final TimeSeries basisRateSeries,
	        final long startTime, final long endTime,
	        @NonNull final Long2IntAVLTreeMap measurements, @Nullable final Long2ReferenceAVLTreeMap<List<ActivityImpact>> impacts, final int flags,
	        @Nullable final ValueRangeTracker tracker, @Nullable final AsyncTask<?, ?, ?> task)
	{
		// Starts one day before the window, so effects that began earlier are already present when
		// the window opens.
		long simulationStart = startTime - DateUtils.DAY_IN_MILLIS;
		// Start at the last measurement before the requested range, else at the first one after it
		final ObjectSortedSet<Long2IntMap.Entry> previousSet = measurements.headMap(1L + simulationStart).long2IntEntrySet();
		final Long2IntMap.Entry firstMeasurement;
		if (previousSet != null && !previousSet.isEmpty())
			firstMeasurement = previousSet.last();
		else
		{
			final ObjectSortedSet<Long2IntMap.Entry> nextSet = measurements.tailMap(simulationStart).long2IntEntrySet();
			// Both branches take the first measurement at or after the start.
			if (measurements.containsKey(simulationStart))
				firstMeasurement = nextSet.first();
			else if (nextSet != null && !nextSet.isEmpty())
				firstMeasurement = nextSet.first();
			else
				firstMeasurement = null;
		}
		float bloodsugar = firstMeasurement == null ? -1.0f : firstMeasurement.getIntValue();
		long lastMeasurementTime = firstMeasurement == null ? -1L : firstMeasurement.getLongKey();
		// With no measurement at all, the start stays a day before the window and bloodsugar stays
		// −1.
		if (lastMeasurementTime > 0L)
			simulationStart = lastMeasurementTime;
		// The end lies at least one step (360000 ms) after the start.
		long simulationEnd = Math.max(endTime, 360000L + simulationStart);
		final boolean hasImpacts = impacts != null && !impacts.isEmpty();
		final ObjectSortedSet<Long2IntMap.Entry> laterSet = measurements.tailMap(simulationEnd).long2IntEntrySet();
		// Unless a measurement lies exactly at the end, the end moves to the latest later
		// measurement. If none exists, it becomes 144000000 ms (40 h) after the last earlier
		// measurement, and at least 40 h after the last impact. For example, a final reading at T
		// with no impacts gives an end of T + 40 h.
		if (!measurements.containsKey(simulationEnd))
		{
			if (laterSet != null && !laterSet.isEmpty())
				simulationEnd = laterSet.last().getLongKey();
			else
			{
				final ObjectSortedSet<Long2IntMap.Entry> earlierSet = measurements.headMap(1L + simulationEnd).long2IntEntrySet();
				if (!earlierSet.isEmpty())
					simulationEnd = earlierSet.last().getLongKey() + 144000000L;
				if (hasImpacts)
					simulationEnd = Math.max(simulationEnd, impacts.lastLongKey() + 144000000L);
			}
		}
		final Long2ReferenceAVLTreeMap<AdjustedReading> readings = new Long2ReferenceAVLTreeMap<AdjustedReading>();
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(simulationStart);
		float hourOfDay = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0f + calendar.get(Calendar.SECOND) / 3600.0f;
		final long now = System.currentTimeMillis();
		int bloodsugarNow = -1;
		int bloodsugarInOneHour = -1;
		int bloodsugarInTwoHours = -1;
		int bloodsugarInFourHours = -1;
		final InsulinActivityModel model = new InsulinActivityModel(bloodsugar, 0.0f);
		final ExtUnitFormat format = new ExtUnitFormat(context);
		final TimeSlicing timeSlicing = dataProvider.getDoseTable();
		// Basis rate state. Each collected timestamp flips basisActive. When it starts active, the
		// first timestamp is skipped and the next change comes from index 1.
		BasisRate currentRate = BasisRate.findPrevious(context, simulationStart);
		final TemporaryChangeTimes changeTimes = BasisRate.collectEntryTimes(context, simulationStart, DateUtils.DAY_IN_MILLIS + simulationEnd);
		boolean basisActive = changeTimes.active;
		int changeIndex = changeTimes.active ? 1 : 0;
		long nextChange;
		if (changeTimes.timestamps != null && changeIndex < changeTimes.timestamps.length)
			nextChange = changeTimes.timestamps[changeIndex++];
		else
			nextChange = -1L;
		DiaryEntry2 currentTempRate = DiaryProvider.Diary.findPumpTempChangeBefore(context, simulationStart);
		// A temporary rate of kind 0 is relative to the basis rate
		boolean relativeTempRate;
		// A temporary rate that ended before the start is dropped. A kind of 0 makes the value
		// relative to the current basis rate.
		if (currentTempRate != null && simulationStart > currentTempRate.getPumpTempRateEndMillis())
		{
			currentTempRate = null;
			relativeTempRate = false;
		}
		else
			relativeTempRate = currentTempRate != null && currentTempRate.getPumpTempRateKindOrZero() == 0;
		BasisRate nextRate = BasisRate.findNext(context, simulationStart);
		DiaryEntry2 nextTempRate = DiaryProvider.Diary.findPumpTempChangeAfter(context, simulationStart);
		long nextRateTime = nextRate == null ? -1L : nextRate.getTime(context);
		long tempRateEnd = currentTempRate == null ? -1L : currentTempRate.getPumpTempRateEndMillis();
		long nextTempRateTime = nextTempRate == null ? -1L : nextTempRate.getTimeMillis();
		// The model runs only when at least one of these six curves is requested. The insulin
		// factor and basis rate curves do not need it.
		final boolean simulate = prognosisSeries != null || rangeLowerSeries != null || rangeUpperSeries != null || bolusSeries != null || basisSeries != null
		        || carbohydratesSeries != null;
		float minuteOfDay = TimeUtils.minuteOfDayFromMillis(simulationStart);
		// The basis rate curve is drawn one day further, and the loop runs to that later end.
		final long loopEnd = basisRateSeries == null ? simulationEnd : DateUtils.DAY_IN_MILLIS + simulationEnd;
		BloodsugarCorrection.Data correctionData = BloodsugarCorrection.Data.defaultAt(0, 1440);
		long lastReadingTime = lastMeasurementTime;
		long time = simulationStart;
		// Simulate in steps of six minutes
		while (time <= loopEnd)
		{
			step:
			{
				if (basisRateSeries != null)
				{
					// Flips the basis state when a change time is reached, then moves to the next
					// change time or marks the list as exhausted with −1.
					if (time >= nextChange && nextChange > 0L)
					{
						basisActive = !basisActive;
						if (changeIndex >= 0 && changeIndex < changeTimes.timestamps.length)
							nextChange = changeTimes.timestamps[changeIndex++];
						else
						{
							nextChange = -1L;
							changeIndex = -1;
						}
					}
					if (basisActive)
					{
						// A temporary change that has started becomes current and the one after it
						// is looked up. Otherwise the current one ends once its end time passes.
						if (nextTempRateTime > 0L && time >= nextTempRateTime)
						{
							relativeTempRate = nextTempRate != null && nextTempRate.getPumpTempRateKindOrZero() == 0;
							final DiaryEntry2 laterTempRate = DiaryProvider.Diary.findPumpTempChangeAfter(context, time);
							tempRateEnd = nextTempRate == null ? -1L : nextTempRate.getPumpTempRateEndMillis();
							nextTempRateTime = laterTempRate == null ? -1L : laterTempRate.getTimeMillis();
							currentTempRate = nextTempRate;
							nextTempRate = laterTempRate;
						}
						else if (time >= tempRateEnd)
							currentTempRate = null;
						if (nextRateTime > 0L && time >= nextRateTime)
						{
							final BasisRate laterRate = BasisRate.findNext(context, time);
							nextRateTime = laterRate == null ? -1L : laterRate.getTime(context);
							currentRate = nextRate;
							nextRate = laterRate;
						}
						if (currentRate != null)
						{
							final float rate = currentRate.getRateAt(time);
							// A relative temporary rate adds value × rate to the rate, and an
							// absolute one adds the value. For example, a rate of 1.0 with a
							// relative 0.5 gives 1.5. The total is plotted × 4.
							final float totalRate = currentTempRate != null ? (relativeTempRate ? currentTempRate.getPumpTempRateValue() * rate : currentTempRate.getPumpTempRateValue()) + rate : rate;
							synchronized (basisRateSeries)
							{
								basisRateSeries.put(time, totalRate * 4.0f);
							}
						}
					}
					else
					{
						synchronized (basisRateSeries)
						{
							basisRateSeries.put(time, 0.0);
						}
					}
					// Past simulationEnd only the basis rate is written. The rest of the step is
					// skipped, but time still advances.
					if (time >= simulationEnd)
						break step;
				}
				model.reset(bloodsugar);
				if (simulate)
				{
					// With flag bit 1, the model runs with the default correction data and
					// measurements are ignored.
					if ((flags & 1) == 1)
						model.accumulate(time, correctionData.offset, correctionData.amount, impacts, flags);
					else
					{
						// A measurement inside this step, in [time, time + 6 min), takes the last
						// one found. The readings since the previous measurement are shifted
						// towards it, written out and cleared, and the model continues from the
						// measured value.
						final Long2IntSortedMap stepMeasurements = measurements.subMap(time, 360000L + time);
						if (!stepMeasurements.isEmpty())
						{
							final long measurementTime = stepMeasurements.lastLongKey();
							final float measured = stepMeasurements.get(measurementTime);
							adjustReadings(readings, bloodsugar, measured, lastMeasurementTime, lastReadingTime, time);
							model.setInsulinOnBoard(measured);
							writeReadings(lastMeasurementTime, readings, prognosisSeries, rangeLowerSeries, rangeUpperSeries, tracker);
							readings.clear();
							model.resetGlucoseEffect();
							lastMeasurementTime = measurementTime;
							bloodsugar = measured;
						}
						else
						{
							if ((flags & 1) != 1)
								correctionData = dataProvider.getDataAt((int)minuteOfDay);
							model.accumulate(time, correctionData.offset, correctionData.amount, impacts, flags);
							bloodsugar = model.getInsulinOnBoard();
						}
					}
				}
				// Readings are kept only within 40 hours of the last measurement, so the prognosis
				// stops that long after the last reading.
				final long sinceMeasurement = time - lastMeasurementTime;
				if (sinceMeasurement < 144000000L)
				{
					readings.put(time, new AdjustedReading(Math.max(0.0f, bloodsugar), model.getGlucoseEffect(), sinceMeasurement, lastMeasurementTime));
					lastReadingTime = time;
				}
				if (tracker != null)
				{
					tracker.recordFloatA(time, model.getBolusTotal());
					tracker.recordFloatB(time, model.getBasalTotal());
					tracker.recordFloatC(time, model.getCarbTotal());
				}
				final List<ActivityImpact> list = model.getRecentEntries();
				if (model.getBolusTotal() > 0.0f && bolusSeries != null)
				{
					synchronized (bolusSeries)
					{
						// Bolus activity is plotted × 2. Each bolus impact is labelled at its
						// onset.
						bolusSeries.put(time, 2.0f * model.getBolusTotal());
						for (final ActivityImpact activity : list)
							switch (activity.type)
							{
								case BOLUS_INSULIN:
								case CORRECTION_INSULIN:
									bolusSeries.setAnnotation(format.formatInsulin(activity.amount), activity.onsetTime, 5.0, activity.cacheKey(), 0.00001f);
									break;
								case PUMP_BOLUS_INSULIN:
								case PUMP_CORRECTION_INSULIN:
									// A pump bolus with scale 0 is labelled with its amount, and
									// one with a positive scale with scale per hours. A negative
									// scale gets no label.
									if (activity.scale >= 0.0f)
										bolusSeries.setAnnotation(activity.scale == 0.0f ? format.formatInsulin(activity.amount) : format.formatInsulin(activity.scale) + "/" + context.getResources().getQuantityString(
										        R.plurals.hours_short, activity.extendedDuration, activity.extendedDuration), activity.onsetTime, 5.0, activity.cacheKey(), 0.00001f);
									break;
								default:
									break;
							}
					}
				}
				if (model.getBasalTotal() > 0.0f && basisSeries != null)
				{
					synchronized (basisSeries)
					{
						// Basal activity is plotted × 4. With flag bit 4 the bolus activity is
						// stacked on top of it.
						basisSeries.put(time, ((flags & 4) == 4 ? (double)(model.getBolusTotal() + model.getBasalTotal()) : model.getBasalTotal()) * 4.0);
						for (final ActivityImpact activity : list)
							switch (activity.type)
							{
								case BASIS_INSULIN:
									basisSeries.setAnnotation(format.formatInsulin(activity.amount), activity.onsetTime, 5.0, activity.cacheKey(), 0.00001f);
									break;
								default:
									break;
							}
					}
				}
				if (model.getCarbTotal() > 0.0f && carbohydratesSeries != null)
				{
					synchronized (carbohydratesSeries)
					{
						carbohydratesSeries.put(time, 2.0f * model.getCarbTotal());
						for (final ActivityImpact activity : list)
							switch (activity.type)
							{
								case CARBOHYDRATE_SUPPLY:
									carbohydratesSeries.setAnnotation(format.formatNutrient((double)activity.amount), activity.onsetTime, 5.0, activity.cacheKey(), 0.00001f);
									break;
								default:
									break;
							}
					}
				}
				if (model.getSportsTotal() > 0.0f && sportsSeries != null)
				{
					synchronized (sportsSeries)
					{
						sportsSeries.put(time, 3.0f * model.getSportsTotal());
					}
				}
				if (prognosisSeries != null)
				{
					// Each value is taken from the first step at or after now, now + 1 h, + 2 h
					// and + 4 h. Once set, it stays fixed.
					bloodsugarNow = bloodsugarNow < 0 && time >= now ? Math.round(bloodsugar) : bloodsugarNow;
					bloodsugarInOneHour = bloodsugarInOneHour < 0 && time >= DateUtils.HOUR_IN_MILLIS + now ? Math.round(bloodsugar) : bloodsugarInOneHour;
					bloodsugarInTwoHours = bloodsugarInTwoHours < 0 && time >= 2 * DateUtils.HOUR_IN_MILLIS + now ? Math.round(bloodsugar) : bloodsugarInTwoHours;
					bloodsugarInFourHours = bloodsugarInFourHours < 0 && time >= 4 * DateUtils.HOUR_IN_MILLIS + now ? Math.round(bloodsugar) : bloodsugarInFourHours;
				}
				// The task is checked at every step, so a cancelled load stops quickly.
				if (task != null && task.isCancelled())
					return null;
			}
			time += 360000L;
			// Six minutes each step, which is 0.1 of an hour, wrapping at midnight.
			minuteOfDay = (6.0f + minuteOfDay) % 1440.0f;
			hourOfDay = (0.1f + hourOfDay) % 24.0f;
		}
		// Draws the insulin factor through simulationEnd + 1 day in six-minute steps. Three
		// dose-table slices are kept as previous, current and next, and the factor at each minute
		// is taken from the current slice with both neighbours. The window shifts forward after
		// each step, and the slices are looked up again when the minute falls outside both
		// previous and current.
		if (insulinFactorSeries != null)
		{
			float factorMinute = TimeUtils.minuteOfDayFromMillis(simulationStart);
			final int startIndex = timeSlicing.indexOfTime(dataProvider, simulationStart);
			int nextIndex = timeSlicing.nextIndex(startIndex);
			// Window of slices around the current minute, shifted along while stepping
			BloodsugarCorrection.Data lastPrevious = timeSlicing.getDataAt(dataProvider, timeSlicing.previousIndex(startIndex));
			BloodsugarCorrection.Data previous = timeSlicing.getDataAt(dataProvider, startIndex);
			BloodsugarCorrection.Data current = timeSlicing.getDataAt(dataProvider, nextIndex);
			final long factorEnd = DateUtils.DAY_IN_MILLIS + simulationEnd;
			long factorTime = simulationStart;
			while (factorTime <= factorEnd)
			{
				final int minute = (int)factorMinute;
				final BloodsugarCorrection.Data next;
				if (!TimeUtils.isMinuteInRange(minute, previous.startMinute(), previous.endMinute()))
				{
					if (TimeUtils.isMinuteInRange(minute, current.startMinute(), current.endMinute()))
					{
						nextIndex = timeSlicing.nextIndex(nextIndex);
						next = timeSlicing.getDataAt(dataProvider, nextIndex);
					}
					else
					{
						final int minuteIndex = timeSlicing.indexOfMinute(dataProvider, minute);
						nextIndex = timeSlicing.nextIndex(minuteIndex);
						previous = timeSlicing.getDataAt(dataProvider, timeSlicing.previousIndex(minuteIndex));
						current = timeSlicing.getDataAt(dataProvider, minuteIndex);
						next = timeSlicing.getDataAt(dataProvider, nextIndex);
					}
				}
				else
				{
					next = current;
					current = previous;
					previous = lastPrevious;
				}
				final float factor = current.valueAt(minute, previous, next);
				if (tracker != null)
					tracker.recordFloatD(factorTime, factor);
				synchronized (insulinFactorSeries)
				{
					// The factor is plotted × 100.
					insulinFactorSeries.put(factorTime, factor * 100.0f);
					factorTime += 360000L;
					factorMinute = (factorMinute + 6.0f) % 1440.0f;
					lastPrevious = previous;
					previous = current;
					current = next;
				}
			}
		}
		if (prognosisSeries != null)
		{
			synchronized (prognosisSeries)
			{
				// The now label is placed 5 minutes (300000 ms) after now. Each later label is
				// shown only when its value differs from the one before. For example, 120 now and
				// 120 after one hour shows the now label only.
				if (bloodsugarNow > 0)
					prognosisSeries.setAnnotation(context.getString(R.string.now) + ": " + format.formatIntDefault(bloodsugarNow),
					        300000L + now, bloodsugarNow, "current_bloodsugar", -1.0);
				if (bloodsugarInOneHour > 0 && bloodsugarInOneHour != bloodsugarNow)
					prognosisSeries.setAnnotation(format.formatIntDefault(bloodsugarInOneHour), DateUtils.HOUR_IN_MILLIS + now, bloodsugarInOneHour, "bloodsugar_in_one_hour", -1.0);
				if (bloodsugarInTwoHours > 0 && bloodsugarInTwoHours != bloodsugarInOneHour)
					prognosisSeries.setAnnotation(format.formatIntDefault(bloodsugarInTwoHours), 2 * DateUtils.HOUR_IN_MILLIS + now, bloodsugarInTwoHours, "bloodsugar_in_two_hours",
					        -1.0);
				if (bloodsugarInFourHours > 0 && bloodsugarInFourHours != bloodsugarInTwoHours)
					prognosisSeries.setAnnotation(format.formatIntDefault(bloodsugarInFourHours), 4 * DateUtils.HOUR_IN_MILLIS + now, bloodsugarInFourHours, "bloodsugar_in_four_hours",
					        -1.0);
			}
		}
		// Writes the readings that follow the last measurement, which no later measurement
		// flushed.
		writeReadings(lastMeasurementTime, readings, prognosisSeries, rangeLowerSeries, rangeUpperSeries, tracker);
		return tracker;
	}

	/**
	 * Shifts the simulated readings since the last measurement linearly towards a new measured value
	 */
	private static void adjustReadings(@NonNull final Long2ReferenceAVLTreeMap<AdjustedReading> readings, final float simulatedValue, final float measuredValue,
	        final long lastMeasurementTime, final long lastReadingTime, final long time)
	{
		// Differences of up to 1 are ignored. Otherwise each reading from adjustStart on is
		// shifted by the difference times its share of the way to the new measurement. For
		// example, simulated 150 and measured 180 shift a reading halfway along by 15.
		final float difference = measuredValue - simulatedValue;
		if (Math.abs(difference) > 1.0f)
		{
			// The adjustment starts no earlier than the last measurement and covers at most the
			// last 40 hours before this step.
			final long adjustStart = Math.max(lastMeasurementTime, Math.min(lastReadingTime, time - 144000000L));
			final Long2ReferenceSortedMap<AdjustedReading> adjusted = readings.tailMap(adjustStart);
			final float duration = time - adjustStart;
			for (final Long2ReferenceMap.Entry<AdjustedReading> entry : adjusted.long2ReferenceEntrySet())
			{
				final float progress = (entry.getLongKey() - adjustStart) / duration;
				entry.getValue().applyAdjustment(progress * difference);
			}
		}
	}

	/**
	 * Replaces the prognosis points in [first, last + 6 min) with the adjusted levels and records
	 * them in the tracker. The range bounds get the clamped level minus and plus the slope, the
	 * lower one floored at 0. The readings are cleared afterwards.
	 */
	private static void writeReadings(final long lastMeasurementTime, @NonNull final Long2ReferenceAVLTreeMap<AdjustedReading> readings, @Nullable final TimeSeries prognosisSeries,
	        @Nullable final TimeSeries rangeLowerSeries, @Nullable final TimeSeries rangeUpperSeries, @Nullable final ValueRangeTracker tracker)
	{
		if (!readings.isEmpty())
		{
			final double first = readings.firstLongKey();
			final double end = readings.lastLongKey() + 360000L;
			// Three minutes before the earlier of the first reading and the last measurement.
			final double rangeStart = (lastMeasurementTime >= first ? first : lastMeasurementTime) - 180000.0;
			if (prognosisSeries != null)
			{
				synchronized (prognosisSeries)
				{
					prognosisSeries.removeRange(first, end);
					for (final Long2ReferenceMap.Entry<AdjustedReading> entry : readings.long2ReferenceEntrySet())
					{
						final AdjustedReading reading = entry.getValue();
						prognosisSeries.put(entry.getLongKey(), reading.getAdjustedLevel());
						if (tracker != null)
							tracker.recordInt(entry.getLongKey(), (int)reading.getAdjustedLevel());
					}
				}
			}
			if (rangeLowerSeries != null)
			{
				synchronized (rangeLowerSeries)
				{
					rangeLowerSeries.removeRange(first, end);
					rangeLowerSeries.put(rangeStart, Double.MAX_VALUE);
					for (final Long2ReferenceMap.Entry<AdjustedReading> entry : readings.long2ReferenceEntrySet())
					{
						final AdjustedReading reading = entry.getValue();
						rangeLowerSeries.put(entry.getLongKey(), Math.max(0.0f, reading.getClampedLevel() - reading.getSlope()));
					}
				}
			}
			if (rangeUpperSeries != null)
			{
				synchronized (rangeUpperSeries)
				{
					rangeUpperSeries.removeRange(first, end);
					rangeUpperSeries.put(rangeStart, Double.MAX_VALUE);
					for (final Long2ReferenceMap.Entry<AdjustedReading> entry : readings.long2ReferenceEntrySet())
					{
						final AdjustedReading reading = entry.getValue();
						rangeUpperSeries.put(entry.getLongKey(), reading.getClampedLevel() + reading.getSlope());
					}
				}
			}
			readings.clear();
		}
	}

	/**
	 * Shows an indeterminate progress bar while a chart load runs.
	 */
	public void showPagerState()
	{
		final FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity)
		{
			final AppCompatActivity compatActivity = (AppCompatActivity)activity;
			compatActivity.setSupportProgressBarIndeterminate(true);
			compatActivity.setSupportProgressBarVisibility(true);
		}
	}

	/**
	 * Hides the progress bar and schedules a delayed refresh so the chart shows what the finished
	 * load wrote.
	 */
	public void hidePagerState()
	{
		final FragmentActivity activity = getActivity();
		if (activity instanceof AppCompatActivity)
			((AppCompatActivity)activity).setSupportProgressBarVisibility(false);
		final GraphicalView chartView = this.chartView;
		if (chartView != null)
		{
			chartView.removeCallbacks(refreshRunnable);
			chartView.postDelayed(refreshRunnable, 250L);
		}
	}
}
