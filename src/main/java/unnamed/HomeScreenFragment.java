/*
 * Runs the card-based home screen: it supplies the card manager and loader, adds per-type card
 * actions, binds favorite meal listeners and fills a summary view with a status message and icon
 * built from the latest readings and the basal injection reminder. Diary changes reach it through
 * a ContentObserver on the diary URI, registered in onCreate and onResume and unregistered in
 * onPause and onDestroy. A Handler gets message 1 at once on each resume and five minutes after
 * each attachCardManager or reload, and cancelLoad clears messages 1 and 2. Static helpers build
 * the chart renderer and set its time labels and visible window for the two chart cards.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.FavoriteMeal;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.dynamiclayout.FavoriteMealsData;
import com.bralatia.diabetescoach.dynamiclayout.ViewData;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class HomeScreenFragment extends DynamicLayoutFragment {
    /**
     * This class sends only message 1, always with the fragment as obj, and removes messages 1 and
     * 2 together whenever it reschedules or cancels.
     */
    protected final Handler handler = new UpdateHandler2();
    /**
     * Created once in onCreate; the same instance is passed to every register and unregister call,
     * so replacing it between them would leave the old observer registered.
     */
    protected ContentObserver diaryObserver;

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public String getCacheKey() {
        return "Home Screen";
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, @NonNull String key) {
        // Only the three default unit keys lead to refreshPreferences; every other key is ignored,
        // and key must not be null because equals is called on it.
        if (key.equals("default_bloodsugar_unit") || key.equals("default_carbohydrates_unit")
                || key.equals("default_hba1c_unit")) {
            refreshPreferences();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer's callbacks run through a Handler created on the thread calling onCreate,
        // which for a fragment is the main thread.
        diaryObserver = new DiaryChangeObserver(this, new Handler());
        getActivity().getContentResolver().registerContentObserver(DiaryProvider.Diary.CONTENT_URI, false, diaryObserver);
    }

    @Override
    protected boolean showsAddButton() {
        return true;
    }

    @Override
    protected void onContentClick() {
        super.onContentClick();
        Intent addDiaryEntry = new Intent(getActivity(), EditDiaryEntryActivity.class);
        startActivity(addDiaryEntry);
    }

    @Override
    public boolean hasAbsorber() {
        return true;
    }

    @Nullable
    @Override
    public View getAbsorberView() {
        // The lookup is lazy and cached in contentView; while the fragment has no view the result
        // stays null, so a later call tries the lookup again.
        if (this.contentView == null) {
            View view = this.getView();
            this.contentView = view == null ? null : view.findViewById(R.id.absorber);
        }

        return this.contentView;
    }

    /**
     * Fills the given summary view with an HTML status message and an icon, then returns true;
     * only when v has no context does it return false and leave the view untouched. The message
     * combines the base and extended cache results with the basal injection reminder, built at
     * full detail without colors.
     */
    @Override
    public boolean canClick(@NonNull View v) {
        Context context = v.getContext();
        if (context == null) {
            return false;
        } else {
            DataProvider coachBase = this.getIcon(getActivity());
            CacheHolder cacheHolder = this.getCacheHolder(context);
            Reading currentReading = cacheHolder.getBaseCache().getResult();
            Reading iob = cacheHolder.getExtendedCache().getResult();
            DiagnosisMessageBuilder builder = new DiagnosisMessageBuilder(context, DetailLevel.ALL, ColorMode.NO_COLORS);

            ImageView view = (ImageView) v.findViewById(android.R.id.icon);
            TextView text = (TextView) v.findViewById(android.R.id.summary);
            boolean repeatedlyAnimIcon = false;
            // When fromSettings yields no reminder, all basal checks are skipped and
            // repeatedlyAnimIcon stays false.
            BasisInjectionReminder reminder = BasisInjectionReminder.fromSettings(Settings.getInstance2(context));
            long now;
            if (reminder != null) {
                now = System.currentTimeMillis();
                long nextBasisTime = reminder.getNextTime();
                // This goes negative once the reminder time has passed, which also satisfies every
                // two-hour check below.
                long timeToNextBasis = nextBasisTime - now;
                // Fetches just the newest diary row that has a basal value; column 1 of
                // basalColumns is then read as that entry's time.
                Cursor basePointCursor = context.getContentResolver().query(DiaryProvider.Diary.CONTENT_URI, DiaryProvider.Diary.basalColumns, "basal NOT NULL", null, "time DESC LIMIT 1");
                if (basePointCursor != null && basePointCursor.moveToFirst()) {
                    long lastBasePointTime = basePointCursor.getLong(1);
                    // The cursor is closed before branching, and the else branch closes a non-null
                    // cursor with no rows, so each path releases it.
                    basePointCursor.close();
                    // 7200000 ms is two hours. If isYesterday holds, a due reminder reports the
                    // injection as needed, else a next time under two hours away is announced; if
                    // neither isYesterday nor isSameDay holds, only the two-hour announcement
                    // applies; if isSameDay holds, nothing is added. Example: a next time 90
                    // minutes ahead gives 5400000, below the limit, so it is announced.
                    if (BaseUtils.isYesterday(lastBasePointTime)) {
                        if (reminder.isDue()) {
                            repeatedlyAnimIcon = true;
                            builder.addBasisInsulinInjectionNeeded();
                        } else if (timeToNextBasis < 7200000L) {
                            repeatedlyAnimIcon = true;
                            builder.addNextBasisInjection(nextBasisTime, now);
                        }
                    } else if (!BaseUtils.isSameDay(lastBasePointTime) && timeToNextBasis < 7200000L) {
                        repeatedlyAnimIcon = true;
                        builder.addNextBasisInjection(nextBasisTime, now);
                    }
                } else {
                    if (basePointCursor != null) {
                        basePointCursor.close();
                    }
                    if (timeToNextBasis < 7200000L) {
                        repeatedlyAnimIcon = true;
                        builder.addNextBasisInjection(nextBasisTime, now);
                    }
                }
            }

            int icon = R.drawable.ic_launcher_actionbar_animated;
            // Both cache results are clamped and cut to int before classification, so a clamped
            // 142.7 is classified as 142.
            if (currentReading.isUsable()) {
                BloodSugarClassifier rules = coachBase.getKetoneRules();
                BloodsugarLevel baseLevel = rules.classify((int) currentReading.getClampedLevel());
                BloodsugarLevel extendedLevel = rules.classify((int) iob.getClampedLevel());
                builder.addDiagnosis(baseLevel, extendedLevel);
                // A basal notice wins over any level icon; otherwise good or unmeasured levels
                // keep the animated launcher icon and every other level shows its own icon.
                if (repeatedlyAnimIcon) {
                    icon = R.drawable.ic_insulin_pen;
                } else if (baseLevel.isGood() || !baseLevel.isMeasured()) {
                    icon = R.drawable.ic_launcher_actionbar_animated;
                } else {
                    icon = baseLevel.getIconRes();
                }
            } else {
                // Without a usable reading, a latest entry with blood sugar gives the long-ago
                // message and still allows the pen icon; anything else gives the no-data message
                // with the launcher icon.
                DiaryEntry lastEntry = DiaryEntry.getLatestEntry(context);
                if (lastEntry != null && lastEntry.hasBloodSugar()) {
                    builder.addLastMeasurementLongAgo();
                    if (repeatedlyAnimIcon) {
                        icon = R.drawable.ic_insulin_pen;
                    }
                } else {
                    builder.addNoData();
                    icon = R.drawable.ic_launcher_actionbar_animated;
                }
            }

            Drawable drawable1 = ViewCompatFactory.impl.getDrawable2(context, icon);
            // Layouts without an icon view put the drawable on the summary text instead: through
            // ViewCompatFactory in landscape, above the text in portrait.
            if (view == null) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ViewCompatFactory.impl.setCompoundDrawables(text, drawable1, null, null, null);
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(null, drawable1, null, null);
                }
            } else {
                view.setImageDrawable(drawable1);
            }

            text.setText(Html.fromHtml(builder.toString()));
            // An AnimationDrawable does not run by itself, so start is called once it has been
            // attached to the view.
            if (drawable1 instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable1).start();
            }

        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregistering happens before super.onDestroy, while getActivity still returns the host
        // activity.
        getActivity().getContentResolver().unregisterContentObserver(diaryObserver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so diary changes are observed while the fragment
        // is resumed.
        getActivity().getContentResolver().registerContentObserver(DiaryProvider.Diary.CONTENT_URI, false, diaryObserver);
        // Removing a pending message 1 before sending a new one means a resume replaces the
        // five-minute delayed message instead of queuing a second one.
        handler.removeMessages(1);
        handler.sendMessage(handler.obtainMessage(1, this));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(diaryObserver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Fragment parent = getParentFragment();
        // The add entry menu is inflated when the parent is not a ViewPagerFragment, or when that
        // parent reports this fragment as its current one.
        if (!(parent instanceof ViewPagerFragment) || ((ViewPagerFragment) parent)
                .isCurrentFragment(this, true)) {
            inflater.inflate(R.menu.add_diary_entry, menu);
        }
    }

    @NonNull
    @Override
    protected CardColumnManager createCardManager(@NonNull Context context) {
        // The manager is configured with Card.coachToFavoriteTypes and the portrait and landscape
        // default order strings, and this fragment fills all three callback parameters.
        return new CardColumnManager(context, Card.coachToFavoriteTypes,
                context.getString(R.string.default_view_order_home_portrait),
                context.getString(R.string.default_view_order_home_landscape), this, this, this);
    }

    @Override
    protected void attachCardManager(Context context) {
        // The context is not used: both message codes are cleared and message 1 is scheduled after
        // 300000 ms (five minutes), so repeated calls restart the delay rather than stack.
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.sendMessageDelayed(this.handler.obtainMessage(1, this),
                300000L);
    }

    @Override
    public void cancelLoad() {
        // Removing both message codes keeps a scheduled message from reaching the handler after
        // loading was cancelled.
        super.cancelLoad();
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
    }

    @Override
    public void reload() {
        super.reload();
        // Reloading restarts the five-minute timer through attachCardManager.
        this.attachCardManager(this.getActivity());
    }

    @NonNull
    @Override
    protected CardLoadTask createLoadTask() {
        return new HomeCardsTask(this);
    }

    @NonNull
    @Override
    protected CardLoadRequest createLoader(@NonNull Context context) {
        CardLoadRequest result = super.createLoader(context);
        // Adds size loading for the two chart card types through the card manager, on top of what
        // the base loader already requests.
        result.loadSizes(this.getCardManager(), EnumSet.of(CardType2.PROGNOSIS_CHART, CardType2.INSULIN_AND_CARBOHYDRATES_CHART));
        return result;
    }

    @Override
    protected void bindCardContent(@NonNull CardType2 viewId, @NonNull Card card, @Nullable ContentData data) {
        super.bindCardContent(viewId, card, data);
        // Runs for every card; updateChart itself skips types other than the two charts.
        updateChart(card);
        if (viewId == CardType2.FAVORITE_MEALS && data != null) {
            // Summary taps add the current meal to the diary and the next button moves to another
            // meal; both listeners keep this card and data.
            card.bindView(R.id.card_content_summary, new AddMealToDiaryListener(this, card, data));
            card.bindView(R.id.card_content_action_next, new RefreshMealListener(this, card, data));
            // Action indices 0 and 1 are the two actions that onCardAdded adds to favorite meal
            // cards, nutrients first and edit name second, so reordering them there changes which
            // listener each gets.
            card.setActionClickListener(0, new ShowNutrientsListener(this, card, data));
            card.setActionClickListener(1, new CardClickListener(this, card, data));
        }
    }

    protected void showEditMealDialog(@NonNull Card card, @Nullable ContentData data) {
        Context context = card.getContext();
        ViewData content = data.getView(0, R.id.card_content_summary);
        if (content instanceof FavoriteMealsData && context != null) {
            final FavoriteMealsData foodsData = (FavoriteMealsData) content;
            FavoriteMeal favMeal = foodsData.getCurrentMeal();
            // The meal is matched to its stored id by its food amounts; a negative id means no
            // match, and then no dialog opens.
            long id = FavoriteMeals.findFavoriteMealId(context, favMeal.getMeal().getFoodAmounts());
            if (id >= 0L) {
                EditText nameView = new EditText(context);
                nameView.setText(favMeal.getCustomName());
                // The OK button hands the id, the edit field and the meal data to
                // FavoriteMealSaveListener; cancel only closes the dialog.
                BaseUtils.createDialogBuilder(context).setTitle(R.string.edit_meal_name).setView(nameView).setPositiveButton(android.R.string.ok, new FavoriteMealSaveListener(this, context, id, nameView, foodsData)).setNegativeButton(android.R.string.cancel, null).show();
            }
        }
    }

    protected void showMealNutrients(@NonNull Card card, @Nullable ContentData data) {
        Context context = card.getContext();
        ViewData content = data.getView(0, R.id.card_content_summary);
        if (content instanceof FavoriteMealsData && context != null) {
            FavoriteMealsData foodsData = (FavoriteMealsData) content;
            FavoriteMeal favMeal = foodsData.getCurrentMeal();
            if (favMeal != null) {
                List<FoodAmount> amounts = favMeal.getMeal().getFoodAmounts();
                Bundle args = new Bundle(1);
                // The dialog receives only the meal, as a parcelable under the key "meal", and is
                // shown through the fragment manager.
                args.putParcelable("meal", favMeal.getMeal());
                MealDetailsFragment dialog = new MealDetailsFragment();
                dialog.setArguments(args);
                dialog.show(getFragmentManager(), "favorite meal nutrients");
            }
        }
    }

    protected void refreshMeal(@NonNull Card card, @Nullable ContentData data) {
        ViewData content = data.getView(0, R.id.card_content_summary);
        if (content instanceof FavoriteMealsData) {
            FavoriteMealsData foodsData = (FavoriteMealsData) content;
            if (foodsData != null) {
                // Calls next() on the favorite meal data, which changes what getCurrentMeal
                // returns for later actions on this card.
                foodsData.next();
            }
        }
    }

    protected void addMealToDiary(@NonNull Card card, @Nullable ContentData data) {
        ViewData content = data.getView(0, R.id.card_content_summary);
        if (content instanceof FavoriteMealsData) {
            FavoriteMealsData foodsData = (FavoriteMealsData) content;
            List<FoodAmount> items = foodsData.getCurrentMeal().getMeal().getFoodAmounts();
            // putParcelableArrayListExtra requires an ArrayList, so a food list of any other List
            // type makes the tap do nothing.
            if (items instanceof ArrayList) {
                // Opens the diary editor with a new DiaryEntry, initial_fragment set to 1 and the
                // meal's foods as the food list extra.
                this.startActivity((new Intent(this.getActivity(), EditDiaryEntryActivity.class))
                        .putExtra("diary_entry", new DiaryEntry()).putExtra("initial_fragment", 1)
                        .putParcelableArrayListExtra("diary_entry_food_list", (ArrayList) items));
            }
        }
    }

    @Override
    public void onCardMoved(@NonNull Card card, ViewGroup oldParent, int oldPosition, ViewGroup newParent, int newPosition) {
        super.onCardMoved(card, oldParent, oldPosition, newParent, newPosition);
        // Moving a card can change the width of its column, so the chart window is recomputed for
        // the new place.
        this.updateChart(card);
    }

    @Override
    public void onCardAdded(@NonNull Card card) {
        super.onCardAdded(card);
        // The four insulin card types share one branch; the inner switch picks the icon, label,
        // confirmation text and cartridge index for the type.
        switch (card.getType()) {
            case INSULIN_IN_PUMP:
            case INSULIN_IN_PEN_BOLUS:
            case INSULIN_IN_PEN_CORRECTION:
            case INSULIN_IN_PEN_BASIS:
                {
                    int iconAttr;
                    int labelRes;
                    int confirmRes;
                    int cartridgeIndex;
                    switch (card.getType()) {
                        case INSULIN_IN_PUMP:
                            iconAttr = R.attr.iconInsulinPumpFill100;
                            labelRes = R.string.action_cartridge_pump_change;
                            confirmRes = R.string.confirm_replace_insulin_cartridge_pump;
                            cartridgeIndex = 5;
                            break;
                        case INSULIN_IN_PEN_BOLUS:
                            iconAttr = R.attr.iconInsulinPenBolusFill100;
                            labelRes = R.string.action_cartridge_bolus_change;
                            confirmRes = R.string.confirm_replace_insulin_cartridge_bolus;
                            cartridgeIndex = 0;
                            break;
                        case INSULIN_IN_PEN_CORRECTION:
                            iconAttr = R.attr.iconInsulinPenCorrectionFill100;
                            labelRes = R.string.action_cartridge_correction_change;
                            confirmRes = R.string.confirm_replace_insulin_cartridge_correction;
                            cartridgeIndex = 1;
                            break;
                        case INSULIN_IN_PEN_BASIS:
                            iconAttr = R.attr.iconInsulinPenBasisFill100;
                            labelRes = R.string.action_cartridge_basis_change;
                            confirmRes = R.string.confirm_replace_insulin_cartridge_basis;
                            cartridgeIndex = 2;
                            break;
                        // Never reached for the four outer cases; it only lets the compiler see
                        // all four locals as assigned.
                        default:
                            return;
                    }
                    // Each insulin card gets one replace-cartridge action whose listener holds the
                    // confirmation text and cartridge index chosen above.
                    CardOption option = new CardOption(iconAttr, labelRes, new ReplaceCartridgeClickListener(this, confirmRes, cartridgeIndex, card));
                    card.addAction(option);
                    break;
                }
            case FAVORITE_MEALS:
                // Both actions are added only while ProRestrictions.isLimited() returns true;
                // their order fixes indices 0 and 1 used in bindCardContent.
                if (ProRestrictions.isLimited()) {
                    card.addAction(new CardOption(R.attr.iconFood, R.string.action_show_nutrients));
                    card.addAction(new CardOption(R.attr.iconEdit, R.string.edit_meal_name));
                }
                break;
            case BASIS_RATE:
                card.addAction(new CardOption(R.attr.iconInsulinPumpBasisRate, R.string.action_show_basis_rate, new HomeScreenBasisRateClickListener(this)));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCardContentChanged(@NonNull Card card, @Nullable ContentData data) {
        super.onCardContentChanged(card, data);
        if (card.getType() == CardType2.BASIS_RATE) {
            // Action 0 is the show-basis-rate action added in onCardAdded; it is disabled when
            // there is no data or the alert level equals 1.
            card.setActionEnabled(0, data != null && data.getAlertLevel() != 1);
        }
    }

    private void updateChart(@NonNull Card card) {
        if (card.getType() == CardType2.INSULIN_AND_CARBOHYDRATES_CHART || card.getType() == CardType2.PROGNOSIS_CHART) {
            GraphicalView view = card.getChart(0);
            if (view != null && view.getChart() instanceof XYChart) {
                XYChart chart = (XYChart) view.getChart();
                // The width comes from the card manager for the card's container; PROGNOSIS_CHART
                // is passed for both chart types, so one support check decides the window for
                // each.
                int columns = this.getCardManager().getColumnWidth(card.getContainerIndex(), 0);
                updateTimeLabels(this.getActivity(), chart.getRenderer(), columns, CardType2.PROGNOSIS_CHART);
            }
        }
    }

    // Labels the x axis from -6h to +5h around now and returns the visible hours after now.
    protected static int updateTimeLabels(@NonNull Context context, @NonNull XYMultipleSeriesRenderer renderer, int columns, @Nullable CardType2 type) {
        renderer.clearXTextLabels();
        Resources res = context.getResources();
        long time = System.currentTimeMillis();

        // Six past labels, one per hour from -1 h to -6 h; i picks the plural form and -i is the
        // number shown.
        for (int i = 1; i < 7; ++i) {
            renderer.addXTextLabel(time - (long) i * DateUtils.HOUR_IN_MILLIS, res.getQuantityString(R.plurals.hours_short, i, new Object[]{Integer.valueOf(-i)}));
        }

        renderer.addXTextLabel(time, res.getString(R.string.now));

        // Five future labels, from +1 h to +5 h.
        for (int i = 1; i < 6; ++i) {
            renderer.addXTextLabel(time + (long) i * DateUtils.HOUR_IN_MILLIS, res.getQuantityString(R.plurals.hours_short, i, new Object[]{Integer.valueOf(i)}));
        }

        int spaceAfter;
        // spaceAfter is 4 when a column width is known and Card.isSupportedAt accepts the type at
        // that width, else 6; a columns value of 0, as passed by createDefaultRenderer, always
        // gives 6.
        if (columns != 0 && type != null && Card.isSupportedAt(context, type, columns)) {
            spaceAfter = 4;
        } else {
            spaceAfter = 6;
        }

        // The window runs from 0.75 h before now to spaceAfter - 1.25 h after it: 2.75 h for 4 and
        // 4.75 h for 6.
        setTimeWindow(renderer, time, 0.75F, spaceAfter - 1.25F);
        return spaceAfter;
    }

    public static void setTimeRange(@NonNull XYMultipleSeriesRenderer renderer, long time) {
        // A fixed window from 0.75 h before to 5.75 h after time, wider than either case of
        // updateTimeLabels.
        setTimeWindow(renderer, time, 0.75F, 5.75F);
    }

    public static void setTimeWindow(@NonNull XYMultipleSeriesRenderer renderer, long time, float spaceBefore, float spaceAfter) {
        // Zoom and pan both stop six hours, 21600000 ms, on either side of time.
        double min = (double) (time - 21600000L);
        double max = (double) (time + 21600000L);
        XYMultipleSeriesRenderer.Range range = renderer.getRange();
        double minY = range.minY;
        // Adds 7.5 percent headroom to the maxY the renderer currently holds, so 100 becomes
        // 107.5; minY is kept as is.
        double maxY = range.maxY * 1.075D;
        // Hours are converted at 3600000 ms each; for example a spaceBefore of 0.75 puts the left
        // edge 2700000 ms before time.
        renderer.setRange(new XYMultipleSeriesRenderer.Range((double) ((float) time - spaceBefore * 3600000.0F), (double) ((float) time + spaceAfter * 3600000.0F), minY, maxY));
        renderer.setZoomLimits(new double[]{min, max, minY, maxY});
        renderer.setPanLimits(new double[]{min, max, minY, maxY});
    }

    @NonNull
    public static XYMultipleSeriesRenderer createDefaultRenderer(@NonNull Context context) {
        Resources res = context.getResources();
        XYMultipleSeriesRenderer result = new XYMultipleSeriesRenderer();
        result.setChartTitleTextSize((float) res.getDimensionPixelSize(R.dimen.chart_title_text_size));
        result.setLabelsTextSize((float) res.getDimensionPixelSize(R.dimen.chart_labels_text_size));
        result.setLegendTextSize((float) res.getDimensionPixelSize(R.dimen.chart_legend_text_size));
        result.setAxisTitleTextSize((float) res.getDimensionPixelSize(R.dimen.chart_legend_text_size));
        result.setShowGrid(true);
        result.setShowTickMarks(true);
        result.setShowCustomTextGridX(true);
        result.setFitLegend(true);
        result.setShowLegend(true);
        result.setMargins(new int[]{0, 0, 0, 0});
        result.setLegendPadding(new int[]{4, 0, 0, 0});
        result.setDisplayValues(true);
        result.setLabelsColor(res.getColor(android.R.color.darker_gray));
        result.setXLabelsAlign(Paint.Align.CENTER);
        result.setYLabelsAlign(Paint.Align.LEFT);
        result.setPointSize(3.0F);
        result.setGridColor(res.getColor(android.R.color.darker_gray));
        result.setXLabelsColor(res.getColor(android.R.color.darker_gray));
        result.setYLabelsColor(0, res.getColor(android.R.color.darker_gray));
        // Panning and zooming act on the X axis only; the Y axis stays fixed.
        result.setPanEnabled(true, false);
        result.setZoomEnabled(true, false);
        result.setInScroll(true);
        result.setYAxisMin(0.0D);
        result.setYAxisMax(160.0D);
        result.setTextTypeface(TypefaceCache.getTypefaceWithStyle(context, 2, result.getTextTypeface()));
        // Zero automatic labels on both axes leaves only the X text labels added by
        // updateTimeLabels.
        result.setYLabels(0);
        result.setXLabels(0);
        // With columns 0 and no type, the first window runs from 0.75 h before to 4.75 h after
        // now.
        updateTimeLabels(context, result, 0, (CardType2) null);
        // Index 0 gives the X label color with darker gray as fallback and replaces the color set
        // above; index 1 gives the chart background used for the margins.
        TypedArray backgrounds = context.obtainStyledAttributes(new int[]{android.R.attr.textColorTertiary, R.attr.colorContentBackground});
        result.setXLabelsColor(backgrounds.getColor(0, res.getColor(android.R.color.darker_gray)));
        int colorChartBackground = backgrounds.getColorStateList(1).getDefaultColor();
        // Recycled only after both values are read, since a TypedArray must not be used once
        // recycled.
        backgrounds.recycle();
        result.setMarginsColor(colorChartBackground);
        result.setApplyBackgroundColor(true);
        return result;
    }
}
