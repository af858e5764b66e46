/*
 * Draws a formatted number followed by a unit label on one line, with the pair centered in the
 * view. Values come from XML attributes or from setValue. updateText turns the number into
 * displayValue; onLayout then measures both strings, shortens the unit with an ellipsis if the
 * pair overflows, and stores the positions that onDraw uses. Each paint keeps its own color list,
 * and refreshDrawableState resolves it again for the current state. Text is drawn only for values
 * above zero.
 */
package com.bralatia.base.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.StringRes;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bralatia.diabetescoach.free.R;
import java.text.NumberFormat;

import unnamed.AttributeIds;

/**
 * View for displaying a numeric value followed by a unit string.
 * @see #setValue(double)
 * @see #setUnitString(int)
 * @see #setTypeface(Typeface)
 * @see #setTypeface(Typeface, int)
 * @see #setMaxDigits(int)
 */
public class UnitValueView extends View {
	/**
	 * Shared formats with zero, one and two fraction digits. The constructor clones them, so a
	 * digit change on one view never alters these shared instances.
	 */
	public static final NumberFormat oneDecimalFormat, twoDecimalFormat;
	public static final NumberFormat integerFormat = NumberFormat.getNumberInstance();

	static {
		integerFormat.setMaximumFractionDigits(0);
		oneDecimalFormat = NumberFormat.getNumberInstance();
		oneDecimalFormat.setMaximumFractionDigits(1);
		twoDecimalFormat = NumberFormat.getNumberInstance();
		twoDecimalFormat.setMaximumFractionDigits(2);
	}

	/**
	 * Baseline origin of the value text, set in onLayout and read by onDraw.
	 */
	private int valueY;
	private int valueX;

	/**
	 * Owned by this view; setMaxDigits and setStyle change its fraction digits in place.
	 */
	private final NumberFormat valueFormat;

	private final TextPaint valuePaint;
	private final TextPaint unitPaint;

	/**
	 * Kept so refreshDrawableState can pick a color when the state changes. Either may be null,
	 * and then that paint's color is left as it is.
	 */
	private ColorStateList unitTextColor;
	private ColorStateList valueTextColor;

	/**
	 * Baseline origin of the unit text; onLayout always sets unitY equal to valueY, so both
	 * strings share one baseline.
	 */
	private int unitY;
	private int unitX;

	private final int unitPadding;
	private final boolean useValueColorAsUnitColor;

	private double value;

	/**
	 * unitText is the full unit and displayUnit is the copy fitted to the width in onLayout,
	 * possibly ellipsized. displayValue is null whenever value is zero or below.
	 */
	private String unitText;
	private String displayValue;
	private String displayUnit;

	public UnitValueView(Context context) {
		this(context, null);
	}

	public UnitValueView(Context context, AttributeSet attrs) {
		this(context, attrs, AttributeIds.unitValueViewStyle);
	}

