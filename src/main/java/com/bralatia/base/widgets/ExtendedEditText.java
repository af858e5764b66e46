package com.bralatia.base.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;

import com.bralatia.diabetescoach.free.R;
import java.text.NumberFormat;

import unnamed.AttributeIds;
import unnamed.ResourceIds;
import unnamed.NumberParser;
import unnamed.PrefixDrawable;

public class ExtendedEditText extends EditText {

	final TextPaint measurePaint = new TextPaint();
	final int rightPadding;

	public final TextPaint suffixPaint;
	public final float suffixTextSize;

	String suffix = "";
	boolean hasRanges = false;
	int suffixPadding = 0;
	float veryLowLimit = -1;
	float lowLimit = -1;
	float highLimit = -1;
	float veryHighLimit = -1;
	int normalColor = android.R.attr.textColorSecondary;
	int veryHighColor = AttributeIds.colorTextVeryHigh;
	int highColor = AttributeIds.colorTextHigh;
	int goodColor = AttributeIds.colorTextGood;
	int lowColor = AttributeIds.colorTextLow;
	int veryLowColor = AttributeIds.colorTextVeryLow;

	int minFractionDigits = 0;
	int maxFractionDigits = 3;
	float minValue = -Float.MAX_VALUE;
	float maxValue = -Float.MAX_VALUE;

	public int lineBoundsTop;
	final Rect lineBounds = new Rect();

	final PrefixDrawable prefixDrawable;

