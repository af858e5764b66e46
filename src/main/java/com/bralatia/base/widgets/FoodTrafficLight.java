/*
 * Draws a food's nutrient ratings as overlapping traffic-light drawables, one per enabled
 * nutrient, each labelled with a short symbol, in one row or two staggered rows. An 8-bit mask
 * picks the nutrients (0x80 energy density, 0x01 fat, 0x02 saturated fat, 0x04 sugar, 0x08 sodium,
 * 0x10 cholesterol, 0x20 glycemic index, 0x40 glycemic load); it comes from a style attribute or
 * from boolean shared preferences, and lights always appear in that listed order.
 * updateTrafficLights derives the count, symbols and an empty drawable array from the mask;
 * updateLightDrawables fills that array from the food through the static level functions;
 * onMeasure and onDraw lay the cells out from count, size and overlap fractions.
 */
package com.bralatia.base.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bralatia.diabetescoach.free.R;
import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.FullFoodData;

import unnamed.AttributeIds;
import unnamed.ResourceIds;
import unnamed.StyleIds;
import unnamed.TypefaceCache;

public class FoodTrafficLight
                extends View
{
    /**
     * Levels are 0, 1 and 2, and getLightDrawable turns them into green, yellow and red; both
     * bounds are inclusive, so 5 is still 0, 15 is already 2 and 10 gives 1. The other level
     * functions follow the same scheme.
     */
    public static int energyDensityLevel(final float energyDensity)
    {
        return (energyDensity <= 5) ? 0 : ((energyDensity >= 15) ? 2 : 1);
    }

    /**
     * updateLightDrawables passes the fat amount for 100, so 3 stays green and 20 turns red.
     */
    public static int fatLevel(final float fat)
    {
        return (fat <= 3) ? 0 : ((fat >= 20) ? 2 : 1);
    }

    public static int saturatedFatLevel(final float saturatedFat)
    {
        return (saturatedFat <= 1.5F) ? 0 : ((saturatedFat >= 5) ? 2 : 1);
    }

    public static int sugarLevel(final float sugar)
    {
        return (sugar <= 5) ? 0 : ((sugar >= 12.5F) ? 2 : 1);
    }

    public static int sodiumLevel(final float sodium)
    {
        return (sodium <= 0.3F) ? 0 : ((sodium >= 1.5F) ? 2 : 1);
    }

    public static int cholesterolLevel(final float cholesterol)
    {
        return (cholesterol <= 0.05F) ? 0 : ((cholesterol >= 0.15F) ? 2 : 1);
    }

    /**
     * Integer scale: 55 is still green, 56 to 69 are yellow, 70 and above red.
     */
    public static int glycemicIndexLevel(final int glycemicIndex)
    {
        return (glycemicIndex <= 55) ? 0 : ((glycemicIndex >= 70) ? 2 : 1);
    }

    public static int glycemicLoadLevel(final int glycemicLoad)
    {
        return (glycemicLoad <= 10) ? 0 : ((glycemicLoad >= 20) ? 2 : 1);
    }


    /**
     * 0 lays lights out horizontally; any other value is treated as vertical.
     */
    private int          orientation         = 0;
    /**
     * The constructor overwrites this with the attribute, whose default there is true.
     */
    private boolean      multiline           = false;
    /**
     * Edge length in pixels of one light cell, used for layout and text size; the drawables
     * themselves are drawn at their intrinsic size.
     */
    private final int    size;
    /**
     * Fractions of size by which neighbouring cells overlap; 0.4 places consecutive lights 60% of
     * size apart.
     */
    private final float  overlapHorizontal;
    private final float  overlapVertical;
    private FoodData     food;
    private final Paint  textPaint           = new Paint();
    private final ColorStateList textColor;
    /**
     * Index-aligned with lightDrawables: entry i labels light i.
     */
    private       String[]       trafficLightSymbols;
    /**
     * Requested mask; trafficLights holds the effective one, which edit mode replaces with 0x97.
     */
    private       int            shownTrafficLights;
    private       int            trafficLights;
    private       int            trafficLightCount;
    /**
     * One slot per shown light, all null after updateTrafficLights until updateLightDrawables runs
     * with a food set.
     */
    private       Drawable[]     lightDrawables;
    /**
     * Read with setState and getCurrent, so state-list drawables can change per view state.
     */
    private final Drawable       redLight;
    private final Drawable       yellowLight;
    private final Drawable       greenLight;


    public FoodTrafficLight(final Context context)
    {
        this(context, null);
    }

    public FoodTrafficLight(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, unnamed.AttributeIds.foodTrafficLightStyle);
    }

    public FoodTrafficLight(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FoodTrafficLight, defStyleAttr, StyleIds.FoodTrafficLight_Light);

        redLight      = ta.getDrawable(R.styleable.FoodTrafficLight_redLightDrawable);
        yellowLight   = ta.getDrawable(R.styleable.FoodTrafficLight_yellowLightDrawable);
        greenLight    = ta.getDrawable(R.styleable.FoodTrafficLight_greenLightDrawable);
        orientation   = ta.getInt(R.styleable.FoodTrafficLight_orientation, 0);
        multiline     = ta.getBoolean(R.styleable.FoodTrafficLight_multiline, true);
        // Without a size attribute the green drawable's intrinsic width is used, else 32dp
        // rounded, for example density 2 gives 64.5 and so 64 pixels.
        size          = ta.getDimensionPixelSize(R.styleable.FoodTrafficLight_size, !isInEditMode() && (greenLight != null) ? greenLight.getIntrinsicWidth() : (int) (32 * getResources().getDisplayMetrics().density + 0.5f));
        overlapHorizontal = ta.getFloat(R.styleable.FoodTrafficLight_overlapHorizontal, 0.4F);
        overlapVertical   = ta.getFloat(R.styleable.FoodTrafficLight_overlapVertical, 0.45F);
        textColor     = ta.getColorStateList(R.styleable.FoodTrafficLight_textColor);

        final String preferenceKeyPrefix = ta.getString(R.styleable.FoodTrafficLight_shownTrafficLightsPreferenceKeyPrefix);
        // 0x97 is 0x80 + 0x10 + 0x04 + 0x02 + 0x01.
        final int defaultTrafficLights = ta.getInt(R.styleable.FoodTrafficLight_defaultTrafficLights, 0x97); // energy, fat, saturated fat, sugar and cholesterol

        // All attribute reads must happen before this, since the array cannot be used once
        // recycled.
        ta.recycle();

        textPaint.setTypeface(TypefaceCache.getTypeface(context, Typeface.BOLD));
        // A size of 64 gives text of about 28.4 pixels, fitting the symbol inside the light.
        textPaint.setTextSize(size / 2.25F);

        // A missing or empty prefix means no preference keys exist to read.
        if (!TextUtils.isEmpty(preferenceKeyPrefix))
        {
            // load shown traffic lights from preferences
            shownTrafficLights = loadShownTrafficLights(preferenceKeyPrefix, defaultTrafficLights);
        }
        else
        {
            // use default traffic lights from attribute
            shownTrafficLights = defaultTrafficLights;
        }

        // Runs before any setFood so lightDrawables has the right length when updateLightDrawables
        // fills it.
        updateTrafficLights();

        setClickable(true);

        if (isInEditMode())
        {
            setFood(FullFoodData.createDefault());
        }
    }

    /**
     * Reads key as a boolean, defaulting to whether flag is set in defaultFlags, and ORs flag into
     * currentFlags when true; it never clears a bit, so callers start from 0.
     */
    private int restoreFlag(final SharedPreferences preferences, final String key, final int flag, final int currentFlags, final int defaultFlags)
    {
        final boolean defaultFlagValue  = (defaultFlags & flag) == flag;
        final boolean flagValue         = preferences.getBoolean(key, defaultFlagValue);
        int flags = flagValue ? currentFlags | flag : currentFlags;

        return flags;
    }

    /**
     * Builds the mask from eight keys of prefix plus a suffix, for example prefix "list" reads
     * "list_fat" for 0x01.
     */
    private int loadShownTrafficLights(final String preferenceKeyPrefix, final int defaultFlags)
    {
        // falls back to the defaults if the preferences cannot be read
        int shownTrafficLights = defaultFlags;

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        try
        {
            // Starting at zero means a successful read keeps only the eight known bits; any other
            // bits in defaultFlags are dropped.
            int flags = 0;
            flags = restoreFlag(sp, preferenceKeyPrefix + "_energy_density",  0x80, flags, defaultFlags);
            flags = restoreFlag(sp, preferenceKeyPrefix + "_fat",             0x01, flags, defaultFlags);
            flags = restoreFlag(sp, preferenceKeyPrefix + "_fat_saturated",   0x02, flags, defaultFlags);
            flags = restoreFlag(sp, preferenceKeyPrefix + "_sugar",           0x04, flags, defaultFlags);
            flags = restoreFlag(sp, preferenceKeyPrefix + "_sodium",          0x08, flags, defaultFlags);
            flags = restoreFlag(sp, preferenceKeyPrefix + "_cholesterol",     0x10, flags, defaultFlags);
            flags = restoreFlag(sp, preferenceKeyPrefix + "_glycemic_index",  0x20, flags, defaultFlags);
            // The result is assigned only after every read succeeded, so an exception part way
            // through leaves the full defaults.
            shownTrafficLights = restoreFlag(sp, preferenceKeyPrefix + "_glycemic_load", 0x40, flags, defaultFlags);
        }
        catch (final Exception ex)
        {
            // For instance getBoolean throws ClassCastException when a key holds a non-boolean
            // value.
            Log.e(FoodTrafficLight.class.getSimpleName(), "getShownTrafficLightsFromPreferences() Exception: " + ex.getMessage());
        }

        return shownTrafficLights;
    }

    /**
     * Changes only this view, without writing preferences; the arrays are rebuilt and refilled if
     * a food is already set.
     */
    public void setShownTrafficLights(final int shownTrafficLights)
    {
        this.shownTrafficLights = shownTrafficLights;

        updateTrafficLights();
        updateLightDrawables();
    }

    private void updateTrafficLights()
    {
        final boolean editMode = isInEditMode();

        trafficLights     = editMode ? 0x97 : shownTrafficLights; // energy, fat, saturated fat, sugar and cholesterol
        trafficLightCount = countTrafficLights(trafficLights);
        // A new array of nulls; onDraw may only run after updateLightDrawables has filled it.
        lightDrawables    = new Drawable[trafficLightCount];

        // Edit mode uses fixed symbols instead of the string resource.
        trafficLightSymbols = !editMode ? buildTrafficLightSymbols(getContext(), trafficLights, trafficLightCount) : new String[] { "E", "F", "SF", "S", "Na", "Ch", "GI", "GL" };

        // The count may have changed, which changes the measured size.
        requestLayout(); // maybe traffic lights were hidden or shown, so recalculate the layout
    }

    /**
     * Fills symbols in the same bit order as countTrafficLights and updateLightDrawables; the
     * resource array needs an entry at each index 0 to 7 whose bit is set.
     */
    private static String[] buildTrafficLightSymbols(final Context context, final int trafficLights, final int trafficLightCount)
    {
        final String[] trafficLightSymbols = new String[trafficLightCount];
        final String[] trafficLightsSymbolsValues = context.getResources().getStringArray(R.array.food_traffic_light_symbols);

        int index = 0;

        // energy density
        if ((trafficLights & 0x80) == 0x80)
        {
            trafficLightSymbols[index++] = trafficLightsSymbolsValues[0];
        }

        // fat
        if ((trafficLights & 0x01) == 0x01)
        {
            trafficLightSymbols[index++] = trafficLightsSymbolsValues[1];
        }

        // saturated fat
        if ((trafficLights & 0x02) == 0x02)
        {
            trafficLightSymbols[index++] = trafficLightsSymbolsValues[2];
        }

        // sugar
        if ((trafficLights & 0x04) == 0x04)
        {
            trafficLightSymbols[index++] = trafficLightsSymbolsValues[3];
        }

        // sodium
        if ((trafficLights & 0x08) == 0x08)
        {
            trafficLightSymbols[index++] = trafficLightsSymbolsValues[4];
        }

        // cholesterol
        if ((trafficLights & 0x10) == 0x10)
        {
            trafficLightSymbols[index++] = trafficLightsSymbolsValues[5];
        }

        // glycemic index
        if ((trafficLights & 0x20) == 0x20)
        {
            trafficLightSymbols[index++] = trafficLightsSymbolsValues[6];
        }

        // glycemic load
        if ((trafficLights & 0x40) == 0x40)
        {
            trafficLightSymbols[index++] = trafficLightsSymbolsValues[7];
        }

        return trafficLightSymbols;
    }

    /**
     * Counts only the eight known bits, for example 0x97 gives 5; higher bits are ignored.
     */
    private static int countTrafficLights(final int trafficLights)
    {
        int count = 0;

        if ((trafficLights & 0x80) == 0x80)
        {
            count++;
        }

        if ((trafficLights & 0x01) == 0x01)
        {
            count++;
        }

        if ((trafficLights & 0x02) == 0x02)
        {
            count++;
        }

        if ((trafficLights & 0x04) == 0x04)
        {
            count++;
        }

        if ((trafficLights & 0x08) == 0x08)
        {
            count++;
        }

        if ((trafficLights & 0x10) == 0x10)
        {
            count++;
        }

        if ((trafficLights & 0x20) == 0x20)
        {
            count++;
        }

        if ((trafficLights & 0x40) == 0x40)
        {
            count++;
        }

        return count;
    }

    /**
     * Measure specs are not consulted, so the size depends only on count, size and overlaps.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        if (orientation == 0) // horizontal
        {
            if (multiline)
            {
                // Example: 5 lights give 2 on the second row and 3 on the first.
                final int lightsOnFirstRow  = trafficLightCount - getLightsOnSecondRow();
                final int lightsOnSecondRow = trafficLightCount - lightsOnFirstRow;
                // Odd counts span the first row; even counts widen for the half-step shift of the
                // second row. With size 64 and overlap 0.4, 5 lights give 64*3*0.6 + 25.6 = 140,
                // and 4 lights give 64*2.6*0.6 + 25.6 = 125; height is 64*1.55 = 99.
                final int width  = (int) (size * ((lightsOnSecondRow < lightsOnFirstRow) ? lightsOnFirstRow : lightsOnFirstRow + 1F - overlapHorizontal) * (1F - overlapHorizontal) + size * overlapHorizontal);
                final int height = (int) (size * (2F - overlapVertical));
                setMeasuredDimension(width, height);
            }
            else
            {
                // Each light after the first adds size*(1-overlap); 5 lights at size 64 give 192 +
                // 25.6 = 217.
                final int width = (int) (size * trafficLightCount * (1F - overlapHorizontal) + size * overlapHorizontal);
                setMeasuredDimension(width, size);
            }
        }
        else
        {
            if (multiline)
            {
                final int lightsOnFirstRow  = trafficLightCount - getLightsOnSecondRow();
                final int lightsOnSecondRow = trafficLightCount - lightsOnFirstRow;
                final int width  = (int) (size * (2F - overlapHorizontal));
                // Same calculation as the horizontal case with axes swapped.
                final int height = (int) (size * ((lightsOnSecondRow < lightsOnFirstRow) ? lightsOnFirstRow : lightsOnFirstRow + 1F - overlapVertical) * (1F - overlapVertical) + size * overlapVertical);
                setMeasuredDimension(width, height);
            }
            else
            {
                final int height = (int) (size * trafficLightCount * (1F - overlapVertical) + size * overlapVertical);
                setMeasuredDimension(size, height);
            }
        }
    }

    /**
     * Half the count rounded down in multiline mode, for example 5 gives 2 and 4 gives 2; zero for
     * one light or a single row.
     */
    private int getLightsOnSecondRow()
    {
        return !multiline || trafficLightCount < 2 ? 0 : (int) Math.floor((float) trafficLightCount / 2F);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        final int[] drawableState = getDrawableState();

        final int defaultTextColor = 0xFF444444;
        // 0xFF444444 is used when the color list has no entry matching the state.
        final int textColor = this.textColor.getColorForState(drawableState, defaultTextColor);

        textPaint.setColor(textColor);

        // States must be set before updateLightDrawables, because getCurrent picks the child for
        // the current state.
        redLight.setState(drawableState);
        yellowLight.setState(drawableState);
        greenLight.setState(drawableState);

        updateLightDrawables();
    }

    /**
     * Returns null in edit mode; level values other than 1 and 2 fall to green.
     */
    @Nullable
    private Drawable getLightDrawable(final int level)
    {
        Drawable trafficLightDrawable = null;

        if (!isInEditMode())
        {
            switch (level)
            {
                case 2:  trafficLightDrawable = redLight.getCurrent();   break;
                case 1:  trafficLightDrawable = yellowLight.getCurrent(); break;
                default: trafficLightDrawable = greenLight.getCurrent(); break;
            }
        }

        return trafficLightDrawable;
    }

    /**
     * Nutrient data is preloaded before updateLightDrawables reads values per 100.
     */
    public void setFood(final FoodData food)
    {
        this.food = food;

        food.preloadNutrientData();


        updateLightDrawables();
    }

    private void updateLightDrawables()
    {
        // Local copies of the fields, used for the whole update.
        final FoodData food = this.food;
        final Drawable[] lightDrawables = this.lightDrawables;
        // With no food or array nothing changes and no redraw is requested.
        if ((lightDrawables != null) && (food != null))
        {
            int index = 0;
            final int trafficLights = this.trafficLights;

            // energy density
            if ((trafficLights & 0x80) == 0x80)
            {
                // Energy density, glycemic index and glycemic load are used as returned; the other
                // nutrients are read for 100.
                lightDrawables[index++] = getLightDrawable(energyDensityLevel(food.getEnergyDensity()));
            }

            // fat
            if ((trafficLights & 0x01) == 0x01)
            {
                lightDrawables[index++] = getLightDrawable(fatLevel(food.getFatFor(100)));
            }

            // saturated fat
            if ((trafficLights & 0x02) == 0x02)
            {
                lightDrawables[index++] = getLightDrawable(saturatedFatLevel(food.getSaturatedFatFor(100)));
            }

            // sugar
            if ((trafficLights & 0x04) == 0x04)
            {
                lightDrawables[index++] = getLightDrawable(sugarLevel(food.getSugarFor(100)));
            }

            // sodium
            if ((trafficLights & 0x08) == 0x08)
            {
                lightDrawables[index++] = getLightDrawable(sodiumLevel(food.getSodiumFor(100)));
            }

            // cholesterol
            if ((trafficLights & 0x10) == 0x10)
            {
                lightDrawables[index++] = getLightDrawable(cholesterolLevel(food.getCholesterolFor(100)));
            }

            // glycemic index
            if ((trafficLights & 0x20) == 0x20)
            {
                lightDrawables[index++] = getLightDrawable(glycemicIndexLevel(food.getGlycemicIndex()));
            }

            // glycemic load
            if ((trafficLights & 0x40) == 0x40)
            {
                lightDrawables[index++] = getLightDrawable(glycemicLoadLevel(food.getGlycemicLoad()));
            }

            invalidate();
        }
    }

    /**
     * The info dialog appears only when super.performClick reports no handled click listener.
     */
    @Override
    public boolean performClick()
    {
        if (!super.performClick())
        {
            final AlertDialog infoDialog = new AlertDialog.Builder(getContext())
                    .setTitle(unnamed.ResourceIds.title_food_traffic_light_info)
                    .setMessage(Html.fromHtml(getResources().getString(unnamed.ResourceIds.message_food_traffic_light_info)))
                    .setPositiveButton(unnamed.ResourceIds.close, null)
                    .show()
                    ;
        }

        // The click is reported as handled either way.
        return true;
    }

    public int getTrafficLightCount()
    {
        return trafficLightCount;
    }

    /**
     * Returns the effective mask, which is 0x97 in edit mode rather than the requested one.
     */
    public int getTrafficLights()
    {
        return trafficLights;
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);

        if (food != null)
        {
            final Paint paint               = textPaint;
            final int size                  = this.size;
            final Drawable[] lightDrawables = this.lightDrawables;
            final String[] trafficLightSymbols = this.trafficLightSymbols;

            final int lightsOnSecondRow = getLightsOnSecondRow();
            final int lightsOnFirstRow  = trafficLightCount - lightsOnSecondRow;
            int light = 0;

            // Baseline that centers the text roughly vertically inside a size-high cell.
            final float lightBaseline = (size + paint.getTextSize() - paint.descent()) / 2F;

            // Step between neighbouring cells; size 64 with overlaps 0.4 and 0.45 gives 38 across
            // and 35 down.
            final int offsetHorizontal = Math.round((float) size * (1F - overlapHorizontal));
            final int offsetVertical   = Math.round((float) size * (1F - overlapVertical));

            if (orientation == 0) // horizontal
            {
                // Cross-axis extent of the rows, one cell or two overlapping ones, for example
                // 64*1.55 = 99; the difference to the view height is split evenly to center it.
                final int width  = (lightsOnSecondRow == 0) ? size : Math.round(size * (2F - overlapVertical));
                int offsetX = 0;
                int offsetY = (getHeight() - width) / 2;

                for (final Drawable lightDrawable : lightDrawables)
                {
                    // Bounds use intrinsic size, while spacing and symbol centering use size.
                    lightDrawable.setBounds(offsetX, offsetY, offsetX + lightDrawable.getIntrinsicWidth(), offsetY + lightDrawable.getIntrinsicHeight());
                    lightDrawable.draw(canvas);

                    final String symbol = trafficLightSymbols[light];
                    final float symbolWidth = paint.measureText(symbol);

                    // Centers the symbol horizontally within the size-wide cell.
                    canvas.drawText(symbol, offsetX + (size - symbolWidth) / 2F, offsetY + lightBaseline, paint);

                    offsetX += offsetHorizontal;

                    // After the last light of the first row the next row starts half a step in,
                    // for example 5 lights at x 0, 38, 76 and then 19, 57 one row down; in
                    // single-row mode this triggers only after the last light.
                    if (++light == lightsOnFirstRow)
                    {
                        offsetX = offsetHorizontal / 2;
                        offsetY += offsetVertical;
                    }
                }
            }
            else // vertical
            {
                // Row extent here uses overlapHorizontal, mirroring the horizontal case.
                final int height = lightsOnSecondRow == 0 ? size : Math.round(size * (2F - overlapHorizontal));
                int offsetY = 0;
                int offsetX = (getWidth() - height) / 2;

                for (final Drawable lightDrawable : lightDrawables)
                {
                    lightDrawable.setBounds(offsetX, offsetY, offsetX + lightDrawable.getIntrinsicWidth(), offsetY + lightDrawable.getIntrinsicHeight());
                    lightDrawable.draw(canvas);

                    final String symbol = trafficLightSymbols[light];
                    final float symbolWidth = paint.measureText(symbol);

                    canvas.drawText(symbol, offsetX + (size - symbolWidth) / 2F, offsetY + lightBaseline, paint);

                    offsetY += offsetVertical;

                    if (++light == lightsOnFirstRow)
                    {
                        // Second column starts half a vertical step down, staggered against the
                        // first.
                        offsetY = offsetVertical / 2;
                        offsetX += offsetHorizontal;
                    }
                }
            }
        }
    }
}