	@SuppressWarnings("deprecation")
	public UnitValueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = context.getResources();
		Theme theme = context.getTheme();
		// Attributes resolve from the XML set first and then from the defStyle theme attribute.
		// The fallbacks below are raw pixel sizes (4 for padding, 15 for value text, 7 for unit
		// text) and one fraction digit.
		TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.UnitValueView, defStyle, 0);
		unitPadding = a.getDimensionPixelSize(R.styleable.UnitValueView_unitPadding, 4);
		useValueColorAsUnitColor = a.getBoolean(R.styleable.UnitValueView_useValueColorAsUnitColor, false);
		int maxDigits = a.getInteger(R.styleable.UnitValueView_maxDigits, 1);
		// Digit counts 0 to 2 clone a shared format, and any other count builds a fresh one; for
		// example 3 formats 1.23456 as 1.235.
		switch (maxDigits) {
			case 0:
				valueFormat = (NumberFormat) integerFormat.clone();
				break;

			case 1:
				valueFormat = (NumberFormat) oneDecimalFormat.clone();
				break;

			case 2:
				valueFormat = (NumberFormat) twoDecimalFormat.clone();
				break;

			default:
				valueFormat = NumberFormat.getNumberInstance();
				valueFormat.setMaximumFractionDigits(maxDigits);
				break;
		}
		// Colors are resolved once for the state at construction; later state changes are handled
		// by refreshDrawableState.
		final int[] state = getDrawableState();

		valuePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		valuePaint.density = res.getDisplayMetrics().density;
		valueTextColor = a.getColorStateList(R.styleable.UnitValueView_valueTextColor);
		if (valueTextColor != null)
			valuePaint.setColor(valueTextColor.getColorForState(state, valueTextColor.getDefaultColor()));
		valuePaint.setTextSize(a.getDimensionPixelSize(R.styleable.UnitValueView_valueTextSize, 15));
		if (a.getBoolean(R.styleable.UnitValueView_boldValue, false))
			setTypeface(valuePaint.getTypeface(), Typeface.BOLD);

		unitPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		unitPaint.density = res.getDisplayMetrics().density;
		unitTextColor = useValueColorAsUnitColor ? valueTextColor : a.getColorStateList(R.styleable.UnitValueView_unitTextColor);
		if (unitTextColor != null)
			unitPaint.setColor(unitTextColor.getColorForState(state, unitTextColor.getDefaultColor()));

		unitPaint.setTextSize(a.getDimensionPixelSize(R.styleable.UnitValueView_unitTextSize, 7));
		float minVisibleValue = a.getFloat(R.styleable.UnitValueView_minVisibleValue, 0.01F);
		value = a.getFloat(R.styleable.UnitValueView_value, 0);
		unitText = a.getString(R.styleable.UnitValueView_unitText);
		updateText();
		a.recycle();
		// In the layout editor with no unit, a placeholder is shown. The value is raised to at
		// least minVisibleValue (default 0.01) because a value of zero would draw nothing.
		if (isInEditMode() && TextUtils.isEmpty(unitText)) {
			if (value < minVisibleValue)
				value = minVisibleValue;
			unitText = "BU";
			updateText();
		}
	}

	/** Updates various style properties of this view from specified style resource. */
	@SuppressWarnings("deprecation")
	public void setStyle(int style) {
		Context context = getContext();
		Theme theme = context.getTheme();
		TypedArray a = theme.obtainStyledAttributes(null, R.styleable.UnitValueView, style, 0);

		// Only the digit count changes here, and displayValue is not rebuilt. The new count
		// appears the next time the value is reformatted.
		valueFormat.setMaximumFractionDigits(a.getInteger(R.styleable.UnitValueView_maxDigits, 1));

		final int[] state = getDrawableState();
		int color;

		valueTextColor = a.getColorStateList(R.styleable.UnitValueView_valueTextColor);
		TextPaint valuePaint = this.valuePaint;
		// Without a value color list the value paint keeps its color. DKGRAY is then used only as
		// the unit color, and only when useValueColorAsUnitColor is set and the style gives a unit
		// color list.
		if (valueTextColor == null)
			color = Color.DKGRAY;
		else
			valuePaint.setColor(color = valueTextColor.getColorForState(state, valueTextColor.getDefaultColor()));
		valuePaint.setTextSize(a.getDimensionPixelSize(R.styleable.UnitValueView_valueTextSize, 15));
		if (a.getBoolean(R.styleable.UnitValueView_boldValue, false))
			setTypeface(valuePaint.getTypeface(), android.graphics.Typeface.BOLD);

		unitTextColor = a.getColorStateList(R.styleable.UnitValueView_unitTextColor);
		if (unitTextColor != null)
			unitPaint.setColor(useValueColorAsUnitColor ? color : unitTextColor.getColorForState(state, unitTextColor.getDefaultColor()));

		unitPaint.setTextSize(a.getDimensionPixelSize(R.styleable.UnitValueView_unitTextSize, 7));
		// An absent or empty unit string in the style leaves the current unit unchanged.
		String newUnitText = a.getString(R.styleable.UnitValueView_unitText);
		if (!TextUtils.isEmpty(newUnitText))
			unitText = newUnitText;

		a.recycle();
		// Layout runs again, so onLayout repositions both strings for the new text sizes.
		requestLayout();
	}

	/**
	 * Builds a styled typeface, then fakes whatever style bits the font lacks. For example,
	 * BOLD|ITALIC on a font that has only bold gives need = ITALIC, so the text is skewed by -0.25
	 * but not fake-bolded. A style of zero or less clears both fakes and applies tf as given.
	 */
	public void setTypeface(android.graphics.Typeface tf, int style) {
		if (style > 0) {
			if (tf == null)
				tf = android.graphics.Typeface.defaultFromStyle(style);
			else
				tf = android.graphics.Typeface.create(tf, style);

			setTypeface(tf);
			// now compute what (if any) algorithmic styling is needed
			int typefaceStyle = tf != null ? tf.getStyle() : 0;
			int need = style & ~typefaceStyle;
			valuePaint.setFakeBoldText((need & android.graphics.Typeface.BOLD) != 0);
			valuePaint.setTextSkewX((need & android.graphics.Typeface.ITALIC) != 0 ? -0.25f : 0);
		} else {
			valuePaint.setFakeBoldText(false);
			valuePaint.setTextSkewX(0);
			setTypeface(tf);
		}
	}

	public void setTypeface(android.graphics.Typeface tf) {
		// Only a real change triggers layout and redraw. Passing null when a typeface is set
		// counts as a change.
		android.graphics.Typeface oldTypeface = valuePaint.getTypeface();
		if (oldTypeface == null && tf != null || oldTypeface != null && !oldTypeface.equals(tf)) {
			valuePaint.setTypeface(tf);
			requestLayout();
			invalidate();
		}
	}

	public android.graphics.Typeface getTypeface() {
		return valuePaint.getTypeface();
	}

	/** Sets a value to be displayed by this view without changing the current
	 * unit string. */
	public void setValue(double value) {
		// Exact double comparison: an unchanged value skips reformatting and layout.
		if (value != this.value) {
			this.value = value;
			updateText();
		}
	}

	/** Sets a value and a unit string to be displayed by this view. */
	public void setValue(double value, String unit) {
		// unit must not be null, because equals is called on it. When both value and unit are
		// unchanged, only a redraw is requested.
		if (value == this.value && unit.equals(unitText)) {
			invalidate();
		} else {
			this.value = value;
			unitText = unit;
			updateText();
		}
	}

	public double getValue() {
		return value;
	}

	public String getUnitString() {
		return unitText;
	}

	public void setUnitString(String unit) {
		// displayUnit is rebuilt in onLayout, so a layout pass is needed. A null unit draws no
		// unit text.
		unitText = unit;
		requestLayout();
		invalidate();
	}

	/** Sets a new measurement unit string for this view from a string
	 * resource ID. */
	public void setUnitString(@StringRes int unit) {
		unitText = getContext() == null ? null : getContext().getString(unit);
		requestLayout();
		invalidate();
	}

	/** Sets maximum number of decimal digits in output value. Does not affect
	 * the actual value. */
	public void setMaxDigits(int maxDigits) {
		// Does nothing when the count is unchanged. Otherwise the text is reformatted; for
		// example, 2.345 with 1 digit shows 2.3.
		if (maxDigits != valueFormat.getMaximumFractionDigits()) {
			valueFormat.setMaximumFractionDigits(maxDigits);
			updateText();
		}
	}

	/** Returns maximum number of decimals that will be displayed by this view. */
	public int getMaxDigits() {
		return valueFormat.getMaximumFractionDigits();
	}

	private void updateText() {
		// Zero and negative values get no text, which makes onLayout and onDraw skip both strings.
		displayValue = value <= 0 ? null : valueFormat.format(value);
		requestLayout();
		invalidate();
	}

	/**
	 * Rounds half up using 24 fractional bits. For example, 2.5 becomes 41943040, adding 8388608
	 * gives 50331648, and shifting right by 24 gives 3.
	 */
	private static int roundToInt(float x) {
		return (int) ((long) (x * (1L << 24)) + (1L << 23) >> 24);
	}

	private int getValueLineHeight() {
		// With a null argument, getFontMetricsInt returns the font's recommended line spacing in
		// pixels.
		return roundToInt(valuePaint.getFontMetricsInt(null));
	}

	private int getUnitLineHeight() {
		return roundToInt(unitPaint.getFontMetricsInt(null));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height asks for one line of the value font; the unit font is not measured.
		// getDefaultSize uses these sizes only for unspecified specs and takes the parent's size
		// for exact and at-most specs.
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getValueLineHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// With no value text nothing is positioned. The old positions remain, but onDraw draws
		// nothing.
		if (!TextUtils.isEmpty(displayValue)) {
			String value = displayValue;
			String unit = unitText;
			int unitPad = unitPadding;
			int paddingLeft = getPaddingLeft();
			int paddingTop = getPaddingTop();
			float width = right - left - paddingLeft - getPaddingRight();
			float height = bottom - top - paddingTop - getPaddingBottom();
			float valueWidth = valuePaint.measureText(value, 0, value.length());
			float unitWidth = TextUtils.isEmpty(unit) ? 0 : unitPaint.measureText(unit, 0, unit.length());
			// If padding, value and unit overflow the inner width, the unit gets what remains and
			// is cut with an ellipsis. For example, width 100, value 60, padding 4 and unit 50
			// total 114, so the unit is fitted to 36 pixels.
			if (unitPad + valueWidth + unitWidth > width) {
				unitWidth = width - valueWidth - unitPad;
				displayUnit = unit == null ? null : TextUtils.ellipsize(unit, unitPaint, unitWidth, TextUtils.TruncateAt.END).toString();
			} else {
				displayUnit = unit;
			}
			int textWidth = (int) (unitPad + valueWidth + unitWidth);
			int yOffset = getValueLineHeight();

			int x = (int) ((width - textWidth) / 2), y = (int) ((height + yOffset) / 2);

			valueX = x + paddingLeft;
			valueY = y + paddingTop - valuePaint.getFontMetricsInt().descent;
			unitX = valueX + (int) valueWidth + unitPad;
			unitY = valueY;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(displayValue)) {
			canvas.drawText(displayValue, valueX, valueY, valuePaint);
			if (!TextUtils.isEmpty(displayUnit))
				canvas.drawText(displayUnit, unitX, unitY, unitPaint);
		}
	}

	@Override
	public void refreshDrawableState() {
		super.refreshDrawableState();
		// Resolves both color lists again for the new drawable state, such as pressed, then
		// redraws.
		int[] state = getDrawableState();
		ColorStateList textColor = valueTextColor;
		if (textColor != null)
			valuePaint.setColor(textColor.getColorForState(state, textColor.getDefaultColor()));
		textColor = unitTextColor;
		if (textColor != null)
			unitPaint.setColor(textColor.getColorForState(state, textColor.getDefaultColor()));
		invalidate();
	}
}
