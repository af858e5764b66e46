/*
 * Fills the supply-stock cards in a background task. It reads the diary statistics row once, works
 * out from it how many days each supply lasts, and writes a value, a status subtitle and an alert
 * level into the card results. This covers strips, lancets, needles and four kinds of insulin
 * cartridge. Without a statistics row the results come back unchanged.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.DiaryProvider.Diary.Statistics;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

public class CardLoadTask2 extends CardLoadTask
{
	final StockScreenFragment fragment5;

	public CardLoadTask2(StockScreenFragment fragment5)
	{
		super(fragment5);
		this.fragment5 = fragment5;
	}

	@NonNull
	@Override
	protected CardResults doInBackground(@NonNull CardLoadRequest... params)
	{
		return loadCards(params);
	}

	@NonNull
	protected CardResults loadCards(@NonNull CardLoadRequest... requests)
	{
		// Only the first request is read, and it must be a CardLoadParams or the cast throws. It
		// supplies the context, the results object to fill and the unit.
		CardLoadParams params = (CardLoadParams)requests[0];
		Context context = params.context;
		CardResults results = params.results;
		SupplyStock stock = new SupplyStock(context);
		FillDrawable fillDrawable = new FillDrawable(context);
		ExtUnitFormat bigValueFormat = new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS));
		PiecesUnit unit = params.unit;

		Cursor cursor = context.getContentResolver().query(Statistics.contentUri, Statistics.fullProjection, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			Statistics statistics = new Statistics(context, cursor, DayPart.ALL_DAY);
			// The cursor is closed as soon as Statistics has been built from it; the card fills
			// below use only the Statistics object.
			cursor.close();

			int fontSizeBox = 3;
			fillCard(CardType2.STOCK_TEST_STRIPES, stock.stripStock, stock.stripDays(statistics), stock.getPackageSizeStrips(), unit, fillDrawable, bigValueFormat, fontSizeBox, results);
			fillCard(CardType2.STOCK_LANCETS, stock.lancetStock, stock.lancetDays(statistics), stock.getPackageSizeLancets(), unit, fillDrawable, bigValueFormat, fontSizeBox, results);
			fillCard(CardType2.STOCK_NEEDLES, stock.penNeedleStock, stock.penNeedleDays(statistics), stock.getPackageSizePenNeedles(), unit, fillDrawable, bigValueFormat, fontSizeBox, results);
			// The second argument to cartridgeDays is 3 when the setting for correction and bolus
			// sharing a pen is on, otherwise 0. The other cartridge cards pass a fixed 1, 2 and 5,
			// and all four share one package size.
			fillCardDefault(CardType2.STOCK_BOLUS_INSULIN, stock.bolusCartridgeStock, stock.cartridgeDays(statistics, Settings.getInstance(context).isCorrectionAndBolusSharePen() ? 3 : 0), stock.getPackageSizeCartridges(), unit, fillDrawable, bigValueFormat, fontSizeBox, results);
			fillCardDefault(CardType2.STOCK_CORRECTION_INSULIN, stock.correctionCartridgeStock, stock.cartridgeDays(statistics, 1), stock.getPackageSizeCartridges(), unit, fillDrawable, bigValueFormat, fontSizeBox, results);
			fillCardDefault(CardType2.STOCK_BASIS_INSULIN, stock.basisCartridgeStock, stock.cartridgeDays(statistics, 2), stock.getPackageSizeCartridges(), unit, fillDrawable, bigValueFormat, fontSizeBox, results);
			fillCardDefault(CardType2.STOCK_PUMP_INSULIN, stock.pumpCartridgeStock, stock.cartridgeDays(statistics, 5), stock.getPackageSizeCartridges(), unit, fillDrawable, bigValueFormat, fontSizeBox, results);
			// Runs once, after all seven cards have been written into results.
			Card.updateAllFromResults(context, results, Card.insulinTypes);
		}
		else {
			// A cursor that is not null but has no rows still has to be closed here.
			if (cursor != null) { cursor.close(); }
		}
		return results;
	}

	/**
	 * Writes one card: stock against package size and days left as the main value, the formatted
	 * days as the subtitle, and alert level 1 only when stock is exactly zero. If
	 * getOrCreateContent returns null, the card is left untouched and is not marked as updated.
	 */
	private void fillCard(@NonNull CardType2 cardType, int stockSize, int stockDays, int packageSize, PiecesUnit unit, FillDrawable bar, ExtUnitFormat fmtLarge, int fontSizeBox, @NonNull CardResults results)
	{
		ContentData content = results.getOrCreateContent(cardType);
		if (content != null) {
			content.addPiecesValue(0, R.id.card_content_value, stockSize, packageSize, stockDays, unit, fmtLarge, bar, fontSizeBox);
			content.addText(0, R.id.card_content_value_subtitle, fragment5.formatStockStatus(stockDays));
			content.setAlertLevel(stockSize == 0 ? 1 : 0);
			results.markUpdatedFully(cardType);
		}
	}

	/**
	 * Same steps as fillCard except that the value is added with addPiecesUnitValue; used for the
	 * insulin cartridge cards.
	 */
	private void fillCardDefault(@NonNull CardType2 cardType, int stockSize, int stockDays, int packageSize, PiecesUnit unit, FillDrawable bar, ExtUnitFormat fmtLarge, int fontSizeBox, CardResults results)
	{
		ContentData content = results.getOrCreateContent(cardType);
		if (content != null) {
			content.addPiecesUnitValue(0, R.id.card_content_value, stockSize, packageSize, stockDays, unit, fmtLarge, bar, fontSizeBox);
			content.addText(0, R.id.card_content_value_subtitle, fragment5.formatStockStatus(stockDays));
			content.setAlertLevel(stockSize == 0 ? 1 : 0);
			results.markUpdatedFully(cardType);
		}
	}


}
