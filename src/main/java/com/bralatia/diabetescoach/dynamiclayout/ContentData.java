/*
 * Holds what a card shows: two sparse maps from view ids to ViewData, plus optional custom
 * objects, a state and an alert level. A flags value of 1 selects the secondary map and any other
 * value selects the primary one; the secondary map is created only when something is first added
 * to it. The add methods format a value, wrap it in a ViewData and store it under a view id,
 * returning this so calls can be chained. Only the two view maps go through the Parcel, and the
 * write and read sides must keep the same order of ints and entries.
 */
package com.bralatia.diabetescoach.dynamiclayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.SparseArray;

import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.FavoriteMeal;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import java.text.NumberFormat;
import java.util.List;

import org.achartengine.chart.AbstractChart;

import unnamed.BaseUtils;
import unnamed.BloodSugarClassifier;
import unnamed.ContentDataCreator;
import unnamed.FillDrawable;
import unnamed.InsulinCurveCalculator;
import unnamed.CardType;

public class ContentData implements Parcelable {
	/**
	 * Shared static instance holding one text resource in the primary summary view.
	 */
	@NonNull
	public static final ContentData SUMMARY_CARD = new ContentData().addTextResource(0, R.id.card_content_summary, R.string.card_info_card_text);
	public static final Parcelable.Creator<ContentData> CREATOR = new ContentDataCreator();

	/**
	 * For a CardType cause, builds an HTML message naming the card's title and a help hint,
	 * separated by two line breaks. Any other cause gets the plain pro-flavour title string. The
	 * text is put in the primary summary view.
	 */
	@NonNull
	public static ContentData createProFlavorCard(@NonNull Context ctx, @NonNull Object cause) {
		final CharSequence toastText;
		if (cause instanceof CardType) {
			CharSequence cardName = Card.getTitle(ctx, ((CardType) cause).getType());
			toastText = Html.fromHtml(ctx.getString(R.string.toast_require_pro_flavor_cards, cardName) + ".<br /><br />" +
					ctx.getString(R.string.message_pro_flavor_card_see_help) + ".");
		} else {
			toastText = ctx.getString(R.string.title_require_pro_flavor);
		}
		return new ContentData()
				.addText(0, R.id.card_content_summary, toastText);
	}

	/**
	 * isComplete treats 100 as finished; new instances start at 0.
	 */
	protected int state = 0;
	@NonNull
	protected SparseArray<ViewData> primaryViews = new SparseArray<>();
	@Nullable
	protected SparseArray<ViewData> secondaryViews;
	protected SparseArray<Object> customData;
	private int alertLevel = 0;

	public ContentData() {
		primaryViews = new SparseArray<>();
	}

	@NonNull
	@Override
	public String toString() {
		String some = customData == null || customData.size() == 0 ? "" : ", " + customData.size() + " custom data objects";
		return secondaryViews == null ? "ContentData { " + primaryViews.size() + " ViewData objects" + some + " }" : "ContentData { " + primaryViews.size() + " + " +
				secondaryViews.size() + "ViewData objects" + some + " }";
	}

	/**
	 * super.clone copies only the map references, so each map is cloned to let the copy add or
	 * remove entries without touching this instance; the ViewData values themselves stay shared. A
	 * null secondary or custom map stays null in the copy.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		ContentData clonedData = (ContentData) super.clone();
		SparseArray<ViewData> primaryViews = this.primaryViews.clone();
		clonedData.primaryViews = primaryViews == null ? new SparseArray<ViewData>() : primaryViews.clone();

		SparseArray<ViewData> secondaryViews = this.secondaryViews;
		clonedData.secondaryViews = secondaryViews == null ? null : secondaryViews.clone();

		SparseArray<Object> customData = this.customData;
		clonedData.customData = customData != null ? customData.clone() : null;

		return clonedData;
	}

	/**
	 * Sets needsUpdate on every entry of the selected map. It does nothing when flags is 1 and no
	 * secondary map exists yet.
	 */
	public void setViewsDirty(int flags, boolean dirty) {
		SparseArray<ViewData> viewData = flags != 1 ? primaryViews : secondaryViews;
		if (viewData == null) return;
		for (int i = 0, size = viewData.size(); i < size; i++) {
			ViewData item = viewData.valueAt(i);
			item.needsUpdate = dirty;
		}
	}

