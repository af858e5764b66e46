/*
 * Builds and runs one card of a multi-column dashboard: a FrameLayout whose content is inflated
 * from a per-type descriptor (CardType) and filled with ContentData. Descriptors come from
 * createCardData and are cached per language by getCardData. A card must be laid out first:
 * applyLayout (through updateLayout) picks the normal or narrow layout, inflates it and binds the
 * wanted view ids into primaryViews and secondaryViews. Only after that can setContent push values
 * into those views, guarded by per-slot version counters. Clicks and long clicks drive selection
 * and an ActionMode for which the card is the callback, with CardColumnManager told of each
 * change. createConfigView and saveConfiguration form a dialog round trip over CardConfiguration,
 * and static helpers build insulin fill-level content from CardResults.
 */
package com.bralatia.diabetescoach.dynamiclayout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.activities.EditDiaryEntryActivity;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.achartengine.GraphicalView;

import unnamed.AppointmentEntryClickListener;
import unnamed.BaseUtils;
import unnamed.CardColumnManager;
import unnamed.CardConfiguration;
import unnamed.CardDialogClickListener;
import unnamed.CardInfoClickListener;
import unnamed.CardOption;
import unnamed.CardPrimaryClickListener;
import unnamed.CardRemoveClickListener;
import unnamed.CardSecondaryClickListener;
import unnamed.CardStepTask;
import unnamed.CardType;
import unnamed.CardType2;
import unnamed.ColorMode;
import unnamed.DetailLevel;
import unnamed.DualLayoutCardType;
import unnamed.DurationFormatter;
import unnamed.EditDiaryEntryClickListener;
import unnamed.FillDrawable;
import unnamed.HintManager;
import unnamed.LabeledOption;
import unnamed.LabeledOptionAdapter;
import unnamed.LayoutChangeListener;
import unnamed.LocalizedArrayAdapter;
import unnamed.ProFlavorClickListener;
import unnamed.PumpActionClickListener;
import unnamed.ScreenMetrics;
import unnamed.ShowProgressBarTask;
import unnamed.SupplyStock;
import unnamed.TherapyPreferenceClickListener;
import unnamed.TintDrawable;
import unnamed.TouchHint;
import unnamed.TwoColumnCardType;
import unnamed.TypefaceCache;
import unnamed.ValueHolder;

/**
 * Card instance.
 * Stores the layout properties and handles drawing of views.
 */
@SuppressLint("ViewConstructor")
public class Card extends FrameLayout implements ActionMode.Callback {

    /**
     * Each EnumSet.range set below depends on the declaration order of CardType2. Moving, adding
     * or removing an enum constant between two range ends silently changes which types belong to
     * that set.
     */
    public static final EnumSet<CardType2> allTypes = EnumSet.allOf(CardType2.class);
    /**
     * Card types from the coach up to the consumption cards
     */
    public static final EnumSet<CardType2> coachRangeTypes = EnumSet.range(CardType2.COACH, CardType2.CONSUMPTION_BLOODSUGAR_TESTS);
    /**
     * Card types from the coach up to the favorite meals
     */
    public static final EnumSet<CardType2> coachToFavoriteTypes = EnumSet.range(CardType2.COACH, CardType2.FAVORITE_MEALS);
    /**
     * All statistics card types
     */
    public static final EnumSet<CardType2> statisticsTypes = EnumSet.range(CardType2.STATISTICS_BLOODSUGAR, CardType2.STATISTICS_WEIGHT);
    /**
     * Stock card types from test stripes to needles
     */
    public static final EnumSet<CardType2> stockTestAndNeedleTypes = EnumSet.range(CardType2.STOCK_TEST_STRIPES, CardType2.STOCK_NEEDLES);
    /**
     * All stock card types
     */
    public static final EnumSet<CardType2> stockTypes = EnumSet.range(CardType2.STOCK_TEST_STRIPES, CardType2.STOCK_PUMP_INSULIN);
    /**
     * All consumption card types
     */
    public static final EnumSet<CardType2> consumptionTypes = EnumSet.range(CardType2.CONSUMPTION_INSULIN, CardType2.CONSUMPTION_BLOODSUGAR_TESTS);
    /**
     * Cards showing the insulin left in the pump and the pens
     */
    public static final EnumSet<CardType2> insulinDoseTypes = EnumSet.range(CardType2.INSULIN_IN_PUMP, CardType2.INSULIN_IN_PEN_BASIS);
    /**
     * Same EnumSet instance as insulinDoseTypes, not a copy, so a change made through either field
     * shows up in both.
     */
    public static final EnumSet<CardType2> insulinTypes = insulinDoseTypes;
    public static final EnumSet<CardType2> favoriteMealsOnly = EnumSet.of(CardType2.FAVORITE_MEALS);
    /**
     * Cache of the card data per card type, cleared when the language changes
     */
    public static final HashMap<CardType2, CardType> cardDataCache = new HashMap<>( 18 );
    /**
     * Language code from the last getCardData call. It is null until the first call, and a
     * different code later empties cardDataCache.
     */
    static final ValueHolder localeCache = new ValueHolder();
    /**
     * View ids for the single-value cards (HBA1C, POST_PRANDIAL, GUESSES, MEASURING_FREQUENCY, the
     * insulin fill cards and all stock cards). The same array instance is passed to every one of
     * their descriptors.
     */
    private static final int[] valueIds = new int[] {
            R.id.card_content_value,
            R.id.card_content_value_subtitle
    };
    private static final int[] summaryIds = new int[] {
            R.id.card_content_summary
    };
    /**
     * Shared by INSULIN_FACTOR, STATISTICS_BLOODSUGAR and STATISTICS_INSULIN, whose layouts carry
     * a chart container and a summary text.
     */
    private static final int[] chartSummaryIds = new int[] {
            R.id.card_content_chart,
            R.id.card_content_summary
    };
    private static final int[] ratingSubtitleIds = new int[] {
            R.id.card_content_rating_bar,
            R.id.card_content_value_subtitle
    };
    private static final int[] basisRateIds = new int[] {
            R.id.card_content_basis_rate,
            R.id.card_content_value_subtitle
    };
    /**
     * Only FAVORITE_MEALS uses these four ids. Ids missing from an inflated layout are skipped by
     * bindViews rather than failing.
     */
    private static final int[] favoriteMealsIds = new int[] {
            R.id.card_content_summary,
            R.id.card_content_summary2,
            R.id.card_content_action_next,
            R.id.card_content_action_toggle_favorite
    };
    /**
     * Descriptor taken from the static cache, so every card of the same type created under the
     * same language shares this one CardType object.
     */
    @NonNull
    private final CardType cardData;
    @NonNull
    private final CardColumnManager host;
    /**
     * Created only for multi-column descriptors. When it is null, setContent, getSlotView and
     * getChart treat slot 1 as having no views.
     */
    @Nullable
    private final SparseArray<View> secondaryViews;
    /**
     * Created lazily by addAction. showActions binds at most the first two entries, to
     * action_card_specific and action_card_specific2.
     */
    @Nullable
    private ArrayList<CardOption> actions = null;
    /**
     * A single ShowProgressBarTask, created on the first showProgressDelayed call and reused
     * afterwards, so hideProgress can cancel it by identity.
     */
    @Nullable
    private Runnable delayedRunnable = null;
    /**
     * Assigned only through the static setProgressBar. hideProgress returns false while it is
     * still null.
     */
    @Nullable
    private ProgressBar progressBar = null;
    /**
     * Views of the first column, keyed by resource id. bindViews refills it on every inflating
     * pass of applyLayout.
     */
    @NonNull
    private final SparseArray<View> primaryViews = new SparseArray<View>();
    /**
     * Per-card settings. These are read by createConfigView and by the RATING branch of
     * applyLayout, and replaced by saveConfiguration only when a dialog value actually changed.
     */
    @Nullable
    private CardConfiguration configuration = null;
    /**
     * Extra object from the constructor. For PRO_FLAVOR_REQUIRED cards it may be the CardType of
     * the card being stood in for, which getRealType, showActions and showHelpDialog unwrap.
     */
    @Nullable
    private Object fixedData;
    /**
     * Value of {@link System#nanoTime()} until which updates are suppressed, 0 if not suppressed
     */
    private long suppressUntilNanos = 0;
    /**
     * Versions hold the ContentData.state last applied per slot, and setContent rejects content
     * with a lower state. Keys hold that content's alert level, and showActions reads
     * primaryDataKey to pick the pump icon.
     */
    private int primaryDataVersion = 0, secondaryDataVersion = 0, primaryDataKey = 0, secondaryDataKey = 0;
    /**
     * Point where the touch down motion event was triggered
     */
    @Nullable
    private Point touchDownPoint = null;
    /**
     * Whether a drag may still be started from the current selection
     */
    private boolean dragAllowed = true;
    /**
     * Layout flags: 1 before the first layout, bit 2 marks the narrow layout
     */
    private int layoutFlags;

    /**
     * Accessors for the card's helper classes.
     */
    public static CardColumnManager getHost(Card card) {
        return card.host;
    }

    /**
     * Returns its argument unchanged so a caller can store and use the bar in one expression.
     */
    public static ProgressBar setProgressBar(Card card, ProgressBar progressBar) {
        card.progressBar = progressBar;
        return progressBar;
    }

    /**
     * Posts a CardStepTask after 300 ms for the given step, the same path the pre-Honeycomb branch
     * of scheduleRelayout uses.
     */
    public static void relayoutLater(Card card, int step) {
        card.postRelayout(step);
    }

    public static int getPrimaryDataKey(Card card) {
        return card.primaryDataKey;
    }

    public static ProgressBar getProgressBar(Card card) {
        return card.progressBar;
    }

    /**
     * Fixed lookup from an integer level to a fraction. Level 1 gives 0.5, levels 2 to 5 give 0.2,
     * 0.4, 0.6 and 0.8, level 100 gives 1.0, and every other value, including 0 and negatives,
     * gives 0.0.
     */
    public static float getLevelFraction(int level) {
        float fraction;
        switch(level) {
            case 1:
                fraction = 0.5f;
                break;
            case 2:
                fraction = 0.2f;
                break;
            case 3:
                fraction = 0.4f;
                break;
            case 4:
                fraction = 0.6f;
                break;
            case 5:
                fraction = 0.8f;
                break;
            case 100:
                fraction = 1.0f;
                break;
            default:
                fraction = 0.0f;
                break;
        }
        return fraction;
    }

    public static boolean isStockType(@NonNull CardType2 type) {
        return stockTypes.contains(type);
    }

    /**
     * Only stores state and fetches the descriptor; no views are inflated here. layoutFlags starts
     * at 1 so that the first applyLayout call sees an initial layout.
     */
    public Card(@NonNull Context context, @NonNull CardColumnManager host, @NonNull ViewGroup parent, @NonNull CardType2 type, @Nullable Object data) {
        super(context);
        cardData = getCardData(context, type);
        this.host = host;
        layoutFlags = 1;
        secondaryViews = cardData.isMultiColumn() ? new SparseArray<View>() : null;
        fixedData = data;
        setLongClickable(true);
        // On Android, setting a click listener (even null) marks the view clickable, so taps reach
        // performClick. With no listener, super.performClick returns false, and that is what
        // triggers the selection toggle there.
        setOnClickListener(null);
    }

    public Card(@NonNull Context context, @NonNull CardColumnManager host, @NonNull ViewGroup parent, @NonNull CardType2 type) {
        this(context, host, parent, type, null);
    }

    /**
     * Return additional data for cards which were inserted as special subtypes (such as the info card)
     * @return Any data that was passed in the constructor
     */
    @Nullable
    public Object getFixedData() {
        return fixedData;
    }