	public ExtendedEditText(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public ExtendedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		suffixPaint = new TextPaint();
		prefixDrawable = new PrefixDrawable(this);

		suffixTextSize = getTextSize() * 0.5f;
		measurePaint.setTextSize(getTextSize());

		// prepare suffix paint
		suffixPaint.setColor(getCurrentHintTextColor());
		suffixPaint.setTextSize(suffixTextSize);
		suffixPaint.setTextAlign(Paint.Align.LEFT);
		rightPadding = getPaddingRight();

		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtendedEditText);
			setPrefix(a.getString(R.styleable.ExtendedEditText_prefix));
			setSuffix(a.getString(R.styleable.ExtendedEditText_suffix));
			suffixPadding = a.getDimensionPixelSize(R.styleable.ExtendedEditText_suffixPadding, 0);
			veryLowLimit = a.getFloat(R.styleable.ExtendedEditText_veryLow, -1);
			lowLimit = a.getFloat(R.styleable.ExtendedEditText_low, -1);
			highLimit = a.getFloat(R.styleable.ExtendedEditText_high, -1);
			veryHighLimit = a.getFloat(R.styleable.ExtendedEditText_veryHigh, -1);
			minValue = (a.getFloat(R.styleable.ExtendedEditText_minValue, -Float.MAX_VALUE));
			maxValue = (a.getFloat(R.styleable.ExtendedEditText_maxValue, -Float.MAX_VALUE));
			hasRanges = veryLowLimit >= 0 || lowLimit >= 0 || highLimit >= 0 || veryHighLimit >= 0;
			a.recycle();
		}

		// Show the prefix as start drawable
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setCompoundDrawablesRelative(prefixDrawable, null, null, null);
		} else {
			setCompoundDrawables(prefixDrawable, null, null, null);
		}
		applySuffixPadding();

		// Force a decimal number input type
		if ((getInputType() & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_NUMBER) {
			setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}

	protected void applySuffixPadding() {
		// When the text is right-aligned, reserve space on the right to
		// draw the suffix.
		final int gravity = getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
		if (gravity == (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Gravity.END : Gravity.RIGHT)
				|| gravity == Gravity.RIGHT) {
			setPadding(getPaddingLeft(), getPaddingTop(), rightPadding + getSuffixTextWidth() + suffixPadding,
					getPaddingBottom());
		}
	}

	/**
	 * Sets the valid ranges. This is used to determine the color of the text depending on its value.
	 * Valid ranges are everything that is >= 0. Values below zero are disregarded.
	 * @see #setRangeColors(int, int, int, int, int, int)
	 */
	public void setRanges(double veryLow, double low, double high,
			double veryHigh) {
		setRanges((float) veryLow, (float) low, (float) high, (float) veryHigh);
	}

	/**
	 * Sets the valid ranges. This is used to determine the color of the text depending on its value.
	 * Valid ranges are everything that is >= 0. Values below zero are disregarded.
	 * @see #setRangeColors(int, int, int, int, int, int)
	 */
	public void setRanges(float veryLow, float low, float high, float veryHigh) {
		if (veryLow > low || low > high || high > veryHigh) {
			// Check for sanity.
			Log.e("ExtendedEditText",
					"setRanges() Invalid values: Very low: " + veryLow + ", low: " + low + ", high: " + high
							+ ", very high: " + veryHigh);
		}
		veryLowLimit = veryLow;
		lowLimit = low;
		highLimit = high;
		veryHighLimit = veryHigh;
		// Negative values qualify as being out of range
		hasRanges = veryLowLimit >= 0 || lowLimit >= 0 || highLimit >= 0 || veryHighLimit >= 0;
		invalidate();
	}

	/**
	 * Sets up the colors used to indicate if the Text is in a valid range.
	 *
	 * @see #setRanges(double, double, double, double)
	 */
	public void setRangeColors(int normalColor, int veryLowColor, int lowColor, int goodColor, int highColor,
			int veryHighColor) {
		this.normalColor = normalColor == 0 ? android.R.attr.textColorSecondary : normalColor;
		this.veryLowColor = veryLowColor == 0 ? AttributeIds.colorTextVeryLow : veryLowColor;
		this.lowColor = lowColor == 0 ? AttributeIds.colorTextLow : lowColor;
		this.goodColor = goodColor == 0 ? AttributeIds.colorTextGood : goodColor;
		this.highColor = highColor == 0 ? AttributeIds.colorTextHigh : highColor;
		this.veryHighColor = veryHighColor == 0 ? AttributeIds.colorTextVeryHigh : veryHighColor;
		Editable e = getText();
		int len = e == null ? 0 : e.length();
		onTextChanged(e, 0, len, len);
	}

	/**
	 * Sets the valid value range.
	 * Input is rounded to the maximum number of fraction digits.
	 */
	public void setValueRange(float min, float max) {
		minValue = min == -Float.MAX_VALUE ? -Float.MAX_VALUE : roundToPrecision(min);
		maxValue = max == -Float.MAX_VALUE ? -Float.MAX_VALUE : roundToPrecision(max);
		Editable e = getText();
		onTextChanged(e, 0, e.length(), e.length());
	}

	private float roundToPrecision(float value) {
		return roundTo(value, maxFractionDigits);
	}

	public static float roundTo(float value, int fractionDigits) {
		if (fractionDigits == 0) {
			return Math.round(value);
		}
		final int factor = (int) Math.pow(10, fractionDigits);
		return (float) Math.round(factor * value) / factor;
	}

	public float getMinValue() {
		return minValue;
	}

	public float getMaxValue() {
		return maxValue;
	}

	public float getValue() {
		return NumberParser.parseFloat(getText(), -Float.MAX_VALUE);
	}

	public String setFormattedValue(float value) {
		String formattedNumber = getNumberFormat().format(value);
		setText(formattedNumber);
		return formattedNumber;
	}

	/**
	 * Checks if the current content is in the valid range
	 *
	 * @see #setValueRange(float, float)
	 */
	public boolean isInRange() {
		float val = NumberParser.parseFloat(getText(), -Float.MAX_VALUE);
		return (minValue == -Float.MAX_VALUE || val >= minValue) && (maxValue == -Float.MAX_VALUE || val <= maxValue);
	}

	/**
	 * Gets the current value inside the configured range.
	 *
	 * @see #setValueRange(float, float)
	 */
	public float getValueInRange() {
		float val = NumberParser.parseFloat(getText(), -Float.MAX_VALUE);
		if (minValue > -Float.MAX_VALUE && val < minValue) {
			return minValue;
		} else if (maxValue > -Float.MAX_VALUE && val > maxValue) {
			return maxValue;
		} else {
			return val;
		}
	}

	/**
	 * Sets the minimum and maximum digits after the decimal point.
	 */
	public void setFractionDigits(int minFractionDigits, int maxFractionDigits) {
		this.minFractionDigits = minFractionDigits;
		this.maxFractionDigits = maxFractionDigits;
	}

	private NumberFormat getNumberFormat() {
		NumberFormat floatFormat = NumberFormat.getNumberInstance();
		floatFormat.setMinimumFractionDigits(minFractionDigits);
		floatFormat.setMaximumFractionDigits(maxFractionDigits);
		return floatFormat;
	}

	private String formatWithSuffix(float v) {
		StringBuilder builder = new StringBuilder(10);
		builder.append(getNumberFormat().format(v));
		if (!TextUtils.isEmpty(suffix)) {
			builder.append(' ').append(suffix);
		}
		return builder.toString();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int count) {
		super.onTextChanged(text, start, before, count);
		float val = NumberParser.parseFloat(text, -Float.MAX_VALUE);
		if (val == -Float.MAX_VALUE && (minValue > -Float.MAX_VALUE || maxValue > -Float.MAX_VALUE)) {
			// Invalid, and there are constraints. Show error message, except for empty text
			setError(TextUtils.isEmpty(text) ? null : getResources().getString(ResourceIds.invalid_input));
		} else if (minValue > -Float.MAX_VALUE && val < minValue) {
			// Lower limit violation;
			setError(getResources().getString(ResourceIds.value_must_be_bigger_than, formatWithSuffix(minValue)));
		} else if (maxValue > -Float.MAX_VALUE && val > maxValue) {
			// Upper limit violation
			setError(getResources().getString(ResourceIds.value_must_be_smaller_than, formatWithSuffix(maxValue)));
		} else {
			// All fine
			setError(null);

			if (hasRanges) {
				// Pick the text color depending on the range of the value
				int c;
				if (val < 0) {
					// Negative numbers disregarded
					c = normalColor;
				} else if (veryLowLimit >= 0 && val < veryLowLimit) {
					c = veryLowColor;
				} else if (lowLimit >= 0 && val < lowLimit) {
					c = lowColor;
				} else if (veryHighLimit >= 0 && val > veryHighLimit) {
					c = veryHighColor;
				} else if (highLimit >= 0 && val > highLimit) {
					c = highColor;
				} else if (lowLimit >= 0 || highLimit >= 0 || veryLowLimit >= 0 || veryHighLimit >= 0) {
					c = goodColor;
				} else {
					c = normalColor;
				}

				setTextColor(getThemeColorStateList(c));
			}
		}
	}

	private ColorStateList getThemeColorStateList(int attributeId) {
		final int[] colorAttr = new int[] { attributeId };
		final TypedArray a = getContext().getTheme().obtainStyledAttributes(colorAttr);
		ColorStateList color = a.getColorStateList(0);
		a.recycle();
		return color;
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		suffixPaint.setColor(isEnabled() && getTextColors() != null ? getTextColors().getDefaultColor()
				: getCurrentHintTextColor());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		suffixPaint.setColor(enabled && getTextColors() != null ? getTextColors().getDefaultColor()
				: getCurrentHintTextColor());
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
		if (suffixPaint != null) {
			suffixPaint.setTypeface(tf);
			measurePaint.setTypeface(tf);
			postInvalidate();
			applySuffixPadding();
		}
	}

	public String getPrefix() {
		return prefixDrawable == null ? null : prefixDrawable.prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	/**
	 * Sets the prefix-String. Unsets prefix if {@code null} is passed.
	 */
	public void setPrefix(String prefix) {
		prefixDrawable.setPrefix(prefix == null ? "" : prefix);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setCompoundDrawablesRelative(prefixDrawable, null, null, null);
		} else {
			setCompoundDrawables(prefixDrawable, null, null, null);
		}
	}

	/**
	 * Sets the suffix-String. Unsets suffix if {@code null} is passed.
	 */
	public void setSuffix(String suffix) {
		this.suffix = suffix == null ? "" : suffix;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			setCompoundDrawablesRelative(prefixDrawable, null, null, null);
		} else {
			setCompoundDrawables(prefixDrawable, null, null, null);
		}
		applySuffixPadding();
	}

	protected int getSuffixTextWidth() {
		return (int) suffixPaint.measureText(" " + suffix);
	}

	@Override
	public void onDraw(Canvas canvas) {
		lineBoundsTop = getLineBounds(0, lineBounds);
		if (TextUtils.isEmpty(getText())) {
			// Don't draw the suffix if there's no text
			super.onDraw(canvas);
			return;
		}

		CharSequence text = getText();

		final int gravity = (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		float suffixX;

		final int textLen = (int) measurePaint.measureText(prefixDrawable.prefix
				+ (TextUtils.isEmpty(text) ? "" : text));
		final int gravityStart = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? Gravity.START
				: Gravity.LEFT;

		if (gravity == Gravity.LEFT || gravity == gravityStart) {
			// Left alignment; Draw right after the TextView's contents.
			suffixX = getPaddingLeft() + textLen + getScrollX() + suffixPadding;
			super.onDraw(canvas);
		} else if (gravity == Gravity.CENTER_HORIZONTAL) {
			// Center alignment; draw right after the centered contents.
			int maxWidth = textLen + getWidth() - getPaddingLeft() - getPaddingRight() + suffixPadding;
			suffixX = (float) (maxWidth / 2 + getPaddingLeft() + getScrollX());
			super.onDraw(canvas);
		} else {
			// Right alignment; draw into the reserved right padding.
			suffixX = (float) (getWidth() - getPaddingRight() + getScrollX());
			super.onDraw(canvas);
		}

		suffixPaint.setAlpha(isEnabled() ? 255 : 128);
		canvas.drawText(" " + suffix,
				suffixX,
				lineBounds.bottom - measurePaint.descent(),
				suffixPaint);
	}
}