	public boolean isComplete() {
		return state == 100;
	}

	/**
	 * Returns the state of this content data.
	 *
	 * @return the current state.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Nullable
	public ViewData getView(int flags, int viewId) {
		return (flags == 1 ? secondaryViews == null ? null : secondaryViews.get(viewId) : primaryViews.get(viewId));
	}

	@Nullable
	public Object getCustomData(int key) {
		return customData == null ? null : customData.get(key);
	}

	public int getAlertLevel() {
		return alertLevel;
	}

	/**
	 * True only if the primary map, the custom data and the secondary map are each absent or
	 * empty; state and alert level are not considered.
	 */
	public boolean isEmpty() {
		return primaryViews.size() == 0 && (customData == null || customData.size() == 0) && (secondaryViews == null || secondaryViews.size() == 0);
	}

	@Nullable
	public SparseArray<ViewData> getViews(int flags) {
		return flags == 1 ? secondaryViews : primaryViews;
	}

	@NonNull
	protected SparseArray<ViewData> getOrCreateViews(int flags) {
		SparseArray<ViewData> viewData = flags != 1 ? primaryViews : secondaryViews;
		if (viewData == null) {
			if (flags == 1) {
				secondaryViews = new SparseArray<>();
				viewData = secondaryViews;
			} else {
				return primaryViews;
			}
		}
		return viewData;
	}

	/**
	 * True only if the selected map holds a TextViewData under viewId whose iconAttr equals the
	 * given value. Any other ViewData type gives false.
	 */
	public boolean hasTextWithValue(int flags, int viewId, int iconAttr) {
		SparseArray<ViewData> viewData = flags != 1 ? primaryViews : secondaryViews;
		if (viewData == null) return false;
		ViewData rawView = viewData.get(viewId);
		return rawView instanceof TextViewData && ((TextViewData) rawView).iconAttr == iconAttr;
	}

	@NonNull
	public ContentData setAlertLevel(int alertLevel) {
		this.alertLevel = alertLevel;
		return this;
	}

	@NonNull
	public ContentData putCustomData(int key, Object item) {
		SparseArray<Object> data = customData;
		if (data == null) {
			data = new SparseArray<>();
			customData = data;
		}
		data.put(key, item);
		return this;
	}

	@NonNull
	public ContentData addChart(int flags, int viewId, @Nullable AbstractChart chart, int maxHeight) {
		getOrCreateViews(flags).put(viewId, new ChartViewData(chart, maxHeight));
		return this;
	}

	@NonNull
	public ContentData addTextResource(int flags, int viewId, int stringRes) {
		getOrCreateViews(flags).put(viewId, new TextViewData(stringRes));
		return this;
	}

	@NonNull
	public ContentData addTextWithFlags(int flags, int viewId, int stringRes, int childFlags) {
		getOrCreateViews(flags).put(viewId, new TextViewData(stringRes, childFlags));
		return this;
	}

	@NonNull
	public ContentData addText(int flags, int viewId, CharSequence text) {
		getOrCreateViews(flags).put(viewId, new TextViewData(text, null, 0));
		return this;
	}

	@NonNull
	public ContentData addStyledText(int flags, int viewId, CharSequence text, int styleAttr) {
		getOrCreateViews(flags).put(viewId, new TextViewData(text, null, styleAttr));
		return this;
	}

	@NonNull
	public ContentData addColoredText(@NonNull Context ctx, int flags, int viewId, CharSequence text, int iconAttr) {
		ColorStateList textColor = BaseUtils.resolveColorStateList(ctx, iconAttr);
		return addTextWithColors(ctx, flags, viewId, text, textColor, 0);
	}

	@NonNull
	public ContentData addTextWithColors(@NonNull Context ctx, int flags, int viewId, CharSequence text, @Nullable ColorStateList textColor, int iconAttr) {
		getOrCreateViews(flags).put(viewId, new TextViewData(text, textColor, iconAttr));
		return this;
	}

