/*
 * Draws one day's basal rates as bars: the last profile set through setBasisRates supplies one
 * rate per slot, and a temporary change active at a slot's start time replaces that slot's value
 * and color. refreshState records local midnight and the current minute, which onDraw uses for
 * slot times and the red "now" line. The refresher is posted while the view is attached to a
 * window and removed on detach. The setters only store the array and invalidate, so each draw
 * reads whatever arrays are current.
 */
package com.bralatia.diabetescoach.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bralatia.diabetescoach.BasisRate;

import java.util.Calendar;

import unnamed.BasisRateRefresher;

/**
 * Shows today's basal rate profile as 24 hourly bars, temporary changes on top and a line at the current time.
 */
public class BasisRateView extends View {

    /**
     * Only the last element is drawn; null or empty draws nothing.
     */
    @Nullable
    private BasisRate[] basisRates;
    /**
     * Each change is tested against every slot's start time; null entries are skipped.
     */
    @Nullable
    private BasisRate.TemporaryChangeAt[] temporaryChanges;

    /** Start of today in milliseconds and minute of the day of "now". */
    private long dayStart;
    /**
     * Minutes since local midnight, 0 to 1439; 14:30 gives 14 * 60 + 30 = 870.
     */
    private int nowMinute;

    @NonNull
    private final Paint barPaint = new Paint();
    @NonNull
    private final Paint changePaint = new Paint();
    @NonNull
    private final Paint nowPaint = new Paint();
    @NonNull
    private final BasisRateRefresher refresher = new BasisRateRefresher(this);

    public BasisRateView(Context context) {
        this(context, null);
    }

    public BasisRateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasisRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setColor(Color.rgb(0x33, 0x99, 0xCC));
        changePaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        nowPaint.setColor(Color.RED);
        // Two density-independent pixels, so the line keeps its physical width on every screen
        // density.
        nowPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        // Sets dayStart and nowMinute before the first draw, which needs both.
        refreshState(this);
    }

    /**
     * Takes the current time as "now".
     */
    public static void refreshState(@NonNull BasisRateView view) {
        Calendar calendar = Calendar.getInstance();
        view.nowMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        view.dayStart = calendar.getTimeInMillis();
    }

    public void setBasisRates(@Nullable BasisRate[] basisRates) {
        this.basisRates = basisRates;
        invalidate();
    }

    public void setTemporaryChanges(@Nullable BasisRate.TemporaryChangeAt[] temporaryChanges) {
        this.temporaryChanges = temporaryChanges;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps at most one refresher pending when the view is attached again.
        removeCallbacks(refresher);
        post(refresher);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(refresher);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48 dp is used unless the parent's height spec is exact or sets a smaller upper bound.
        int defaultHeight = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BasisRate[] rates = basisRates;
        if (rates == null || rates.length == 0) {
            return;
        }
        float[] hourly = rates[rates.length - 1].getHourlyRates();
        if (hourly.length == 0) {
            return;
        }
        int count = hourly.length;
        float[] changed = new float[count];
        boolean[] isChanged = new boolean[count];
        float max = 0f;
        for (int i = 0; i < count; i++) {
            // Start time of slot i, with slots spread evenly over 24 hours: with 24 slots, slot 3
            // starts at 03:00; with 48 slots, at 01:30.
            long time = dayStart + i * 24L * DateUtils.HOUR_IN_MILLIS / count;
            changed[i] = hourly[i];
            BasisRate.TemporaryChangeAt[] changes = temporaryChanges;
            if (changes != null) {
                for (BasisRate.TemporaryChangeAt change : changes) {
                    if (change != null && change.isActiveAt(time)) {
                        // Each active change is applied to the base rate, not to an earlier
                        // change's result, so when several are active the last one in the array
                        // wins.
                        changed[i] = change.apply(hourly[i]);
                        isChanged[i] = true;
                    }
                }
            }
            // The scale covers both base and changed values, so the tallest bar of either kind
            // reaches the top.
            max = Math.max(max, Math.max(hourly[i], changed[i]));
        }
        // All-zero rates would divide by zero below; 1 leaves every bar at zero height.
        if (max <= 0f) {
            max = 1f;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        float barWidth = width / count;
        for (int i = 0; i < count; i++) {
            float value = isChanged[i] ? changed[i] : hourly[i];
            // Bars grow up from the bottom padding edge and negative values count as 0: a rate of
            // 0.5 with max 1 on a 100 px height reaches halfway.
            float barTop = top + height - Math.max(0f, value) / max * height;
            // The right edge stops one pixel short, leaving a gap between neighbouring bars.
            canvas.drawRect(left + i * barWidth, barTop, left + (i + 1) * barWidth - 1, top + height,
                    isChanged[i] ? changePaint : barPaint);
        }
        // The fraction of the day gives x: at minute 870 the line sits at 870 / 1440, about 0.60
        // of the width.
        float x = left + nowMinute / (24f * 60f) * width;
        canvas.drawLine(x, top, x, top + height, nowPaint);
    }
}
