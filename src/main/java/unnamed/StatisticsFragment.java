/*
 * Statistics screen: a date-range card fragment that supplies its card manager, loader and load
 * task, plus static helpers that build an insulin-share pie chart. applyCardData creates a
 * DataProvider before the base class runs, and createLoader hands that provider and a query filter
 * to each new StatisticsCardAdapter. When card content arrives, bindCardContent reads the
 * Statistics object from custom slot 0, resets the default date range and day count from it, then
 * fills views for specific card types. The day-part spinner reports back through
 * DayPartSelectionListener into setDayPart. Changes to the three unit preferences call
 * refreshPreferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.text.DateFormat;
import java.util.Date;

import org.achartengine.chart.AbstractChart;
import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Statistics Screen
 */
public class StatisticsFragment extends DateRangeFragment implements AbsorberHost
   {
   /**
    * Replaced on each applyCardData call. Loaders made by createLoader take whatever instance is
    * current at that moment.
    */
   DataProvider statisticsHelper;

   @Override
   protected void applyCardData()
      {
      // Assigned before the base call, so any loader created from within that call already sees
      // the new provider.
      statisticsHelper=new DataProvider(getActivity());
      super.applyCardData();
      }

   @Override
   public int getCount()
      {
      return 3;
      }

   @Nullable
   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
      {
      // Picks the layout from the theme attribute dynamicLayoutDateSelection, or
      // dynamic_columns_date_selection when the theme leaves it undefined. The TypedArray is
      // recycled as soon as the id is read.
      TypedArray ta=inflater.getContext().obtainStyledAttributes(new int[] { R.attr.dynamicLayoutDateSelection });
      int id=ta.getResourceId(0,R.layout.dynamic_columns_date_selection);
      ta.recycle();
      // attachToRoot is false because the fragment framework adds the returned view to the
      // container itself.
      return inflater.inflate(id,container,false);
      }

   @Override
   public int getInitialIndex()
      {
      return R.id.title_container;
      }

   @Override
   public String getCacheKey()
      {
      return "Statistics Screen";
      }

   // Initialization /////////////////////////////////////////////////////////////

   @Override
   public void onCreate(Bundle savedInstanceState)
      {
      super.onCreate(savedInstanceState);

      // setScreenMode(1): no such member anywhere (nothing holds a screen mode)
      }

   @Override
   public boolean hasAbsorber()
      {
      return true;
      }

   @Nullable
   @Override
   public View getAbsorberView()
      {
      // The absorber view is looked up once and kept in contentView. While the fragment has no
      // view, null is returned and the lookup runs again on the next call.
      if(contentView==null)
         {
         View view=getView();
         contentView=view==null?null:view.findViewById(R.id.absorber);
         }
      return contentView;
      }

   // Chart //////////////////////////////////////////////////////////////////////

   @NonNull
   static XYMultipleSeriesRenderer createChartRenderer(@NonNull Context context)
      {
      // Text sizes come from dimension resources. The label colour comes from the theme's
      // textColorSecondary, with dark grey when the theme doesn't resolve it.
      Resources r=context.getResources();
      XYMultipleSeriesRenderer renderer=new XYMultipleSeriesRenderer();
      renderer.setChartTitleTextSize(r.getDimensionPixelSize(R.dimen.chart_title_text_size));
      renderer.setLabelsTextSize(r.getDimensionPixelSize(R.dimen.chart_labels_text_size));
      renderer.setLegendTextSize(r.getDimensionPixelSize(R.dimen.chart_legend_text_size));


      Resources.Theme theme=context.getTheme();
      TypedArray typedArray=theme.obtainStyledAttributes(new int[] { android.R.attr.textColorSecondary });
      int labelsColor=typedArray.getColor(0,Color.DKGRAY);
      typedArray.recycle();
      renderer.setLabelsColor(labelsColor);
      // Values are drawn on the chart while axis labels are hidden, and clicks, panning and
      // zooming are all turned off, so the chart is display-only.
      renderer.setDisplayValues(true);
      renderer.setShowLabels(false);
      renderer.setClickEnabled(false);
      renderer.setPanEnabled(false);
      renderer.setPanEnabled(false,false);
      renderer.setZoomEnabled(false);
      renderer.setZoomEnabled(false,false);
      renderer.setShowLegend(true);
      renderer.setFitLegend(true);
      // Marks the chart as sitting inside a scrolling container.
      renderer.setInScroll(true);
      renderer.setAntialiasing(true);
      renderer.setScale(1.25f);
      renderer.setTextTypeface(TypefaceCache.getTypeface(context,2));
      return renderer;
      }

   @NonNull
   public static AbstractChart createChart(@NonNull Context context,@Nullable CardConfiguration cc,@NonNull DiaryProvider.Diary.Statistics s)
      {
      Resources r=context.getResources();
      Settings settings=Settings.getInstance2(context);
      // With a pump the pump percentages are charted, otherwise the injection percentages.
      boolean pumpEnabled=settings.isUseInsulinPump();
      float valueBolus=pumpEnabled?s.pumpInsulinPercent:s.bolusPercent;
      float valueCorr=pumpEnabled?s.pumpCorrectionPercent:s.correctionPercent;
      float valueBase=pumpEnabled?s.pumpBasalPercent:s.basalPercent;
      // A slice is shown when its value is positive or its insulin type setting is at least 0.
      // Correction also needs correction insulin enabled when its value is 0. Example: valueCorr
      // 0, correction enabled with type 2 gives a 0 slice; correction disabled drops the slice.
      boolean bolusUsed=valueBolus>0||settings.getBolusInsulinType()>=0;
      boolean corrUsed=valueCorr>0||settings.isUseCorrectionInsulin()&&settings.getCorrectionInsulinType()>=0;
      boolean baseUsed=valueBase>0||settings.getBasisInsulinType()>=0;
      CategorySeries series=new CategorySeries("");
      // Colour attributes are added in the same order as the slices, so series i gets colour i.
      // Capacity 3 covers the largest possible slice count.
      IntList colors=new IntArrayList(3);
      if(bolusUsed)
         {
         series.add(r.getString(R.string.bolus),valueBolus);
         colors.add(R.attr.colorInsulinFast);
         }
      if(corrUsed)
         {
         series.add(r.getString(R.string.correction),valueCorr);
         colors.add(R.attr.colorInsulinCorrection);
         }
      if(baseUsed)
         {
         series.add(r.getString(R.string.basis),valueBase);
         colors.add(R.attr.colorInsulinSlow);
         }

      XYMultipleSeriesRenderer renderer=createChartRenderer(context);
      applySeriesColors(context,renderer,colors.toIntArray());

      // A card configuration may hide the legend. Without one, the renderer keeps showing it.
      if(cc!=null)
         renderer.setShowLegend(cc.getBoolean("showLegend",true));

      return new PieChart(series,renderer);
      }

   public static void applySeriesColors(@NonNull Context context,@NonNull XYMultipleSeriesRenderer r,@NonNull int[] colorAttrs)
      {
      // Adds one series renderer per colour attribute, in array order, each showing its values in
      // percent format. An empty array adds none.
      int num=colorAttrs.length;
      final Resources.Theme theme=context.getTheme();
      TypedArray colors=theme.obtainStyledAttributes(colorAttrs);
      PercentNumberFormat format=new PercentNumberFormat();
      for(int i=0;i<num;i++)
         {
         XYSeriesRenderer seriesRenderer=new XYSeriesRenderer();
         // An attribute the theme doesn't resolve falls back to dark grey.
         seriesRenderer.setColor(colors.getColor(i,Color.DKGRAY));
         seriesRenderer.setChartValuesFormat(format);
         seriesRenderer.setDisplayChartValues(true);
         r.addSeriesRenderer(seriesRenderer);
         }
      // Recycled only after the loop, because every getColor call reads from it.
      colors.recycle();
      }

   // Cards //////////////////////////////////////////////////////////////////////

   @NonNull
   @Override
   protected CardColumnManager createCardManager(@NonNull Context context)
      {
      // Uses separate default card orders for portrait and landscape. The fragment itself fills
      // the last three constructor arguments.
      return new CardColumnManager(context,
            Card.statisticsTypes,
            context.getString(R.string.default_view_order_statistics_portrait),
            context.getString(R.string.default_view_order_statistics_landscape),
            this,this,this);
      }

   @Override
   protected void attachCardManager(@NonNull Context context)
      {
      View view=getView();
      // Without a view nothing is bound, and the spinner is left unconfigured.
      if(view!=null)
         {
         bindViews(view);
         ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(context,R.array.day_parts,R.layout.simple_spinner_item_inverse);
         adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         Spinner spinner=(Spinner)view.findViewById(R.id.spinner);
         spinner.setAdapter(adapter);
         // The position is the enum ordinal, so the entries of R.array.day_parts must follow
         // DayPart's declaration order for the spinner, the listener and dayPart to agree.
         spinner.setSelection(dayPart.ordinal());
         spinner.setOnItemSelectedListener(new DayPartSelectionListener(this));
         }
      }

   @NonNull
   @Override
   protected CardLoadTask createLoadTask()
      {
      return new StatisticsLoadTask(this);
      }

   @NonNull
   @Override
   protected CardLoadRequest createLoader(@NonNull Context context)
      {
      // Each loader gets the current provider and a query filter built at this moment, so later
      // changes reach only loaders created after them.
      StatisticsCardAdapter loader=new StatisticsCardAdapter(context,cardResults,getCardManager().getConfigurations());
      loader.statisticsHelper=statisticsHelper;
      loader.dataSource=buildQueryFilter();
      return loader;
      }

   @Override
   protected void bindCardContent(@NonNull CardType2 cardType,@NonNull Card card,@Nullable ContentData data)
      {
      super.bindCardContent(cardType,card,data);
      // A card with no data, or no Statistics in slot 0, keeps only the base binding.
      if(data==null)
         return;
      DiaryProvider.Diary.Statistics statistics=(DiaryProvider.Diary.Statistics)data.getCustomData(0);
      if(statistics==null)
         return;
      // Every card that carries Statistics resets these defaults, so the last such card bound sets
      // them.
      defaultBegin=statistics.firstTime;
      defaultEnd=statistics.lastTime;

      applySpinnerForDays(statistics.dayCount);

      switch(cardType)
         {
         case STATISTICS_CORRECTED_BLOODSUGAR:
            // Progress text is written only while the data state is 1. Slot 1 holds the fraction
            // done and slot 2 a time. Example: 0.425 gives (int)42.5 = 42, shown as "42% (date)…".
            // A null fraction shows 0%, and a null time leaves the label as it was.
            if(data.getState()!=1)
               break;
            Float progress=(Float)data.getCustomData(1);
            Long progressTime=(Long)data.getCustomData(2);
            TextView label=(TextView)card.getSlotView(0,R.id.card_content_progress_text);
            if(label!=null&&progressTime!=null)
               label.setText(new StringBuilder().append(Integer.toString((int)((progress==null?0.f:progress)*100f))).append("%")
                     .append(" (").append(DateFormat.getDateInstance().format(progressTime)).append(')').append('\u2026').toString());
            break;
         case STATISTICS_INSULIN:
            if(beginView==null||endView==null)
               break;
            @SuppressWarnings("ConstantConditions") DateFormat dateFormat=DateFormat.getDateInstance(DateFormat.LONG);
            // Explicit begin and end times are used when positive. At 0 or below they fall back to
            // the range from the statistics, so beginMillis 0 shows firstTime.
            beginView.setText(dateFormat.format(new Date(beginMillis>0?beginMillis:defaultBegin)));
            endView.setText(dateFormat.format(new Date(endMillis>0?endMillis:defaultEnd)));
            break;
         default:
            break;
         }
      }

   @Override
   public void onSharedPreferenceChanged(@NonNull SharedPreferences sharedPreferences,@NonNull String s)
      {
      // Only the three unit keys trigger a refresh, and any other preference key is ignored.
      if(s.equals("default_bloodsugar_unit")
         ||s.equals("default_carbohydrates_unit")
         ||s.equals("default_hba1c_unit"))
         refreshPreferences();
      }
   }