	@NonNull
	public ContentData addRating(int flags, int viewId, float rating, int childFlags) {
		getOrCreateViews(flags).put(viewId, new RatingData(rating, childFlags));
		alertLevel = rating <= 0 ? 1 : 0;
		return this;
	}

	@NonNull
	public ContentData addFavoriteMeals(int flags, int viewId, @NonNull List<FavoriteMeal> favorites, @NonNull Context ctx) {
		SparseArray<ViewData> viewData = getOrCreateViews(flags);
		ViewData rawData = viewData.get(viewId);
		FavoriteMealsData favoriteMealsData;
		if (rawData instanceof FavoriteMealsData) {
			favoriteMealsData = (FavoriteMealsData) rawData;
			favoriteMealsData.updateMeals(ctx, favorites);
		} else {
			viewData.put(viewId, new FavoriteMealsData(ctx, favorites));
		}
		return this;
	}

	@NonNull
	public ContentData addBasisRates(int flags, int viewId, @Nullable BasisRate[] rates, @Nullable BasisRate.TemporaryChangeAt[] temporaryChanges) {
		getOrCreateViews(flags).put(viewId, new BasisRateData(rates, temporaryChanges));
		// Alert level becomes 1 when no rates are given (null or empty array), otherwise 0.
		alertLevel = rates == null || rates.length <= 0 ? 1 : 0;
		return this;
	}

	@NonNull
	public ContentData addUnitValue(int flags, int viewId, @NonNull ExtUnitFormat unitFormat, float unitValue) {
		// childFlags 1 only colours the number by its blood-sugar class.
		return addUnitValueWithFlags(flags, viewId, 0, unitFormat, unitValue, 0, 1);
	}

	@NonNull
	public ContentData addSignedUnitValue(int flags, int viewId, @NonNull ExtUnitFormat unitFormat, float unitValue) {
		// childFlags 5 sets bits 1 and 4, so the value is coloured and shown as a class word
		// instead of a number.
		return addUnitValueWithFlags(flags, viewId, 0, unitFormat, unitValue, 0, 5);
	}

	/**
	 * Adds a value with a unit to the content. iconAttr only
	 * applies if the childFlags parameter has bit 2 set.
	 *
	 * @param unitFormat the unit to use
	 * @param unitValue  the value to show
	 * @param iconAttr   the icon to display
	 * @return the content data
	 */
	@NonNull
	public ContentData addUnitValueWithFlags(int flags, int viewId, int iconViewId, @NonNull ExtUnitFormat unitFormat, float unitValue, int iconAttr, int childFlags) {
		return addEvaluatedUnitValue(flags, viewId, iconViewId, unitFormat, unitValue, -1f, iconAttr, childFlags);
	}

	@NonNull
	public ContentData addEvaluatedUnitValue(int flags, int viewId, int iconViewId, @NonNull ExtUnitFormat unitFormat, float mmol, float error, int iconAttr, int childFlags) {
		Context ctx = unitFormat.getContext();
		if (ctx == null) {
			return new ContentData();
		}
		SparseArray<ViewData> viewData = getOrCreateViews(flags);

		BloodSugarClassifier bounds = unitFormat.getOrCreateCache().getKetoneRules();

		final CharSequence textContent;
		// A negative value means unknown and is shown as "?", whatever the flags.
		if (mmol < 0) {
			textContent = "?";
		} else if ((childFlags & 4) == 4) {
			float valuePlusError = mmol + error;
			float valueMinusError = mmol - error;
			if (mmol >= bounds.low && mmol < bounds.high) {
				// good
				textContent = valueMinusError < bounds.veryLow || valuePlusError > bounds.veryHigh ? "?" : ctx.getString(R.string.good);
			} else if (mmol < bounds.low) { // low
				textContent = valuePlusError > bounds.high ? "?" : ctx.getString(R.string.low);
			} else { // high
				textContent = valueMinusError < bounds.low ? "?" : ctx.getString(R.string.high);
			}
		} else {
			// plain value, with its error if one is given
			textContent = Html.fromHtml(error <= 0 ? unitFormat.formatBloodsugarValue(mmol) : unitFormat.formatIntWithError((int) mmol, error));
		}
		TextViewData unitText = new TextViewData(textContent);
		if ((childFlags & 1) == 1) {
			// The colour comes from the rounded value, so 5.6 is classified as 6.
			int glucoseColor = Settings.getBloodsugarTextColorAttr(bounds, Math.round(mmol));
			unitText.textColor = BaseUtils.resolveColorStateList(ctx, glucoseColor);
		}
		if ((childFlags & 2) == 2) {
			unitText.iconAttr = iconAttr;
			// When iconViewId is not 0, the icon also gets its own text-less entry, in the same
			// map as the value.
			if (iconViewId != 0) {
				viewData.put(iconViewId, new TextViewData(null, null, iconAttr));
			}
		}
		viewData.put(viewId, unitText);
		return this;
	}