    /**
     * Suppress the update of the card for a couple of microseconds.
     * @param microSeconds Number of microseconds to suppress updates
     */
    public void suppressFor(long microSeconds) {
        // Converts microseconds to nanoseconds, so suppressFor(500) sets the deadline 500,000 ns
        // (0.5 ms) after the current System.nanoTime value.
        suppressUntilNanos = System.nanoTime() + microSeconds * 1000;
    }

    /**
     * Determines if the card is current suppressed for updates
     * @return True if the card is allowed to be updated, false if we'll have to wait a bit more
     */
    public boolean isUpdateAllowed() {
        // Once the deadline has passed, the field is reset to 0, so later calls return true
        // without reading the clock again until the next suppressFor.
        if(suppressUntilNanos > 0) {
            final long timestamp = System.nanoTime();
            if(timestamp >= suppressUntilNanos) {
                suppressUntilNanos = 0;
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Add a new action button for this card.
     */
    public void addAction(@NonNull CardOption action) {
        // Actions keep insertion order. The first added becomes index 0 for setActionClickListener
        // and setActionEnabled.
        if(actions == null) {
            actions = new ArrayList<CardOption>(2);
        }
        actions.add(action);
    }

    /**
     * Set a click listener for the specified action item.
     * @param idx Index of the action
     * @param listener Listener that is attached or null to remove the listener
     */
    public void setActionClickListener(int idx, @Nullable OnClickListener listener) {
        // Indexes at or past the list size are ignored. Only the CardOption is changed; an
        // ImageView already bound by showActions keeps its old listener until showActions binds it
        // again.
        if(actions != null && idx < actions.size()) {
            CardOption option = actions.get( idx );
            if(option != null) {
                option.setClickListener( listener );
            }
        }
    }

    public void setActionEnabled(int idx, boolean enabled) {
        if(actions != null && idx < actions.size()) {
            CardOption option = actions.get( idx );
            if(option != null) {
                option.setEnabled( enabled );
                final View container = findViewById( R.id.card_content_buttons );
                if(container != null) {
                    ImageView view;
                    // Index 1 maps to the second specific button. Every other index, including 0,
                    // maps to the first, matching how showActions binds the first two actions.
                    if(idx  == 1) {
                        view = (ImageView)container.findViewById( R.id.action_card_specific2 );
                    }
                    else {
                        view = (ImageView)container.findViewById( R.id.action_card_specific );
                    }
                    if(view != null) {
                        view.setEnabled( enabled );
                    }
                }
            }
        }
    }

    /**
     * Tests if the card is supported at a specific screen width.
     * @param context Context
     * @param type Card type that should be tested
     * @param widthDp Screen width where to test this card type
     * @return True, if the card can be supported
     */
    public static boolean isSupportedAt(@NonNull Context context, @NonNull CardType2 type, int widthDp) {
        // Goes through the cached descriptor, so calling this for many types also fills
        // cardDataCache.
        CardType cardData = getCardData(context, type);
        return cardData.fitsWidth(widthDp);
    }

    /**
     * Return the title for the specified card type.
     * @param context Context
     * @param type Card type to check for
     * @return Title for the card
     */
    @Nullable
    public static CharSequence getTitle(@NonNull Context context, @NonNull CardType2 type) {
        return getCardData(context, type).getTitle();
    }

    /**
     * Create the card data object for the specified card type.
     * @param context Context (for resources)
     * @param cardType Card type to inflate
     * @return Instance of card data object
     */
    @NonNull
    private static CardType createCardData(@NonNull Context context, @NonNull CardType2 cardType) {
        // Maps every supported CardType2 to a descriptor. Three descriptor kinds are built:
        // CardType for a single layout, DualLayoutCardType with an extra narrow layout resource,
        // and TwoColumnCardType with a second column's title, layout and id list.
        final CardType cardData;

        final Resources res = context.getResources();
        switch(cardType) {
            case AVERAGE_BLOODSUGAR_NOW:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.average_bloodsugar_now_label,
                        R.string.average_bloodsugar_now_label_short,
                        R.layout.card_value_and_subtitle,
                        new int[] {
                                R.id.card_content_value,
                                R.id.card_content_value_subtitle,
                                R.id.card_content_icon
                        },
                        300,
                        R.layout.card_value_and_subtitle_narrow,
                        200,
                        R.dimen.max_card_width_narrow,
                        true,
                        R.string.help_card_average_bloodsugar_now
                );
                break;
            case MEASUREMENT_PROGNOSIS:
                // The only two-column descriptor here. Both columns use the same
                // value-and-subtitle layouts and view id lists, each with its own title string.
                cardData = new TwoColumnCardType(
                        res,
                        cardType,
                        R.string.last_measurement_and_prognosis,
                        -1,
                        R.string.last_measurement_label,
                        R.layout.card_value_and_subtitle,
                        new int[] {
                                R.id.card_content_value,
                                R.id.card_content_value_subtitle,
                                R.id.card_content_icon
                        },
                        400,
                        R.layout.card_value_and_subtitle_narrow,
                        300,
                        R.dimen.max_card_width_narrow,
                        R.string.prognosis_label,
                        R.layout.card_value_and_subtitle,
                        new int[] {
                                R.id.card_content_value,
                                R.id.card_content_value_subtitle,
                                R.id.card_content_icon
                        },
                        R.layout.card_value_and_subtitle_narrow,
                        false,
                        R.string.help_card_measurement_and_prognosis
                );
                break;
            case LATER_PROGNOSIS:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.prognosis_later_label,
                        R.string.prognosis_later_label_short,
                        R.layout.card_three_values_and_subtitles,
                        new int[] {
                                R.id.card_content_value,
                                R.id.card_content_value_subtitle,
                                R.id.card_content_value2,
                                R.id.card_content_value_subtitle2,
                                R.id.card_content_value3,
                                R.id.card_content_value_subtitle3
                        },
                        450,
                        R.layout.card_three_values_and_subtitles_narrow,
                        250,
                        R.dimen.max_card_width_narrow,
                        false,
                        R.string.help_card_prognosis_later
                );
                break;
            case CORRECTED_AVERAGE_BLOODSUGAR_NOW:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.corrected_average_bloodsugar_now_label,
                        R.string.corrected_average_bloodsugar_now_label_short,
                        R.layout.card_value_and_subtitle,
                        new int[] {
                                R.id.card_content_value,
                                R.id.card_content_value_subtitle,
                                R.id.card_content_icon
                        },
                        300,
                        R.layout.card_value_and_subtitle_narrow,
                        200,
                        R.dimen.max_card_width_narrow,
                        true,
                        R.string.help_card_corrected_average_bloodsugar_now
                );
                break;
            case HBA1C:
                // Where other cases pass a *_short title string, cards such as this one pass -1.
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.statistics_bloodsugar_hba1c,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        300,
                        R.layout.card_value_and_subtitle_narrow,
                        200,
                        R.dimen.max_card_width_narrow,
                        true,
                        R.string.help_card_hba1c
                );
                break;
            case POST_PRANDIAL:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.statistics_bloodsugar_post_prandial,
                        R.string.statistics_bloodsugar_post_prandial_short,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        300,
                        R.layout.card_value_and_subtitle_narrow,
                        200,
                        R.dimen.max_card_width_narrow,
                        true,
                        R.string.help_card_post_prandial
                );
                break;
            case GUESSES:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.guesses,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        300,
                        R.layout.card_value_and_subtitle_narrow,
                        200,
                        R.dimen.max_card_width_narrow,
                        true,
                        R.string.help_card_guesses
                );
                break;
            case APPOINTMENTS:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.appointments,
                        R.string.appointments_short,
                        R.layout.card_simple_text,
                        summaryIds,
                        300,
                        false,
                        R.string.help_card_appointments);
                break;
            case LAST_DIARY_ENTRY:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.last_diary_entry,
                        R.string.last_diary_entry_short,
                        R.layout.card_simple_text,
                        summaryIds,
                        300,
                        false,
                        R.string.help_card_last_diary_entry);
                break;
            case PROGNOSIS_CHART:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.prognosis_chart_label,
                        R.string.prognosis_chart_label_short,
                        R.layout.card_chart,
                        new int[] {
                                R.id.card_content_chart
                        },
                        500,
                        true,
                        R.string.help_card_prognosis_chart
                );
                break;
            case INSULIN_AND_CARBOHYDRATES_CHART:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.insulin_carbohydrates_chart_label,
                        R.string.insulin_carbohydrates_chart_label_short,
                        R.layout.card_chart_and_summary2,
                        new int[] {
                                R.id.card_content_chart,
                                R.id.card_content_summary,
                                R.id.card_content_summary2
                        },
                        500,
                        true,
                        R.string.help_card_insulin_carbohydrates_chart
                );
                break;
            case MEASURING_FREQUENCY:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.measuring_frequency,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        300,
                        R.layout.card_value_and_subtitle_narrow,
                        200,
                        R.dimen.max_card_width_narrow,
                        true,
                        R.string.help_card_measuring_frequency
                );
                break;
            case PUMP_STATE:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.title_pump_state,
                        R.string.title_pump_state_short,
                        R.layout.card_simple_text,
                        summaryIds,
                        300,
                        false,
                        R.string.help_card_pump_state
                );
                break;
            case INSULIN_IN_PUMP:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.title_insulin_in_pump,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_insulin_in_pump
                );
                break;
            case INSULIN_IN_PEN_BOLUS:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.title_insulin_in_pen_bolus,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_insulin_in_pen_bolus
                );
                break;
            case INSULIN_IN_PEN_CORRECTION:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.title_insulin_in_pen_correction,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_insulin_in_pen_correction
                );
                break;
            case INSULIN_IN_PEN_BASIS:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.title_insulin_in_pen_basis,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_insulin_in_pen_basis
                );
                break;
            case INSULIN_FACTOR:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.title_insulin_factor_current,
                        R.string.insulin_factor,
                        R.layout.card_chart_and_summary,
                        chartSummaryIds,
                        300,
                        false,
                        R.string.help_card_insulin_factor
                );
                break;
            case RATING:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.rating,
                        -1,
                        R.layout.card_rating_bar,
                        ratingSubtitleIds,
                        400,
                        true,
                        R.string.help_card_rating
                );
                break;
            case BASIS_RATE:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.title_basis_rate,
                        -1,
                        R.layout.card_basis_rate,
                        basisRateIds,
                        300,
                        true,
                        R.string.help_card_basis_rate
                );
                break;
            case FAVORITE_MEALS:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.title_favorite_meals,
                        -1,
                        R.layout.card_favorite_meals,
                        favoriteMealsIds,
                        300,
                        false,
                        R.string.help_card_favorite_meals
                );
                break;
            case STATISTICS_BLOODSUGAR:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.bloodsugar,
                        -1,
                        R.layout.card_chart_and_summary,
                        chartSummaryIds,
                        300,
                        true,
                        R.string.help_card_statistics_bloodsugar
                );
                break;
            case STATISTICS_CORRECTED_BLOODSUGAR:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.corrected_bloodsugar,
                        -1,
                        R.layout.card_statistics_bloodsugar_corrected,
                        new int[] {
                                R.id.card_content_chart,
                                R.id.card_content_summary,
                                R.id.card_content_progress_container,
                                R.id.card_content_progress_bar,
                                R.id.card_content_progress_text
                        },
                        300,
                        true,
                        R.string.help_card_statistics_corrected_bloodsugar
                );
                break;
            case STATISTICS_KETONES:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.ketones,
                        -1,
                        R.layout.card_simple_text,
                        summaryIds,
                        300,
                        false,
                        R.string.help_card_statistics_ketones
                );
                break;
            case STATISTICS_INSULIN:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.insulin,
                        -1,
                        R.layout.card_chart_and_summary,
                        chartSummaryIds,
                        300,
                        true,
                        R.string.help_card_statistics_insulin
                );
                break;
            case STATISTICS_WEIGHT:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.weight,
                        -1,
                        R.layout.card_simple_text,
                        summaryIds,
                        300,
                        false,
                        R.string.help_card_statistics_weight
                );
                break;
            case STOCK_TEST_STRIPES:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.test_stripes,
                        R.string.test_stripes_short,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_stock_test_stripes
                );
                break;
            case STOCK_LANCETS:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.lancets,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_stock_lancets
                );
                break;
            case STOCK_NEEDLES:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.needles,
                        R.string.needles_short,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_stock_needles
                );
                break;
            case STOCK_BOLUS_INSULIN:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.insulin_bolus,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_stock_bolus_insulin
                );
                break;
            case STOCK_CORRECTION_INSULIN:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.insulin_correction,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_stock_correction_insulin
                );
                break;
            case STOCK_BASIS_INSULIN:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.insulin_basis,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_stock_basis_insulin
                );
                break;
            case STOCK_PUMP_INSULIN:
                cardData = new DualLayoutCardType(
                        res,
                        cardType,
                        R.string.insulin_pump,
                        -1,
                        R.layout.card_value_and_subtitle,
                        valueIds,
                        200,
                        R.layout.card_value_and_subtitle_narrow,
                        150,
                        R.dimen.max_card_width_narrow_wider,
                        false,
                        R.string.help_card_stock_pump_insulin
                );
                break;
            case CONSUMPTION_INSULIN:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.insulin,
                        -1,
                        R.layout.card_simple_text,
                        summaryIds,
                        250,
                        false,
                        R.string.help_card_consumption_insulin
                );
                break;
            case CONSUMPTION_BLOODSUGAR_TESTS:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.bloodsugar_tests,
                        -1,
                        R.layout.card_simple_text,
                        summaryIds,
                        250,
                        false,
                        R.string.help_card_consumption_bloodsugar_tests
                );
                break;
            case COACH:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.coach_title,
                        -1,
                        R.layout.card_simple_text,
                        summaryIds,
                        400,
                        true,
                        R.string.help_card_coach
                );
                break;
            case PRO_FLAVOR_REQUIRED:
                // Both self-filled cards (PRO_FLAVOR_REQUIRED and CARD_INFO) pass 0 where all
                // other cases pass a help_card string. For the placeholder, showActions and
                // showHelpDialog fall back to the wrapped card's help.
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.title_require_pro_flavor,
                        -1,
                        R.layout.card_simple_text,
                        summaryIds,
                        450,
                        false,
                        0
                );
                break;
            case CARD_INFO:
                cardData = new CardType(
                        res,
                        cardType,
                        R.string.navigation_help,
                        -1,
                        R.layout.card_simple_text,
                        summaryIds,
                        450,
                        false,
                        0
                );
                break;
            default:
                // Any CardType2 without a case above fails here, and the exception reaches every
                // getCardData caller, including the constructor.
                throw new IllegalArgumentException( "createCardData( " + cardType + " ) Unexpected card type" );
        }
        return cardData;
    }

    /**
     * Return the card data object for the specified card type.
     * The cache is recreated when the language changes.
     */
    @NonNull
    public static CardType getCardData(@NonNull Context context, @NonNull CardType2 cardType) {
        // Only the language part of the locale is compared, so switching between regional variants
        // of one language keeps the cached titles.
        String locale = context.getResources().getConfiguration().locale.getLanguage();
        if(localeCache.value == null) {
            localeCache.value = locale;
        }
        else if(!localeCache.value.equals( locale )) {
            cardDataCache.clear();
            localeCache.value = locale;
        }

        // Descriptors are built once per type and language and then shared. Clearing the cache
        // does not update cards already holding an old descriptor.
        CardType cardData = cardDataCache.get( cardType );
        if(cardData == null) {
            cardData = createCardData(context, cardType);
            cardDataCache.put(cardType, cardData);
        }

        return cardData;
    }

    public static int getCardWidth(@NonNull Context context, @NonNull CardType2 cardType) {
        CardType card = getCardData( context, cardType );
        return card.width;
    }

    @NonNull
    @Override
    public String toString() {
        // The type key makes cards readable in logs and debuggers, and it is the same string
        // getTypeKey returns.
        return cardData.getType().key;
    }

    @Nullable
    public View bindView(@IdRes int id, @NonNull OnClickListener clickListener) {
        // Lookup order is the first-column map, then the second-column map, then a plain
        // findViewById over the whole card. The listener is attached to whatever view is found
        // first, and null is returned if none exists.
        View view = primaryViews.get( id );
        if(view == null) {
            if(secondaryViews == null) {
                view = findViewById( id );
            }
            else {
                view = secondaryViews.get( id );
                if(view == null) {
                    view = findViewById( id );
                }
            }
        }
        if(view != null) {
            view.setOnClickListener( clickListener );
        }
        return view;
    }

    /**
     * Shows the custom action button on the card and registers the click listener.
     *
     * @param label String id of the button label
     * @param listener Click listener that will be called if the user clicks the button
     * @return Reference to the button
     */
    @Nullable
    public Button showButton(int label, @NonNull OnClickListener listener) {
        // The first call finds no button and inflates card_content_button1_stub. If that id is
        // missing or holds something other than a ViewStub, null is returned and nothing is shown.
        Button button = (Button)findViewById( R.id.card_content_button1 );
        if(button == null) {
            View tmp = findViewById( R.id.card_content_button1_stub );
            if(tmp instanceof ViewStub) {
                button = (Button)((ViewStub)tmp).inflate();
                if(button == null) {
                    return null;
                }
            }
            else {
                return null;
            }
        }

        button.setText( label );
        button.setOnClickListener( listener );
        button.setVisibility( VISIBLE );

        return button;
    }

    /**
     * Hides a previously shown custom action button on the card.
     */
    public void hideButton() {
        // Only hides a button that already exists. If the stub was never inflated, nothing
        // happens.
        Button button = (Button)findViewById( R.id.card_content_button1 );
        if(button != null) {
            button.setVisibility( GONE );
        }
    }

    @TargetApi( 11 )
    @Override
    public boolean performClick() {
        // The selection logic runs only when no click listener consumed the tap. In that case the
        // hold-to-select hint is shown first.
        boolean result = super.performClick();
        if(!result) {
            HintManager.showHint( getContext(), TouchHint.HOLD_TO_SELECT );

            // Toggle ourself if there is an action mode already
            final CardColumnManager host = this.host;
            // Before Honeycomb an existing selection counts like an action mode, so the tap
            // toggles selection. Otherwise a plain tap outside an action mode only shows the hint.
            if(host.hasActionMode() || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && host.hasSelection())) {
                setSelected( !isSelected() );
                final boolean api11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
                host.onCardSelectionChanged( this, isSelected(), api11 && isActivated() );
                if(!host.hasSelection()) {
                    // Deselecting the last selected card invalidates the action mode, letting the
                    // host rebuild its menu for an empty selection.
                    host.invalidateActionMode();
                }
            }
        }
        return result;
    }

    @Override
    public boolean performLongClick() {
        // A long click starts selection only when neither an action mode nor (before Honeycomb) a
        // selection exists yet. Otherwise it reports false.
        boolean result = super.performLongClick();
        if(!result) {
            final CardColumnManager host = this.host;
            if(host.hasActionMode() || (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && host.hasSelection())) {
                result = false;
            }
            else {
                final boolean api11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

                setSelected( true );
                host.onCardSelectionChanged( this, true, api11 && isActivated() );
                // This card becomes the ActionMode.Callback, so onCreateActionMode and the related
                // methods below run on the card that started the mode, even after other cards are
                // selected.
                host.startActionMode( this );

                if(api11) {
                    final Context ctx = getContext();
                    HintManager.showHint( ctx, TouchHint.MOVE_TO_DRAG );
                    // Re-enables dragging, which onTouchEvent turned off after the previous drag
                    // started.
                    dragAllowed = true;
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public void setSelected(boolean selected) {
        // Every selection change, from clicks or from onDestroyActionMode, shows or hides the
        // inline action buttons together with the selected state.
        super.setSelected( selected );

        if(selected) {
            showActions();
        }
        else {
            hideActions();
        }
    }

    /**
     * Show the action buttons on this card, inflating them on first use.
     * @return True if the action buttons are shown, false if they could not be created
     *  or the pump state is unknown
     */
    @SuppressLint("NewApi")
    public boolean showActions() {
        // The button row is inflated from its stub on first use. Its listeners, icons and
        // visibility are rebound on every call so they reflect the current data, such as the next
        // appointment.
        View buttons = findViewById( R.id.card_content_buttons );
        if(buttons == null) {
            ViewStub stub = (ViewStub)findViewById( R.id.card_content_buttons_stub );
            if(stub == null) {
                return false;
            }
            buttons = stub.inflate();
            if(buttons == null) {
                return false;
            }
            // The freshly inflated row is set gone and then passed to BaseUtils.showView2, in the
            // same way as a row that already existed.
            BaseUtils.setViewGone( buttons );
        }

        BaseUtils.showView2( buttons );

        View action = buttons.findViewById( R.id.action_remove_view );
        action.setOnClickListener( new CardRemoveClickListener(this) );
        TintDrawable.tintView(getContext(), action);

        final CardType data = cardData;
        action = buttons.findViewById( R.id.action_show_view_help );
        // A pro-flavor placeholder offers the help button when the card it stands for has help,
        // even though its own descriptor has none.
        final CardType proFlavorData = ((data.getType() == CardType2.PRO_FLAVOR_REQUIRED) && (fixedData instanceof CardType))
                ? (CardType)fixedData
                : null;
        if(data.hasHelp() || ((proFlavorData != null) && proFlavorData.hasHelp())) {
            action.setOnClickListener( new CardPrimaryClickListener(this) );
            TintDrawable.tintView(getContext(), action);
            action.setVisibility( VISIBLE );
        }
        else {
            action.setVisibility( GONE );
        }

        action = buttons.findViewById( R.id.action_configure_view );
        if(data.isFullWidth()) {
            action.setOnClickListener( new CardSecondaryClickListener(this) );
            TintDrawable.tintView(getContext(), action);
            action.setVisibility( VISIBLE );
        }
        else {
            action.setVisibility( GONE );
        }

        final ImageView imgView = (ImageView)buttons.findViewById( R.id.action_card_specific );
        // The type-specific button is chosen by the descriptor's type. Appointments and the last
        // diary entry are loaded on each call, and the button is disabled without a click listener
        // when nothing exists.
        switch(data.type) {
            case APPOINTMENTS:
                final DiaryProvider.Diary.Appointment nextAppointment = DiaryProvider.Diary.Appointment.loadNext( getContext() );
                imgView.setEnabled( nextAppointment != null );
                if(nextAppointment != null) {
                    imgView.setOnClickListener( new AppointmentEntryClickListener(this, nextAppointment) );
                }
                imgView.setContentDescription( getResources().getString(R.string.action_edit_appointment) );
                TintDrawable.applyTintImageView(getContext(), imgView);
                imgView.setVisibility( VISIBLE );
                break;
            case LAST_DIARY_ENTRY:
                final DiaryEntry lastEntry = DiaryEntry.getCurrentEntry( getContext() );
                imgView.setEnabled( lastEntry != null );
                if(lastEntry != null) {
                    imgView.setOnClickListener( new EditDiaryEntryClickListener(this, lastEntry) );
                }
                imgView.setContentDescription( getResources().getString(R.string.action_edit_last_entry) );
                TintDrawable.applyTintImageView(getContext(), imgView);
                imgView.setVisibility( VISIBLE );
                break;
            case PUMP_STATE:
                final int actionIcon, title;
                // Driven by the alert level of the last primary content applied in setContent. 0
                // offers deactivation, 1 or 2 offer activation, and any other level returns false
                // after the row has already been shown.
                switch(primaryDataKey) {
                    case 0:
                        actionIcon = R.attr.iconInsulinPumpFill0;
                        title = R.string.action_deactivate_pump;
                        break;
                    case 1:
                    case 2:
                        actionIcon = R.attr.iconInsulinPumpFill100;
                        title = R.string.action_activate_pump;
                        break;
                    default:
                        return false;
                }
                // The icon is a theme attribute, so it is resolved through obtainStyledAttributes
                // and wrapped for tinting. The TypedArray is recycled right after reading.
                TypedArray array = getContext().obtainStyledAttributes( new int[] {
                        actionIcon
                } );
                final Drawable addInsulin = TintDrawable.wrap( getContext(), array.getDrawable( 0 ) );
                array.recycle();
                imgView.setImageDrawable( addInsulin );
                imgView.setOnClickListener( new PumpActionClickListener(this) );
                imgView.setContentDescription( getResources().getString( title ) );
                imgView.setVisibility( VISIBLE );
                break;
            case INSULIN_FACTOR:
                array = getContext().obtainStyledAttributes( new int[] {
                        R.attr.iconTherapy
                } );
                final Drawable optimizeInsulinFactor = TintDrawable.wrap( getContext(), array.getDrawable( 0 ) );
                array.recycle();
                imgView.setImageDrawable( optimizeInsulinFactor );
                imgView.setOnClickListener( new TherapyPreferenceClickListener(this) );
                imgView.setContentDescription( getResources().getString( R.string.action_edit_insulin_factor) );
                imgView.setEnabled( true );
                imgView.setVisibility( VISIBLE );
                break;
            // Cards without a fixed special button use the options registered via addAction. A
            // second option also shows action_card_specific2; options after the second are never
            // shown.
            default:
                // Check the special action buttons if the card data exists
                final ArrayList<CardOption> actions = this.actions;
                if(actions != null && !actions.isEmpty()) {
                    bindAction( actions.get(0), imgView );
                    imgView.setVisibility( VISIBLE );

                    // Show additional button, if any
                    if(actions.size() > 1) {
                        final ImageView view2 = (ImageView)buttons.findViewById( R.id.action_card_specific2 );
                        bindAction( actions.get( 1 ), view2 );
                        view2.setVisibility( VISIBLE );
                    }
                }
                else {
                    imgView.setVisibility( GONE );
                }
                break;
        }

        return true;
    }

    /**
     * Register the action and set the image view accordingly.
     */
    private void bindAction(@NonNull CardOption option, @NonNull ImageView view) {
        // Resolves the option's theme attribute to a drawable. If the attribute yields no
        // drawable, the view keeps its previous image, but enabled state, description and listener
        // are still set.
        TypedArray array = getContext().obtainStyledAttributes( new int[] {
                option.themeAttr
        } );
        final Drawable icon = array.getDrawable( 0 );
        array.recycle();
        if(icon != null) {
            view.setImageDrawable( TintDrawable.wrap(getContext(), icon) );
        }
        view.setEnabled( option.enabled );
        view.setContentDescription( getContext().getString( option.titleRes ) );
        view.setOnClickListener( option.clickListener );
    }

    /**
     * Hide the action buttons on this card.
     * @return True if the action buttons were hidden, false if they were never created
     */
    public boolean hideActions() {
        // Returns false if showActions never inflated the row. Otherwise BaseUtils.hideView
        // handles the hiding.
        View buttons = findViewById( R.id.card_content_buttons );
        if(buttons == null) {
            return false;
        }
        BaseUtils.hideView( buttons );
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setBackground(Drawable background) {
        // The background goes to the first child (the inflated card frame) instead of this
        // FrameLayout. Before applyLayout has inflated anything, the call has no effect.
        if(getChildCount() > 0) {
            View content = getChildAt( 0 );
            if(content != null) {
                content.setBackground( background );
            }
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if(getChildCount() > 0) {
            View content = getChildAt( 0 );
            if(content != null) {
                content.setBackgroundDrawable( background );
            }
        }
    }

    /**
     * Determines if the card currently holds the specific type. This may also be {@link CardType2#PRO_FLAVOR_REQUIRED}
     * for placeholder cards.
     *
     * @param check Card type to check
     * @return True if the card has this type
     */
    public boolean isType(@NonNull CardType2 check) {
        return cardData.getType() == check;
    }

    @NonNull
    public CardType2 getType() {
        return cardData.getType();
    }

    public String getTypeKey() {
        return cardData.getType().key;
    }

    /**
     * Return the real card type, resolving {@link CardType2#PRO_FLAVOR_REQUIRED PRO_FLAVOR_REQUIRED} to the
     * type of the card it stands for.
     * @return Actual card type
     */
    @NonNull
    public CardType2 getRealType() {
        // Returns the wrapped type only when a placeholder carries a CardType in fixedData.
        // Otherwise the placeholder type itself is returned.
        CardType2 cardType = cardData.getType();
        switch(cardType) {
            case PRO_FLAVOR_REQUIRED:
                if(fixedData instanceof CardType) {
                    cardType = ((CardType)fixedData).getType();
                }
                break;
        }
        return cardType;
    }

    public String getRealTypeKey() {
        return getRealType().key;
    }

    public boolean isConfigurable() {
        return cardData.isFullWidth();
    }

    public boolean isNarrow() {
        // Bit 2 of layoutFlags. Before the first layout the flags are 1, so this reports false.
        return (layoutFlags & 2) == 2;
    }

    public int getPreferredViewWidth() {
        // The descriptor chooses the width from the current flags, so the result can differ before
        // the first layout (flags 1), in normal layout (0) and in narrow layout (2).
        return cardData.getWidth( layoutFlags );
    }

    @Override
    public boolean onCreateActionMode(@NonNull ActionMode mode, Menu menu) {
        // The common card menu is always inflated. Appointments and last-entry cards add their
        // edit item, and the host can then add its own items.
        final MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.dynamic_layout_view, menu);
        switch(cardData.type) {
            case APPOINTMENTS:
                inflater.inflate( R.menu.dynamic_layout_edit_appointments, menu );
                break;
            case LAST_DIARY_ENTRY:
                inflater.inflate( R.menu.dynamic_layout_edit_last_entry, menu );
                break;
        }
        host.onCreateActionMode(mode, menu);
        // The visibility listener is optional on the host. It is told that this card is visible
        // when the action mode opens.
        if(host.listener != null) host.listener.onCardVisibilityChanged( this, true, true );
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, @NonNull Menu menu) {
        final CardType data = cardData;
        // Menu items mirror the inline buttons in showActions: configure only for full-width
        // descriptors, help also through a placeholder's wrapped card, and edit items only when an
        // appointment or diary entry can be loaded.
        menu.findItem(R.id.action_configure_view).setEnabled(data.isFullWidth());

        final CardType proFlavorData = ((data.getType() == CardType2.PRO_FLAVOR_REQUIRED) && (fixedData instanceof CardType))
                ? (CardType)fixedData
                : null;
        menu.findItem( R.id.action_show_view_help ).setEnabled( data.hasHelp() || ((proFlavorData != null) && proFlavorData.hasHelp()) );
        MenuItem item = menu.findItem(R.id.action_edit_last_entry);
        if(item != null) {
            item.setEnabled( DiaryEntry.getCurrentEntry(getContext()) != null );
        }
        item = menu.findItem( R.id.action_edit_appointment );
        if(item != null) {
            item.setEnabled( DiaryProvider.Diary.Appointment.loadNext(getContext()) != null );
        }
        host.onPrepareActionMode(mode, menu);
        return false;
    }

    @Override
    public boolean onActionItemClicked(@NonNull ActionMode mode, @NonNull MenuItem item) {
        boolean result = true;
        // Configure and help act on the host's selected card rather than on this callback card,
        // since several cards may be selected while this one owns the action mode.
        switch(item.getItemId()) {
            case R.id.action_configure_view: {
                final Card card = host.getSelectedCard();
                if(card != null) {
                    card.showConfigDialog();
                }
                break;
            }
            case R.id.action_show_view_help: {
                final Card card = host.getSelectedCard();
                if(card != null) {
                    card.showHelpDialog();
                }
                break;
            }
            case R.id.action_remove_view:
                // Removal of the selected cards is handed to the host's reorderSelected, and the
                // action mode is finished right after.
                host.reorderSelected();
                mode.finish();
                break;
            case R.id.action_edit_appointment:
                // Each click reloads the next appointment. If it has disappeared since the menu
                // was prepared, nothing starts and false is returned.
                final DiaryProvider.Diary.Appointment nextAppointment = DiaryProvider.Diary.Appointment.loadNext( getContext() );
                if(nextAppointment != null) {
                    getContext().startActivity( new Intent(getContext(), EditDiaryEntryActivity.class)
                            .putExtra( "diary_entry_id", nextAppointment.getDiaryEntryId() ));
                }
                else {
                    result = false;
                }
                break;
            case R.id.action_edit_last_entry:
                final DiaryEntry lastEntry = DiaryEntry.getCurrentEntry( getContext() );
                if(lastEntry != null) {
                    getContext().startActivity( new Intent(getContext(), EditDiaryEntryActivity.class)
                            .putExtra( "diary_entry_id", lastEntry.getRowId() ));
                }
                else {
                    result = false;
                }
                break;
            default:
                // Items the card does not know are forwarded to the host, but the card still
                // reports them as not handled.
                host.onActionItemClicked(mode, item);
                result = false;
                break;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Every child of the parent is cast to Card, so the container must hold only cards. Each
        // selected card is deselected and reported to the host before the host itself is told the
        // mode has ended.
        final ViewGroup parent = (ViewGroup)getParent();
        if(parent != null) {
            final int childCount = parent.getChildCount();
            for(int i = 0; i < childCount; i++) {
                Card card = (Card)parent.getChildAt( i );
                if(card != null && card.isSelected()) {
                    card.setSelected(false);
                    host.onCardSelectionChanged(card, false, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && card.isActivated());
                }
            }
        }

        host.onDestroyActionMode(mode);
    }

    @Nullable
    public GraphicalView getChart(int chartId) {
        // The chart container is looked up in the requested slot, and its first child is taken as
        // the chart view. An empty container or a missing slot gives null.
        final ViewGroup chartContainer = (ViewGroup)getSlotView( chartId, R.id.card_content_chart );
        return ((chartContainer != null) && (chartContainer.getChildCount() != 0))
                ? (GraphicalView)chartContainer.getChildAt( 0 )
                : null;
    }

    @Nullable
    public View getSlotView(int slot, int resId) {
        // Slot 1 is the second column. Any other value, not just 0, selects the first column.
        final SparseArray<View> views = (slot == 1)
                ? secondaryViews
                : primaryViews;
        return (views == null)
                ? null
                : views.get( resId );
    }

    /**
     * Sets the specified content data. Include your new data only to only update certain parts of the card.
     * It always calls {@link CardColumnManager#onCardChanged(Card, ContentData)}. This call is independent
     * whether the card has actually changed or not and can be used to keep the cards alive and update
     * their content.
     *
     * @param content Content data to set. Ignored when {@code null}.
     */
    public void setContent(@Nullable ContentData content) {
        if(content != null) {
            // The alert level is kept as a view tag, and a level of 0 removes the tag instead of
            // storing 0.
            final int alertLevel = content.getAlertLevel();
            setTag( R.id.card_content_tag, (alertLevel == 0 ? null : alertLevel) );

            // The two self-filled cards get their content from applyLayout on each re-inflation,
            // so their view data must stay applicable for later calls.
            final boolean fixed = (getType() == CardType2.CARD_INFO) || (getType() == CardType2.PRO_FLAVOR_REQUIRED);
            // t is the slot: 0 for the first column and 1 for the second. Each slot has its own
            // version check and its own stored version and key.
            for(int t = 0; t < 2; t++) {
                SparseArray<ViewData> viewDataList = content.getViews( t );
                if(viewDataList != null) {
                    SparseArray<View> cardViews = (t == 1) ? secondaryViews : primaryViews;
                    if(cardViews != null) {
                        final int lastViewAlertLevel = (t == 0) ? primaryDataVersion : secondaryDataVersion;
                        // Stale content data? Skip
                        if(!(content.state >= lastViewAlertLevel)) {
                            continue;
                        }
                        final int viewCount = cardViews.size();
                        // Starts as the set of all bound view ids. Every id present in the content
                        // is removed, so what remains are views this content has no data for.
                        Set<Integer> views = new HashSet<Integer>( viewCount );
                        for(int i = 0; i < viewCount; i++) {
                            views.add( cardViews.keyAt( i ) );
                        }

                        final int viewDataCount = viewDataList.size();
                        for(int i = 0; i < viewDataCount; i++) {
                            int resId = viewDataList.keyAt( i );
                            ViewData viewData = viewDataList.valueAt( i );

                            // Removed before the needsUpdate check, so a view listed in the
                            // content but not needing an update still counts as covered and its
                            // chart is not hidden.
                            views.remove( resId );
                            // Skip update if the view doesn't want to be updated
                            if(!viewData.needsUpdate) continue;
                            View view = cardViews.get( resId );
                            if(view != null) {
                                viewData.applyTo2( view, t, cardViews, content );
                                // For info and placeholder cards the flag is forced back to true
                                // after applying, so the same ContentData object updates freshly
                                // inflated views on the next call.
                                if(fixed) {
                                    viewData.needsUpdate = true;
                                }
                            }
                        }

                        // Hide the chart if no data is available
                        if(views.contains( R.id.card_content_chart )) {
                            View view = cardViews.get( R.id.card_content_chart );
                            if(view != null) {
                                BaseUtils.hideView( view );
                            }
                        }

                        // Version and key are recorded for a slot whenever its views exist and the
                        // content is not stale, even if no single view was updated.
                        if(t == 1) {
                            secondaryDataVersion = content.state;
                            secondaryDataKey = content.getAlertLevel();
                        }
                        else {
                            primaryDataVersion = content.state;
                            primaryDataKey = content.getAlertLevel();
                        }
                    }
                }
            }

            // Runs for every non-null content, including content whose slots were all skipped as
            // stale, which lets callers use setContent as a keep-alive toward the host.
            host.onCardChanged( this, content );
        }
    }

    /**
     * Find each view with the specified IDs in the passed layout and put them in {@code views}.
     * The array is cleared before any view is added into. Callers must make sure that the
     * given layout is inflated with the correct layout and holds as many views as requested.
     *
     * @param ids List of IDs, may be empty
     * @param views Empty SparseArray, must be instantiated
     * @param layout Inflated layout
     */
    protected static void bindViews(@NonNull Context context, @NonNull int[] ids, @NonNull SparseArray<View> views, @NonNull ViewGroup layout) {
        // Ids not found in the layout are skipped, so the map can end up smaller than the id list.
        // Text views also get their typeface converted through TypefaceCache with style value 2.
        views.clear();
        for(int id: ids) {
            View view = layout.findViewById( id );
            if(view == null) {
                continue;
            }
            if(view instanceof TextView) {
                TextView textView = (TextView)view;
                textView.setTypeface( TypefaceCache.getTypefaceWithStyle( context, 2, textView.getTypeface() ) );
            }
            views.put( id, view );
        }
    }

    /**
     * Determine which views of the card should later be updated via {@code setContent()} and reference
     * them in an SparseArray so that we can interact with them later.
     *
     * @param layout First column of the card
     * @param layout2 Second column of the card or {@code null}
     */
    protected void bindLayout(@NonNull ViewGroup layout, @Nullable ViewGroup layout2) {
        final CardType cardData = this.cardData;
        final Context context = getContext();

        // Run only from applyLayout after inflating, which replaces the views that setContent and
        // getSlotView can reach.
        bindViews( context, cardData.getColumnIds(), primaryViews, layout );
        if(primaryViews.size() == 0) {
        }

        // The second column is bound only when a second frame was inflated, this card has a
        // second-column map and the descriptor lists second-column ids.
        if((layout2 != null) && (secondaryViews != null) && (cardData.getSecondColumnIds() != null)) {
            bindViews( context, cardData.getSecondColumnIds(), secondaryViews, layout2 );
            if(secondaryViews.size() == 0) {
            }
        }
    }

    @Nullable
    public CardConfiguration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(@Nullable CardConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Shows the configuration dialog that was attached for the card, if any.
     * Does nothing if the dialog could not be created.
     */
    public void showConfigDialog() {
        // A context-less card does nothing. createConfigView returns null for types without
        // settings, and then no dialog is shown.
        final Context context = getContext();
        if(context == null) return;

        final CardColumnManager controller = host;
        final CardType2 type = cardData.getType();
        View dialogView = createConfigView(controller, this);
        if(dialogView != null) {
            // OK hands the dialog view and the type to CardDialogClickListener. Cancel has no
            // listener, so closing the dialog leaves the configuration untouched.
            BaseUtils.createDialogBuilder( context )
                    .setView( dialogView )
                    .setTitle( cardData.getTitle() )
                    .setPositiveButton( android.R.string.ok, new CardDialogClickListener(this, controller, dialogView, type) )
                    .setNegativeButton( android.R.string.cancel, null )
                    .show();
        }
    }

    /**
     * Shows the help of this card (or of the card a pro flavor placeholder stands for) in an AlertDialog.
     * Cards without help don't show anything.
     */
    public void showHelpDialog() {
        final Context context = getContext();
        if(context == null) return;

        CardType cardData = this.cardData;
        // A placeholder shows the help, title and help message of the card it stands for, taken
        // from the CardType in fixedData.
        if((cardData.getType() == CardType2.PRO_FLAVOR_REQUIRED) && (fixedData instanceof CardType)) {
            cardData = (CardType)fixedData;
        }

        if(cardData.hasHelp()) {
            // createHelpView as written returns null for every type, so the dialog is always built
            // from getHelpMessage2. If that message is null, no dialog appears.
            View dialogView = createHelpView(context, cardData.getType());

            AlertDialog.Builder dialog = BaseUtils.createDialogBuilder(context);
            if(dialogView != null) {
                dialog.setView( dialogView );
            }
            else {
                CharSequence message = cardData.getHelpMessage2( context );
                if(message == null) {
                    return;
                }

                // Add a small text in case we have a pro flavor card
                if(this.cardData.type == CardType2.PRO_FLAVOR_REQUIRED) {
                    // The check uses this card's own descriptor, while the title inserted into the
                    // note comes from the wrapped card when there is one.
                    message = TextUtils.concat( message, "\n\n" + context.getString( R.string.toast_require_pro_flavor_cards, cardData.getTitle() ));
                }
                dialog.setMessage( message );
            }
            final AlertDialog dlg = dialog
                    .setTitle( cardData.getTitle() )
                    .setPositiveButton( R.string.close, null )
                    .show();

            // The message view exists only after show(), which is why the typeface is applied to
            // the shown dialog rather than to the builder.
            final View view = dlg.findViewById( android.R.id.message );
            if(view instanceof TextView) {
                TextView textView = (TextView)view;
                textView.setTypeface( TypefaceCache.getTypefaceWithStyle( context, 2, textView.getTypeface() ) );
            }
        }
    }

    /**
     * Creates a configuration dialog for the cards.
     *
     * @return Inflated dialog view to display or {@code null} if the card has no configuration
     */
    @SuppressLint("InflateParams")
    @Nullable
    public static View createConfigView(@NonNull CardColumnManager controller, @NonNull Card card) {
        // Inflates a type-specific layout and preloads it from the saved configuration, using the
        // same property names and defaults that saveConfiguration compares against. Types not
        // listed return null.
        LayoutInflater factory = LayoutInflater.from( controller.context );
        CardConfiguration config = card.configuration;

        View dialogView = null;
        switch(card.cardData.getType()) {
            case COACH:
                dialogView = factory.inflate( R.layout.card_config_coach, null );
                if(dialogView != null) {
                    bindCheckbox(config, dialogView, R.id.alwaysShowNextBasisInjection, "alwaysShowNextBasisInjection", false);
                    bindChartScaleSpinner(config, dialogView, R.id.diagnosisDetailLevel, "detailLevel", CardConfiguration.DEFAULT_DETAIL_LEVEL);
                    bindChartModeSpinner(config, dialogView, R.id.colorizeLevel, "colorizeLevel", CardConfiguration.DEFAULT_COLORIZE_LEVEL);
                }
                break;
            case PROGNOSIS_CHART:
                dialogView = factory.inflate( R.layout.card_config_bloodsugar_chart, null );
                if(dialogView != null) {
                    bindCheckbox(config, dialogView, R.id.action_show_legend, "showLegend", true);
                    bindCheckbox(config, dialogView, R.id.action_show_prognosis_range, "showPrognosisRange", true);
                }
                break;
            case STATISTICS_BLOODSUGAR:
            case STATISTICS_CORRECTED_BLOODSUGAR:
            case INSULIN_AND_CARBOHYDRATES_CHART:
            case STATISTICS_INSULIN:
                dialogView = factory.inflate( R.layout.card_config_insulin_carbohydrates_chart, null );
                if(dialogView != null) {
                    bindCheckbox(config, dialogView, R.id.action_show_legend, "showLegend", true);
                    bindCheckbox(config, dialogView, R.id.show_additional_information, "showAdditionalInformation", true);
                }
                break;
            case AVERAGE_BLOODSUGAR_NOW:
            case CORRECTED_AVERAGE_BLOODSUGAR_NOW:
                dialogView = factory.inflate( R.layout.card_config_average_bloodsugar, null );
                // Spinner position 0 stands for 7 days and position 1 for every other stored
                // value. With no configuration the default of 7 selects position 0.
                if(dialogView != null) {
                    ((Spinner)dialogView.findViewById( R.id.averageBloodsugarDays )).setSelection(
                            ((config != null ? config.b("averageDays", 7) : 7) == 7) ? 0 : 1 );
                }
                break;
            case GUESSES:
            case MEASURING_FREQUENCY:
                dialogView = factory.inflate( R.layout.card_config_week_number, null );
                if(dialogView != null) {
                    final Spinner view = (Spinner)dialogView.findViewById( R.id.weekNumber );
                    // The stored week number is used directly as the spinner position, with 0 when
                    // nothing was saved.
                    view.setSelection( (config != null ? config.b("weekNumber", 0) : 0) );
                }
                break;
            case RATING:
                dialogView = factory.inflate( R.layout.card_config_rating, null );
                if(dialogView != null) {
                    final Spinner view1 = (Spinner)dialogView.findViewById( R.id.timeSpan );
                    view1.setSelection( (config != null) ? config.b("time_span", 1) : 1 );
                    final Spinner view2 = (Spinner)dialogView.findViewById( R.id.starNumber );
                    final int numberOfStars = (config == null) ? 5 : config.b("number_of_stars", 5);
                    // The star spinner starts at three stars, so the position is the star count
                    // minus 3. Example: the default of 5 stars selects position 2.
                    view2.setSelection( numberOfStars - 3 );
                }
                break;
            case BASIS_RATE:
                dialogView = factory.inflate( R.layout.card_config_basis_rate, null );
                if(dialogView != null) {
                    bindCheckbox(config, dialogView, R.id.action_show_more_information, "showAdditionalInformation", true);
                }
                break;
        }

        return dialogView;
    }

    /**
     * Retrieves the help dialog view for the specified card type.
     *
     * @param type Type to get the help view for
     * @return View to display or {@code null} to use a simple message dialog
     */
    @Nullable
    public static View createHelpView(@NonNull Context context, @NonNull CardType2 type) {
        // Returning null tells showHelpDialog to fall back to the plain text message.
        return null;
    }

    public static void saveConfiguration(@NonNull CardColumnManager controller, @NonNull View dialogView, @NonNull Card card, @NonNull CardType2 type) {
        // Works on the existing configuration, or a new empty one. A new configuration is kept
        // only if some value differs from the defaults, because only then is it assigned to the
        // card.
        CardConfiguration config = card.configuration;
        if(config == null) {
            config = new CardConfiguration();
        }

        boolean hasChanged = false;
        // Each case must read the same view ids and use the same property names and defaults as
        // createConfigView. With a mismatch, an untouched dialog would count as changed or the
        // other way round.
        switch(type) {
            case COACH:
                hasChanged = readViewValue( dialogView, R.id.alwaysShowNextBasisInjection, "alwaysShowNextBasisInjection", false, config);
                hasChanged |= readViewValue( dialogView, R.id.diagnosisDetailLevel, "detailLevel", CardConfiguration.DEFAULT_DETAIL_LEVEL, config );
                hasChanged |= readViewValue( dialogView, R.id.colorizeLevel, "colorizeLevel", CardConfiguration.DEFAULT_COLORIZE_LEVEL, config );
                break;
            case PROGNOSIS_CHART:
                hasChanged = readViewValue( dialogView, R.id.action_show_legend, "showLegend", true, config );
                hasChanged |= readViewValue( dialogView, R.id.action_show_prognosis_range, "showPrognosisRange", true, config );
                break;
            case STATISTICS_BLOODSUGAR:
            case STATISTICS_CORRECTED_BLOODSUGAR:
            case INSULIN_AND_CARBOHYDRATES_CHART:
            case STATISTICS_INSULIN:
                hasChanged |= readViewValue( dialogView, R.id.show_additional_information, "showAdditionalInformation", true, config );
                hasChanged |= readViewValue(dialogView, R.id.action_show_legend, "showLegend", true, config);
                break;
            case AVERAGE_BLOODSUGAR_NOW:
            case CORRECTED_AVERAGE_BLOODSUGAR_NOW: {
                // This reverses createConfigView: position 0 becomes 7 days and any other position
                // becomes 14. Example: picking position 1 with 7 stored stores 14 and marks a
                // change.
                int average = config.b( "averageDays", 7 );
                int newAverage = (((Spinner)dialogView.findViewById( R.id.averageBloodsugarDays )).getSelectedItemPosition() == 0) ? 7 : 14;
                if(average != newAverage) {
                    config.a( "averageDays", newAverage );
                    hasChanged = true;
                }
                break;
            }
            case GUESSES:
            case MEASURING_FREQUENCY: {
                int weekNumber = config.b( "weekNumber", 0 );
                int newWeekNumber = (((Spinner)dialogView.findViewById( R.id.weekNumber )).getSelectedItemPosition());
                if(weekNumber != newWeekNumber) {
                    config.a( "weekNumber", newWeekNumber );
                    hasChanged = true;
                }
                break;
            }
            case RATING: {
                int timeSpan = config.b( "time_span", 1 );
                int newTimeSpan = ((Spinner)dialogView.findViewById( R.id.timeSpan )).getSelectedItemPosition();

                int starNumber = config.b( "number_of_stars", 5 );
                // Reverses the minus-3 offset of createConfigView. Example: position 2 gives 5
                // stars, which is a change only if something other than 5 was stored.
                int newStarNumber = ((Spinner)dialogView.findViewById( R.id.starNumber )).getSelectedItemPosition() + 3;

                if(timeSpan != newTimeSpan) {
                    hasChanged = true;
                    config.a("time_span", newTimeSpan);
                }

                if(starNumber != newStarNumber) {
                    hasChanged = true;
                    config.a("number_of_stars", newStarNumber);
                }
                break;
            }
            case BASIS_RATE: {
                boolean showAdditionalInfo = config.b("showAdditionalInformation", true);
                CompoundButton checkBox = (CompoundButton)dialogView.findViewById( R.id.action_show_more_information );
                if(showAdditionalInfo != checkBox.isChecked()) {
                    config.a("showAdditionalInformation", checkBox.isChecked());
                    hasChanged = true;
                }
                break;
            }
        }

        // The host is informed only on a real change: first with the new configuration, then with
        // a layout notification so cards can be rebuilt.
        if(hasChanged) {
            card.configuration = config;
            controller.onCardConfigChanged(card, config);
            controller.notifyLayoutChanged();
        }
    }

    /**
     * Sets the specific state for the checkbox.
     *
     * @param config Previously saved configuration, may be {@code null}
     * @param dialogView Root view of the dialog
     * @param id Resource id of the checkbox within {@code dialogView}
     * @param propName Name of the property to load
     * @param defaultValue Default value if no property is present
     */
    private static void bindCheckbox(@Nullable CardConfiguration config, @NonNull View dialogView, int id, String propName, boolean defaultValue) {
        final Checkable checkBox = (Checkable)dialogView.findViewById( id );
        // The view is cast to Checkable, so the id must point to a checkable widget in the dialog
        // layout.
        checkBox.setChecked( (config != null) ? config.b(propName, defaultValue) : defaultValue );
    }

    /**
     * Maps a spinner to the specified {@link DetailLevel} property.
     * A view with the specified {@code resId} will be looked up and must find a spinner.
     * It will be initialized with values of {@link DetailLevel}.
     *
     * @param config Configuration to read values from or {@code null} if no configuration was previously saved
     * @param dialogView Root view to look up
     * @param resId Resource id of the spinner to look up
     * @param propName Name of the property to read
     * @param defaultValue The {@link DetailLevel} to initialize the spinner with if no value was saved
     */
    private static void bindChartScaleSpinner(@Nullable CardConfiguration config, @NonNull View dialogView, int resId, String propName, @NonNull DetailLevel defaultValue) {
        final Spinner spinner = (Spinner)dialogView.findViewById( resId );
        final Context ctx = dialogView.getContext();
        // The adapter lists all DetailLevel values in declaration order, so a value's ordinal
        // equals its spinner position. readViewValue later reads the DetailLevel object back from
        // the selection.
        final DetailLevel[] scales = DetailLevel.values();
        final ArrayAdapter<DetailLevel> adapter = new LocalizedArrayAdapter( ctx, android.R.layout.simple_spinner_item, scales );
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinner.setAdapter( adapter );
        final DetailLevel scale = (config != null) ? config.b(propName, defaultValue) : defaultValue;
        spinner.setSelection( scale.ordinal() );
    }

    /**
     * Maps a spinner to the specified {@link ColorMode} property.
     * A view with the specified {@code resId} will be looked up and must find a spinner.
     * It will be initialized with values of {@link ColorMode}.
     *
     * @param config Configuration to read values from or {@code null} if no configuration was previously saved
     * @param dialogView Root view to look up
     * @param resId Resource id of the spinner to look up
     * @param propName Name of the property to read
     * @param defaultValue The {@link ColorMode} to initialize the spinner with if no value was saved
     */
    private static void bindChartModeSpinner(@Nullable CardConfiguration config, @NonNull View dialogView, int resId, String propName, @NonNull ColorMode defaultValue) {
        final Spinner spinner = (Spinner)dialogView.findViewById( resId );
        final Context ctx = dialogView.getContext();
        // The same ordinal-equals-position rule applies here, with ColorMode values shown through
        // LabeledOptionAdapter.
        final ColorMode[] scales = ColorMode.values();
        final ArrayAdapter<LabeledOption> adapter = new LabeledOptionAdapter( ctx, android.R.layout.simple_spinner_item, scales );
        adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
        spinner.setAdapter( adapter );
        final ColorMode scale = (config != null) ? config.b(propName, defaultValue) : defaultValue;
        spinner.setSelection( scale.ordinal() );
    }

    /**
     * Reads the current value of the view and saves this setting in the config if changed.
     *
     * @param dialogView Root view of the dialog
     * @param id Resource id of the view within {@code dialogView}
     * @param propName Name of the property to test for
     * @param defaultValue Value of the property if it was not set yet
     * @param config Configuration to write into
     * @return True if the configuration was written, false if the value was not changed
     */
    private static boolean readViewValue(@NonNull View dialogView, int id, @NonNull String propName, @NonNull Object defaultValue, @NonNull CardConfiguration config) {
        boolean hasChanged = false;

        final View view = dialogView.findViewById( id );
        // CompoundButton extends TextView, so checkboxes must be tested before the TextView branch
        // or they would be parsed as text. Each branch casts defaultValue to its own type, so
        // callers must pass Boolean, Float, Integer, DetailLevel or ColorMode to match the view.
        if(view instanceof CompoundButton) {
            boolean isChecked = ((Checkable)view).isChecked();
            if(isChecked != config.b(propName, ((Boolean)defaultValue).booleanValue())) {
                hasChanged = true;
                config.a( propName, isChecked );
            }
        }
        else if(view instanceof TextView) {
            final TextView textView = (TextView)view;
            final int inputType = textView.getInputType();
            final CharSequence text = textView.getText();
            if((inputType & InputType.TYPE_CLASS_NUMBER) == InputType.TYPE_CLASS_NUMBER) {
                if((inputType & InputType.TYPE_NUMBER_FLAG_DECIMAL) == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
                    float value = 0;
                    if(!TextUtils.isEmpty(text)) {
                        try {
                            // Commas become points before parsing, so "2,5" reads as 2.5. Empty or
                            // unparseable text counts as 0, which is still compared and can be
                            // stored.
                            value = Float.parseFloat( text.toString().replace(",", ".") );
                        }
                        catch(NumberFormatException ignored) {
                        }
                    }
                    if(value != config.b(propName, ((Float)defaultValue).floatValue())) {
                        hasChanged = true;
                        config.a( propName, value );
                    }
                }
                else {
                    int value = 0;
                    if(!TextUtils.isEmpty(text)) {
                        try {
                            value = Integer.parseInt( text.toString() );
                        }
                        catch(NumberFormatException ignored) {
                        }
                    }
                    if(value != config.b(propName, ((Integer)defaultValue).intValue())) {
                        hasChanged = true;
                        config.a( propName, value );
                    }
                }
            }
        }
        else if(view instanceof Spinner) {
            // Only DetailLevel and ColorMode selections are handled. Spinners holding other item
            // types never report a change here.
            Object selection = ((Spinner)view).getSelectedItem();
            if(selection instanceof DetailLevel) {
                DetailLevel scale = (DetailLevel)selection;
                if(scale != config.b(propName, (DetailLevel)defaultValue)) {
                    hasChanged = true;
                    config.a( propName, scale );
                }
            }
            else if(selection instanceof ColorMode) {
                ColorMode scale = (ColorMode)selection;
                if(scale != config.b(propName, (ColorMode)defaultValue)) {
                    hasChanged = true;
                    config.a( propName, scale );
                }
            }
        }

        return hasChanged;
    }

    /**
     * Handle the touch event for the card for selections and dragging if required.
     */
    @SuppressWarnings( "deprecation" )
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        @SuppressWarnings("UnnecessaryLocalVariable")
        final boolean api11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

        // ACTION_DOWN records the start point for the drag threshold. From Honeycomb on, it
        // returns true after super so that later move events keep arriving.
        final int action = event.getActionMasked();
        if(action == MotionEvent.ACTION_DOWN) {
            touchDownPoint = new Point( (int)event.getX(), (int)event.getY() );
            if(api11) {
                super.onTouchEvent( event );
                return true;
            }
        }
        else if(action == MotionEvent.ACTION_UP) {
            touchDownPoint = null;
        }
        // Skip ACTION_MOVE when not running on Honeycomb or later.
        else if(action == MotionEvent.ACTION_MOVE && api11) {
            // The drag branch needs the card to be selected but not activated, the host to allow
            // rearranging and exactly one selected card. The first move past the threshold starts
            // the drag, and dragAllowed stops any further start.
            final boolean isActivated = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && isActivated();

            // Only drag a single selected card outside of an activated state
            if(isSelected() && !isActivated && host.isArrangeable() && (host.countSelected() == 1)) {
                if(!dragAllowed) {
                    return false;
                }
                Point point = touchDownPoint;
                final Resources res = getResources();
                if((point == null) || (res == null)) {
                    return false;
                }
                // Distance from the touch down point
                final float dragX = event.getX() - point.x;
                // The threshold is compared against the absolute sum of the two offsets. Example:
                // moving 12 px right and 3 px down gives 15, which starts a drag only when
                // card_drag_movement_threshold is 15 px or less.
                final float dragY = event.getY() - point.y;

                // Avoid small, erroneous motion detections, only move the card
                // after the threshold was met
                if(Math.abs(dragX + dragY) < res.getDimensionPixelSize(R.dimen.card_drag_movement_threshold)) {
                    return false;
                }
                // The drag carries an empty plain-text clip. The card itself is passed as local
                // state, so the drop target can get the dragged card from the drag event.
                ClipData clipData = ClipData.newPlainText("", "");

                // Deselect while the drag shadow is created
                setSelected( false );

                DragShadowBuilder shadow = new DragShadowBuilder( this );
                // Cleared before startDrag so repeated move events of this gesture do not start
                // another drag. performLongClick sets it again.
                dragAllowed = false;
                startDrag( clipData, shadow, this, 0 );
                setSelected( true );
            }
        }

        // Everything not returned above, including ACTION_UP after the point is cleared, goes
        // through the normal FrameLayout handling.
        return super.onTouchEvent(event);
    }

    /**
     * Set the narrow state for this card.
     * @param isNarrow True when the card uses its narrow layout, false otherwise
     */
    protected void setNarrowState(boolean isNarrow) {
        if(isNarrow) {
            // Only bit 2 changes and other bits are kept. Example: flags 0 become 2 when narrow,
            // and flags 3 become 1 when not narrow.
            layoutFlags |= 2;
        }
        else {
            layoutFlags &= ~2;
        }
    }

    /**
     * Called so that the card can update it's internal layout.
     * @return Result of {@link #applyLayout(int)}
     */
    public boolean updateLayout() {
        // Step 0 marks a first attempt, which makes applyLayout schedule one follow-up pass.
        return applyLayout(0);
    }

    public int getContainerIndex() {
        // The position is worked out by the host and not stored on the card.
        return host.findCardPosition(this);
    }

    /**
     * Determine the width this card has been given.
     *
     * @return Width in pixel
     */
    public int getAvailableWidth() {
        // Once the parent is laid out, its width is the answer. Before that it estimates: full
        // screen width for one column, weight times screen width for a column container, measured
        // width for other parents, and screen width for header, footer or no parent.
        final ViewGroup parent = (ViewGroup)getParent();
        final int contentWidth;
        if(isViewLaidOut( parent )) {
            contentWidth = (parent == null) ? 0 : parent.getWidth();
        }
        else {
            contentWidth = ScreenMetrics.getMetrics( this ).widthPixels;
            final CardColumnManager host = this.host;
            if(host.getColumnCount() == 1) {
                return contentWidth;
            } else {
                if((parent != null) && (parent != host.getHeaderContainer()) && (parent != host.getFooterContainer())) {
                    for(int idx = 0; idx < host.getColumnCount(); idx++) {
                        final ViewGroup container = host.getColumn(idx);
                        if(container == parent) {
                            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)container.getLayoutParams();
                            // Example: a column weight of 0.5 on a 1080 px wide screen gives 540
                            // px. A column without layout params gives 0.
                            return (p == null) ? 0 : (int)(p.weight * contentWidth);
                        }
                    }
                    // The parent is neither header, footer nor a registered column, so its
                    // measured width is the best estimate before layout.
                    return parent.getMeasuredWidth();
                }
            }
        }
        return contentWidth;
    }

    /**
     * Uses {@link View#isLaidOut()} on Android 4.4 or later and falls back to
     * an approximation before that point.
     * @return True if the view was already measured and laid out, false otherwise
     */
    protected static boolean isViewLaidOut(@Nullable View view) {
        // KitKat and later use isLaidOut. Older releases treat a non-zero width as laid out, and
        // on Jelly Bean MR2 and later they also exclude views in edit mode.
        if(view == null) return false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isLaidOut();
        } else {
            return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) || !view.isInEditMode())
                    && (view.getWidth() != 0);
        }
    }

    @SuppressLint("NewApi")
    public boolean showProgressDelayed() {
        // The bar appears only if the task is still pending 500 ms later. Each call posts the same
        // runnable again, and the method always returns true.
        Runnable barTask = delayedRunnable;
        if (barTask == null) {
            delayedRunnable = barTask = new ShowProgressBarTask( this );
        }

        postDelayed( barTask, 500 );
        return true;
    }

    public boolean hideProgress() {
        // removeCallbacks drops every pending post of the shared task, so the bar does not pop up
        // after hiding. False means no bar has been set yet.
        if (delayedRunnable != null)
            removeCallbacks( delayedRunnable );
        ProgressBar bar = progressBar;
        if (bar == null) return false;
        BaseUtils.hideView( bar );
        return true;
    }

    /**
     * Determines if the card must change it's internal layout. Depending on the amount of available space,
     * a normal or a narrow layout is used.
     * @param layoutStep Depth of the current internal re-layout attempt in this method, use 0 to initiate first try
     * @return False if the layout did not change or the existing content views were reused,
     *  otherwise whether the card has a separate content layout per layout state
     */
    @SuppressLint("CutPasteId")
    public boolean applyLayout(int layoutStep) {
        // Re-inflates only on the first call or when the narrow decision flips; otherwise nothing
        // changes and false is returned. The result is the descriptor's hasSecondaryLayout value
        // when a rebuild went through, and false when existing column views were moved instead.
        final Context ctx = getContext();
        if(ctx == null) return false;

        final CardType data = cardData;
        // Despite its name, this value is the narrow decision: true selects the narrow layouts,
        // the narrow style and narrow flags.
        final boolean willChangeLayout = data.fitsCard( this );
        final boolean initialLayout = layoutFlags == 1;
        boolean multiColumn = false;

        // Flags of exactly 1 mark a card that was never laid out. They are set to 0 so that
        // setNarrowState leaves 0 or 2 behind.
        if(initialLayout || (isNarrow() != willChangeLayout)) {
            if(initialLayout) {
                layoutFlags = 0;
            }

            // Update internal flags when the internal state has changed
            setNarrowState( willChangeLayout );

            // Captured after setNarrowState, so it holds the new flags (0 or 2) that pick the
            // layout resources and the title.
            final int oldLayoutFlags = layoutFlags;
            final LayoutInflater inflater = LayoutInflater.from( ctx );
            multiColumn = data.hasSecondaryLayout();
            final boolean isMultiColumn = data.isMultiColumn();
            if(isMultiColumn) {
                // In case we switch our layout, the existing column views are moved
                // into the new frames.
                FrameLayout content1 = null, content2 = null;
                // On a relayout the old column frames are kept before all children are removed, so
                // their contents can be moved into the new frames below.
                if(!initialLayout) {
                    content1 = (FrameLayout)findViewById( R.id.card_content );
                    content2 = (FrameLayout)findViewById( R.id.card_content_2 );

                    // Remove old content
                    removeAllViews();
                }

                inflater.inflate( willChangeLayout
                                ? R.layout.card_two_columns_narrow
                                : R.layout.card_two_columns,
                        this, true );

                // Update our titles
                updateTitle( oldLayoutFlags, (TextView)null );

                // Descriptors without separate narrow content keep their inflated column views.
                // Moving them keeps primaryViews and secondaryViews valid, so there is no
                // rebinding and no content reset.
                if(!initialLayout && !multiColumn) {
                    // If there was an content before, reattach views to new container
                    final View left = content1.getChildAt( 0 );
                    final View right = content2.getChildAt( 0 );
                    if((left != null) && (right != null)) {

                        content1.removeAllViews();
                        content2.removeAllViews();

                        final FrameLayout content1View = (FrameLayout)findViewById( R.id.card_content );
                        final FrameLayout content2View = (FrameLayout)findViewById( R.id.card_content_2 );
                        content1View.addView( left );
                        content2View.addView( right );

                        // We have to notify the underlying layout that it must be repainted
                        content1View.requestLayout();
                        content2View.requestLayout();
                        // Returns before padding, host notification and self-filled content are
                        // applied, because the moved views keep their state.
                        return false;
                    }
                }
            }
            else {
                // The single-column shell is inflated only once. Later narrow changes reuse it and
                // only update the title.
                if(initialLayout) {
                    inflater.inflate( R.layout.card, this, true );
                }

                final TextView title = (TextView) findViewById( R.id.card_title );
                updateTitle( oldLayoutFlags, title );
            }

            final CardColumnManager host = this.host;
            // Content is re-inflated and rebound on the first layout and whenever the descriptor
            // has its own layout per state. Any view references taken from earlier content become
            // stale after this.
            if(multiColumn || initialLayout) {
                final ViewGroup contentFrame = (ViewGroup) findViewById( R.id.card_content );
                if(contentFrame == null) {
                    return false;
                }

                // Remove old content and inflate the layout for the current flags
                contentFrame.removeAllViews();
                // getLayoutResource receives the new flags, so a descriptor with a narrow resource
                // returns it when bit 2 is set.
                inflater.inflate( data.getLayoutResource(oldLayoutFlags), contentFrame );

                final ViewGroup contentFrame2;
                if(isMultiColumn) {
                    contentFrame2 = (ViewGroup) findViewById( R.id.card_content_2 );
                    if(contentFrame2 != null) {
                        contentFrame2.removeAllViews();
                        inflater.inflate( data.getSecondLayoutResource(oldLayoutFlags), contentFrame2 );
                    }
                }
                else {
                    contentFrame2 = null;
                }

                // Binding must follow inflation, since setContent only reaches views collected
                // here.
                bindLayout( contentFrame, contentFrame2 );
            }

            // The padding goes on the first child, which is the shell inflated above. It is read
            // from NarrowCardStyle or CardStyle, with 4 px for any attribute the style lacks.
            final View root = getChildAt( 0 );

            // Adjust padding for the current layout
            TypedArray array = ctx.getTheme().obtainStyledAttributes( null, new int[]{
                    android.R.attr.paddingLeft,
                    android.R.attr.paddingTop,
                    android.R.attr.paddingRight,
                    android.R.attr.paddingBottom
            }, 0, willChangeLayout
                    ? R.style.NarrowCardStyle
                    : R.style.CardStyle
            );
            root.setPadding(
                    array.getDimensionPixelSize( 0, 4 ),
                    array.getDimensionPixelSize( 1, 4 ),
                    array.getDimensionPixelSize( 2, 4 ),
                    array.getDimensionPixelSize( 3, 4 )
            );
            array.recycle();

            // Inform the host about the new layout
            host.onCardToggled(this, !multiColumn);

            // Only the initial attempt schedules a follow-up at step 1. Passes with a higher step
            // never schedule more, which keeps relayouts from looping.
            if(layoutStep == 0) {
                scheduleRelayout(layoutStep + 1);
            }

            // Fill the cards that provide their own content
            final CardType2 realType = data.getType();
            // Info and placeholder cards fill themselves after every inflation and get a remove
            // button with their own listener. Their content is applied with needsUpdate kept true,
            // so it reaches the new views.
            if(realType == CardType2.CARD_INFO) {
                setContent(ContentData.SUMMARY_CARD);
                showButton( R.string.action_remove, new CardInfoClickListener(this) );
            }
            else if(realType == CardType2.PRO_FLAVOR_REQUIRED) {
                setContent( ContentData.createProFlavorCard(ctx, fixedData) );
                showButton( R.string.action_remove, new ProFlavorClickListener(this) );
            }
            else if(realType == CardType2.RATING) {
                final View ratingBar = getSlotView( 0, R.id.card_content_rating_bar );
                if(ratingBar instanceof RatingBar) {
                    // The star count is applied after every inflation, since a re-inflated rating
                    // bar starts with the layout's own value. Without a configuration it uses 5.
                    int numberOfStars = configuration == null ? 5 : configuration.b("number_of_stars", 5);
                    ((RatingBar)ratingBar).setNumStars( numberOfStars );
                }
            }
        }

        // Also false when the layout did not need to change.
        return multiColumn;
    }

    /**
     * Schedules another layout pass once the card was laid out, or after a short delay
     * on Android versions before 3.0.
     *
     * @param step Number of the current step.
     */
    @SuppressLint("NewApi")
    private void scheduleRelayout(int step) {
        // From Honeycomb on, the next pass waits for an actual layout change of the card. Earlier
        // releases fall back to a fixed 300 ms delay.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addOnLayoutChangeListener( new LayoutChangeListener(this, step) );
        }
        else postRelayout( step );
    }

    private void postRelayout(int step) {
        // Each call posts a new task, so several calls lead to several relayout passes.
        postDelayed( new CardStepTask(this, step), 300 );
    }

    /**
     * Updates the title of the card
     *
     * @param oldConfig Current layout flags
     * @param titleView  Optional title view to use for measuring text.
     *                   If {@code null}, the title is not measured
     */
    private void updateTitle(int oldConfig, @Nullable TextView titleView) {
        final Card card = this;
        // Multi-column cards show both column subtitles. Single-column cards get the full or short
        // title depending on the layout flags and on whether the full title fits.
        final TextView title1 = (TextView)findViewById( R.id.card_title );
        boolean useFullTitle = true;
        final CardType data = card.cardData;
        if(data.isMultiColumn()) {
            final TextView title2 = (TextView)findViewById( R.id.card_title_2 );
            title1.setText( data.getSubtitle() );
            title2.setText( data.getSecondSubtitle() );
        }
        else {
            // Measuring needs a title view that already has a width and flags other than 2. Narrow
            // flags always use the short title, and before the first layout the full title is
            // assumed.
            if((titleView != null) && (titleView.getWidth() != 0) && (oldConfig != 2)) {
                // Measure the title's width and check if we can fit the full title in there
                final String text = data.getTitle();
                if(text != null) {
                    final Paint paint = new Paint();
                    paint.setTextSize( titleView.getTextSize() );
                    final int width = titleView.getWidth();
                    // breakText counts how many characters fit into the view width at the view's
                    // text size. Example: a 30-character title of which only 22 fit switches to
                    // the short title.
                    useFullTitle = (paint.breakText( text, true, width, null ) >= text.length());
                }
            }
            // Flags 2 request the short title and allow three lines. Otherwise the current flags
            // choose the title and two lines are allowed.
            final int titleFlags = useFullTitle ? oldConfig : 2;
            title1.setText( data.getTitleFor(titleFlags) );
            title1.setMaxLines( ((titleFlags & 2) == 2) ? 3 : 2 );
        }
    }

    /**
     * Build content data for the insulin fill level cards.
     * @param ctx Context
     * @param cardType Card type to handle
     * @param contentData Content to fill or {@code null}
     * @return Same instance as {@code contentData} for the insulin fill level cards,
     *  {@code null} for all other card types or if {@code contentData} was {@code null}
     * @see #updateFromResults( Context, CardType2, CardResults )
     * @see #updateAllFromResults( Context, CardResults, EnumSet )
     */
    @Nullable
    public static ContentData buildContentData(@NonNull Context ctx, @NonNull CardType2 cardType, @Nullable ContentData contentData) {
        // Only the four insulin fill cards are filled here. For every other type, and for null
        // input, null is returned and contentData stays untouched.
        if(contentData == null) return null;

        ExtUnitFormat units = ExtUnitFormat.htmlFromContext( ctx );
        switch(cardType) {
            case INSULIN_IN_PUMP:
            case INSULIN_IN_PEN_BOLUS:
            case INSULIN_IN_PEN_CORRECTION:
            case INSULIN_IN_PEN_BASIS: {
                // The fill amount and cartridge size are read from SupplyStock with the index for
                // this card type: 0, 1, 2 or 5.
                final int insulinIdx = getInsulinIndex(cardType);
                final float amount = SupplyStock.readInsulinInPen(ctx, insulinIdx);
                final int maxAmount = SupplyStock.readCartridgeSizeFor(ctx, insulinIdx);
                // Float division gives the fill fraction. Example: 150 of 300 gives 0.5, which
                // shows the fill-33 icon because the thresholds compare with a strict
                // greater-than.
                final float percent = amount / maxAmount;
                contentData.addPercent( 0, R.id.card_content_value, percent, new FillDrawable(ctx), getInsulinIconAttr(cardType, percent), 1 );
                StringBuilder text = new StringBuilder( 64 );
                text.append( units.formatInsulin(amount) ).append( " / " ).append( units.formatInsulin(maxAmount) );

                // A run-out estimate is added only when some insulin is left and day statistics
                // can be loaded.
                if(amount > 0) {
                    final long timestamp = System.currentTimeMillis();
                    final DiaryProvider.Diary.Statistics dayStats = DiaryProvider.Diary.Statistics.loadAllDay( ctx );
                    if(dayStats != null) {
                        // Estimate when the insulin runs out
                        long expectedTimestamp;
                        if(cardType == CardType2.INSULIN_IN_PUMP) {
                            // The pump estimate adds the pump's average basal and correction
                            // amounts and lets BasisRate work out when the amount is used up.
                            final float averageDosage = dayStats.getScaledPumpInsulin( 1 );
                            final float averageCorrectionDosage = dayStats.getScaledPumpCorrection( 1 );
                            expectedTimestamp = BasisRate.calculateTimeToReach( ctx, timestamp, amount, averageCorrectionDosage + averageDosage) ;
                        }
                        else {
                            final float averageDosage;
                            switch(cardType) {
                                case INSULIN_IN_PEN_BOLUS:
                                    averageDosage = dayStats.getScaledBolus( 1 );
                                    break;
                                case INSULIN_IN_PEN_CORRECTION:
                                    averageDosage = dayStats.getScaledCorrection( 1 );
                                    break;
                                case INSULIN_IN_PEN_BASIS:
                                    averageDosage = dayStats.getScaledBasalAmount( 1 );
                                    break;
                                default:
                                    averageDosage = 0;
                                    break;
                            }
                            // Example: 150 units at an average of 10 per day lasts 15 days, which
                            // is 15 × 8.64E07 = 1.296E09 ms added to the current time. An average
                            // of 0 or less leaves Long.MAX_VALUE, meaning no estimate.
                            if(averageDosage > 0) {
                                // 8.64E07 milliseconds per day
                                expectedTimestamp = (long)(amount / averageDosage * 8.64E07) + timestamp;
                            } else {
                                expectedTimestamp = Long.MAX_VALUE;
                            }
                        }

                        // Update the text to look like "Out of stock in: X"
                        if(expectedTimestamp < Long.MAX_VALUE) {
                            // Format the time from now until the stock is empty
                            String timeDiff = DurationFormatter.formatDurationWithFlags(
                                ctx,
                                expectedTimestamp - timestamp,
                                0
                            );
                            // The text is HTML, since the unit formatter comes from
                            // htmlFromContext, and the line break is written as a br tag before
                            // Html.fromHtml turns it into styled text.
                            text.append( ",<br />" )
                                    .append( ctx.getString( R.string.stock_out_of_stock_in, timeDiff ));
                        }
                    }
                }
                contentData.addText( 0, R.id.card_content_value_subtitle, Html.fromHtml( text.toString() ) );
                break;
            }
            default:
                // Nothing to do
                contentData = null;
                break;
        }

        return contentData;
    }

    /**
     * Update the card's data from the pending results in the bundle.
     *
     * @param context Caller context for formatting and computation details
     * @param currentCardType Current card type
     * @param updateResults The results provided by the background task
     * @return {@code true} if the card has been marked as updated and its results consumed
     */
    public static boolean updateFromResults(@NonNull Context context, @NonNull CardType2 currentCardType, @NonNull CardResults updateResults) {
        // The content is built in place on the instance held by the results. The return value of
        // buildContentData is ignored, and non-insulin types only get marked.
        ContentData contentData = updateResults.getOrCreateContent( currentCardType );
        buildContentData(context, currentCardType, contentData);

        return updateResults.markUpdatedFully(currentCardType);
    }

    /**
     * Update the cards' data from the pending results in the bundle.
     * Card types without pending results are skipped.
     *
     * @param context Caller context for formatting and computation details
     * @param results The results provided by the background task
     * @param types Card types to update if present in the results
     * @return {@code true} if at least one card has been marked as updated
     */
    public static boolean updateAllFromResults(@NonNull Context context, @NonNull CardResults results, @NonNull EnumSet<CardType2> types) {
        boolean wasUpdated = false;
        // Types that are not pending in the results are skipped without creating content for them.
        for(CardType2 cardType: types) {
            if(!results.isPending( cardType )) {
                continue;
            }
            // The call is placed before || so it runs for every pending type, even after an
            // earlier type has already set wasUpdated.
            wasUpdated = updateFromResults(context, cardType, results) || wasUpdated;
        }
        return wasUpdated;
    }

    private static int getInsulinIndex(@NonNull CardType2 cardType) {
        // Maps each fill card to the index SupplyStock expects. Other types get -1, but
        // buildContentData never passes them.
        switch(cardType) {
            case INSULIN_IN_PEN_BOLUS:
                return 0;
            case INSULIN_IN_PEN_CORRECTION:
                return 1;
            case INSULIN_IN_PEN_BASIS:
                return 2;
            case INSULIN_IN_PUMP:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Return the icon attribute for the specific fill level.
     *
     * @param cardType Card type, pump cards are set apart
     * @param percent Fill level between 0 and 1
     * @return Theme attribute of the icon
     */
    private static int getInsulinIconAttr(@NonNull CardType2 cardType, float percent) {
        final int imageId;
        switch(cardType) {
            case INSULIN_IN_PUMP:
                // Each card type uses the same thresholds: above 0.85 full, above 0.5 two thirds,
                // above 0.15 one third, otherwise empty. Example: 0.86 gives the full icon and
                // exactly 0.85 gives the two-thirds icon.
                imageId = (percent > 0.85f)
                        ? R.attr.iconInsulinPumpFill100
                        : (percent > 0.5f)
                            ? R.attr.iconInsulinPumpFill66
                            : (percent > 0.15f)
                                ? R.attr.iconInsulinPumpFill33
                                : R.attr.iconInsulinPumpFill0;
                break;
            case INSULIN_IN_PEN_BOLUS:
                imageId = (percent > 0.85f)
                        ? R.attr.iconInsulinPenBolusFill100
                        : (percent > 0.5f)
                            ? R.attr.iconInsulinPenBolusFill66
                            : (percent > 0.15f)
                                ? R.attr.iconInsulinPenBolusFill33
                                : R.attr.iconInsulinPenBolusFill0;
                break;
            case INSULIN_IN_PEN_CORRECTION:
                imageId = (percent > 0.85f)
                        ? R.attr.iconInsulinPenCorrectionFill100
                        : (percent > 0.5f)
                                ? R.attr.iconInsulinPenCorrectionFill66
                                : (percent > 0.15f)
                                    ? R.attr.iconInsulinPenCorrectionFill33
                                    : R.attr.iconInsulinPenCorrectionFill0;
                break;
            case INSULIN_IN_PEN_BASIS:
                imageId = (percent > 0.85f)
                        ? R.attr.iconInsulinPenBasisFill100
                        : (percent > 0.5f)
                            ? R.attr.iconInsulinPenBasisFill66
                            : (percent > 0.15f)
                                ? R.attr.iconInsulinPenBasisFill33
                                : R.attr.iconInsulinPenBasisFill0;
                break;
            default:
                // Types outside the four fill cards get the generic pen icon.
                imageId = R.attr.iconInsulinPen;
                break;
        }
        return imageId;
    }
}