	public ContentData addPlusMinusValue(int viewFlags, int viewId, @NonNull ExtUnitFormat unitFormat, float val, int iconAttr) {
		SparseArray<ViewData> viewData = getOrCreateViews(viewFlags);
		final CharSequence plusMinusText;
		// NaN shows an en dash instead of a number.
		if (Float.isNaN(val)) {
			plusMinusText = "–";
		} else {
			plusMinusText = Html.fromHtml('±' + unitFormat.formatBloodsugarValue(val));
		}
		viewData.put(viewId, new TextViewData(plusMinusText));
		return this;
	}

	public ContentData addSignedValue(int flags, int viewId, @NonNull ExtUnitFormat unitFormat, float value, int childFlags) {
		SparseArray<ViewData> viewData = getOrCreateViews(flags);
		final CharSequence signedText;
		if (Float.isNaN(value)) {
			signedText = "–";
		} else {
			// The sign character is chosen from value < 0, with zero getting '+', and then joined
			// to the formatted value.
			signedText = Html.fromHtml((value < 0 ? '-' : '+') + unitFormat.formatBloodsugarValue(value));
		}
		viewData.put(viewId, new TextViewData(signedText));
		return this;
	}

	/**
	 * Formats a HbA1c value for the right mmol/mol value
	 *
	 * @param val the percent value
	 * @return this content data
	 */
	public ContentData addFormattedValue(int flags, int viewId, @NonNull ExtUnitFormat unitFormat, float val, int childFlags) {
		SparseArray<ViewData> viewData = getOrCreateViews(flags);
		// The displayed number is converted with glucoseFactor, but the colour below is chosen
		// from the rounded input val. A val of 0 or less shows a dash.
		float mmol = InsulinCurveCalculator.glucoseFactor(val);
		final CharSequence hba1cText = val <= 0 ? "–" : Html.fromHtml(unitFormat.formatHbA1cFromSettings(mmol));
		TextViewData textViewData = new TextViewData(hba1cText);
		if ((childFlags & 1) == 1) {
			Context ctx = unitFormat.getContext();
			if (ctx != null) {
				BloodSugarClassifier bounds = unitFormat.getOrCreateCache().getKetoneRules();
				int glucoseColor = Settings.getBloodsugarTextColorAttr(bounds, Math.round(val));
				textViewData.textColor = BaseUtils.resolveColorStateList(ctx, glucoseColor);
			}
		}

		viewData.put(viewId, textViewData);
		return this;
	}

	@NonNull
	public ContentData addPercent(int viewFlags, int viewId, float percent, @NonNull FillDrawable drawable, int iconAttr, int childFlags) {
		SparseArray<ViewData> viewData = getOrCreateViews(viewFlags);
		// The percent instance multiplies by 100, so a fraction such as 0.25 is shown as 25
		// percent, written the locale's way.
		NumberFormat format = NumberFormat.getPercentInstance();
		TextViewData textData = new TextViewData(Html.fromHtml(format.format(percent)), iconAttr);
		if ((childFlags & 1) == 1) {
			textData.textColor = pickColorForRatio(percent, drawable);
		}
		viewData.put(viewId, textData);
		return this;
	}

	public ContentData addPiecesValue(int viewFlags, int viewId, int cartridgePieces2, int iconAttr, int extraPieces, PiecesUnit piecesUnit, ExtUnitFormat cartridgeUnit, FillDrawable colors,
			int childFlags) {
		SparseArray<ViewData> viewData = getOrCreateViews(viewFlags);
		// The text is built from cartridgePieces2, iconAttr and piecesUnit; extraPieces is used
		// only to pick the colour.
		TextViewData textData = new TextViewData(Html.fromHtml(cartridgeUnit.formatPiecesUnit(cartridgePieces2, iconAttr, piecesUnit)));

		if ((childFlags & 1) == 1) {
			textData.textColor = pickColorForCount(extraPieces, colors);
		}
		viewData.put(viewId, textData);
		return this;
	}

	public ContentData addPiecesUnitValue(int viewFlags, int viewId, int cartridgePieces2, int iconAttr, int extraPieces, PiecesUnit piecesUnit, ExtUnitFormat cartridgeUnit, FillDrawable colors,
			int childFlags) {
		SparseArray<ViewData> viewData = getOrCreateViews(viewFlags);
		// Same as addPiecesValue, but the pieces unit is first converted to its cartridges unit.
		TextViewData textData = new TextViewData(Html.fromHtml(cartridgeUnit.formatCartridgesUnit(cartridgePieces2, iconAttr, piecesUnit.toCartridgesUnit())));
		if ((childFlags & 1) == 1) {
			textData.textColor = pickColorForCount(extraPieces, colors);
		}
		viewData.put(viewId, textData);
		return this;
	}

	private static ColorStateList pickColorForCount(int extraPieces, @NonNull FillDrawable colors) {
		// More than 7 pieces gives the secondary colour and exactly 0 the very-low colour. Counts
		// 1 to 7, and negative counts, give the low colour.
		return extraPieces > 7 ? colors.textColorSecondary : extraPieces == 0 ? colors.textColorVeryLow : colors.textColorLow;
	}

	private static ColorStateList pickColorForRatio(float ratio, @NonNull FillDrawable colors) {
		// A ratio of 0.3 or more gives the secondary colour and exactly 0 the very-low colour. For
		// example, 0.1 falls between them and gets the low colour.
		return ratio >= 0.3f ? colors.textColorSecondary : ratio == 0 ? colors.textColorVeryLow : colors.textColorLow;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		SparseArray<ViewData> viewData = primaryViews;
		int length = viewData.size();
		dest.writeInt(length);
		for (int i = 0; i < length; i++) {
			dest.writeInt(viewData.keyAt(i));
			ViewData data = viewData.valueAt(i);
			data.writeToParcel(dest, flags);
		}
		viewData = secondaryViews;
		if (viewData == null) {
			dest.writeInt(0);
		} else {
			length = viewData.size();
			dest.writeInt(length);
			for (int i = 0; i < length; i++) {
				dest.writeInt(viewData.keyAt(i));
				ViewData data = viewData.valueAt(i);
				data.writeToParcel(dest, flags);
			}
		}
	}

	/**
	 * Reads the layout written by writeToParcel in the same order. A secondary count of 0 restores
	 * the map as null, so an empty secondary map comes back absent; getOrCreateViews recreates it
	 * when needed.
	 */
	public ContentData(@NonNull Parcel in) {
		int length = in.readInt();
		SparseArray<ViewData> viewData = new SparseArray<>(length);
		for (int i = 0; i < length; i++) {
			int key = in.readInt();
			viewData.put(key, ViewData.CREATOR.createFromParcel(in));
		}
		this.primaryViews = viewData;

		length = in.readInt();
		if (length == 0) {
			this.secondaryViews = null;
		} else {
			viewData = new SparseArray<>(length);
			for (int i = 0; i < length; i++) {
				int key = in.readInt();
				viewData.put(key, ViewData.CREATOR.createFromParcel(in));
			}
			this.secondaryViews = viewData;
		}
	}
}
