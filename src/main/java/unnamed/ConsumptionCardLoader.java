/*
 * Fills the insulin and test-supply consumption cards in the background from one statistics row
 * selected by the fragment's query filter. loadCards turns the row into a Statistics object,
 * records its first and last time on the results, and adds text to each card only when
 * getOrCreateContent returns content. onLoadFinished runs the base handling, then copies that time
 * range onto the fragment. An empty result sets both times to -1, while a null cursor leaves them
 * unchanged. Insulin amounts below one cartridge are shown in insulin units, larger ones in
 * cartridges.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.Html;

import com.bralatia.base.units.PiecesUnit;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.fragments.ConsumptionFragment;
import com.bralatia.diabetescoach.free.R;

import java.util.EnumSet;

public class ConsumptionCardLoader extends CardLoadTask {
    /**
     * Kept as the concrete fragment type to write firstTime and lastTime and to look up the unit
     * suffix.
     */
    final ConsumptionFragment consumptionFragment;

    public ConsumptionCardLoader(ConsumptionFragment consumptionFragment) {
        super(consumptionFragment);
        this.consumptionFragment = consumptionFragment;
    }

    @NonNull
    @Override
    protected CardResults doInBackground(CardLoadRequest... requests) {
        return loadCards(requests);
    }

    @Override
    protected void onPostExecute(CardResults result) {
        onLoadFinished(result);
    }

    @Override
    protected void onLoadFinished(CardResults result) {
        super.onLoadFinished(result);
        // The cast relies on the request carrying the fragment's ConsumptionCardResults, which
        // loadCards also assumes.
        ConsumptionFragment.ConsumptionCardResults cResults = (ConsumptionFragment.ConsumptionCardResults) result;
        consumptionFragment.firstTime = cResults.firstTime;
        consumptionFragment.lastTime = cResults.lastTime;
    }

    @NonNull
    protected CardResults loadCards(CardLoadRequest... requests) {
        // Only the first request is used, and it must be ConsumptionCardParams.
        ConsumptionCardParams params = (ConsumptionCardParams) requests[0];
        Context context = params.context;
        ConsumptionFragment.ConsumptionCardResults results = (ConsumptionFragment.ConsumptionCardResults) params.results;
        QueryFilter query = params.query;
        int index = params.index;
        PiecesUnit unit = params.unit;

        SupplyStock stats = new SupplyStock(context);
        ExtUnitFormat format = new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS));
        // Statistics are aggregated by the provider; the selection and its arguments come straight
        // from the fragment's filter.
        Cursor cursor = context.getContentResolver().query(DiaryProvider.Diary.Statistics.contentUri, DiaryProvider.Diary.Statistics.fullProjection, query.selection, query.selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Resources res = context.getResources();
                // The statistics cover the whole day; the cursor is closed right after they are
                // built.
                DiaryProvider.Diary.Statistics statistics = new DiaryProvider.Diary.Statistics(context, cursor, DayPart.ALL_DAY);
                cursor.close();
                results.firstTime = statistics.firstTime;
                results.lastTime = statistics.lastTime;

                // Content is filled and marked updated only when the results hand back content for
                // this card type.
                ContentData insulinContent = results.getOrCreateContent(CardType2.CONSUMPTION_INSULIN);
                if (insulinContent != null) {
                    insulinContent.addText(0, R.id.card_content_summary, buildDetailText(context, statistics, stats, format, unit, index));
                    results.markUpdatedFully(CardType2.CONSUMPTION_INSULIN);
                }

                ContentData testContent = results.getOrCreateContent(CardType2.CONSUMPTION_BLOODSUGAR_TESTS);
                if (testContent != null) {
                    testContent.addText(0, R.id.card_content_summary, buildSummaryText(res, statistics, stats, format, unit, index));
                    results.markUpdatedFully(CardType2.CONSUMPTION_BLOODSUGAR_TESTS);
                }
            } else {
                cursor.close();
                // -1 marks that no entries matched the filter.
                results.firstTime = -1;
                results.lastTime = -1;
            }
        }
        return results;
    }

    /**
     * Strips are counted from the scaled reading count, lancets from the per-user reading count;
     * both lines are joined with an HTML break and rendered through Html.fromHtml.
     */
    private CharSequence buildSummaryText(Resources res, DiaryProvider.Diary.Statistics statistics, SupplyStock stats, ExtUnitFormat format, PiecesUnit unit, int index) {
        return Html.fromHtml(res.getString(R.string.test_stripes_short) + ": " +
                format.formatPiecesUnitWithSuffix(statistics.getScaledReadingCount(index), stats.getPackageSizeStrips(), unit, ConsumptionFragment.getUnitSuffix(consumptionFragment)) +
                "<br />" + res.getString(R.string.lancets) + ": " +
                format.formatPiecesUnitWithSuffix(statistics.getReadingCountPerUser(stats, index), stats.getPackageSizeLancets(), unit, ConsumptionFragment.getUnitSuffix(consumptionFragment)));
    }

    private CharSequence buildDetailText(@NonNull Context context, DiaryProvider.Diary.Statistics statistics, SupplyStock stats, ExtUnitFormat format, PiecesUnit unit, int index) {
        Resources res = context.getResources();
        Settings settings = Settings.getInstance(context);
        float bolus = statistics.getScaledBolus(index);
        float correction = statistics.getScaledCorrection(index);
        float basis = statistics.getScaledBasalAmount(index);
        float pumpBolus = statistics.getScaledPumpInsulin(index);
        float pumpCorrection = statistics.getScaledPumpCorrection(index);
        float pumpBasal = statistics.getScaledBasalAmount(index);
        // A line is shown when there is stock, usage in the period, or a configured insulin type
        // (a non-negative setting).
        boolean displayBolus = stats.bolusCartridgeStock > 0 || bolus > 0f || settings.getBolusInsulinType() >= 0;
        // && binds tighter than ||, so the settings part needs correction insulin enabled and a
        // type set.
        boolean displayCorrection = stats.correctionCartridgeStock > 0 || correction > 0f || settings.isUseCorrectionInsulin() && settings.getCorrectionInsulinType() >= 0;
        boolean displayBasis = stats.basisCartridgeStock > 0 || basis > 0f || settings.getBasisInsulinType() >= 0;
        boolean usePump = settings.isUseInsulinPump();
        boolean displayPump = stats.pumpCartridgeStock > 0 || (usePump && settings.getPumpInsulinType() >= 0);
        // Each pump line shows when the pump is configured or stocked, or when that pump amount is
        // positive.
        boolean displayPumpBolus = displayPump || pumpBolus > 0f;
        boolean displayPumpCorrection = displayPump || pumpCorrection > 0f;
        boolean displayPumpBasis = displayPump || pumpBasal > 0f;
        StringBuilder detailBuffer = new StringBuilder(512);
        if (displayBolus) {
            detailBuffer.append(res.getString(R.string.bolus)).append(": ");
            appendAmount(context, detailBuffer, format, unit, stats.getBolusCartridgeSize(), stats.getPackageSizeCartridges(), bolus);
            detailBuffer.append("<br />");
        }
        if (displayCorrection) {
            detailBuffer.append(res.getString(R.string.correction)).append(": ");
            appendAmount(context, detailBuffer, format, unit, stats.getCorrectionCartridgeSize(), stats.getPackageSizeCartridges(), correction);
            detailBuffer.append("<br />");
        }
        if (displayBasis) {
            detailBuffer.append(res.getString(R.string.basis)).append(": ");
            appendAmount(context, detailBuffer, format, unit, stats.getBasisCartridgeSize(), stats.getPackageSizeCartridges(), basis);
            detailBuffer.append("<br />");
        }
        if (displayPumpBolus) {
            detailBuffer.append(res.getString(R.string.insulin_pump) + " (" + res.getString(R.string.bolus) + "): ");
            appendAmount(context, detailBuffer, format, unit, stats.getPumpCartridgeSize(), stats.getPackageSizeCartridges(), pumpBolus);
            detailBuffer.append("<br />");
        }
        if (displayPumpCorrection) {
            detailBuffer.append(res.getString(R.string.insulin_pump) + " (" + res.getString(R.string.correction) + "): ");
            appendAmount(context, detailBuffer, format, unit, stats.getPumpCartridgeSize(), stats.getPackageSizeCartridges(), pumpCorrection);
            detailBuffer.append("<br />");
        }
        if (displayPumpBasis) { //Add pump values
            detailBuffer.append(res.getString(R.string.insulin_pump) + " (" + res.getString(R.string.basis) + "): ");
            appendAmount(context, detailBuffer, format, unit, stats.getPumpCartridgeSize(), stats.getPackageSizeCartridges(), pumpBasal);
            detailBuffer.append("<br />");
        }
        //Totals
        detailBuffer.append("<b>").append(res.getString(R.string.statistics_total_insulin)).append("</b>: ");
        // The total converts with the bolus cartridge size and adds injected and pump insulin.
        appendAmount(context, detailBuffer, format, unit, stats.getBolusCartridgeSize(), stats.getPackageSizeCartridges(), statistics.getScaledInjectionTotal(index) + statistics.getScaledPumpTotal(index));
        detailBuffer.append("<br /><br />").append(res.getString(R.string.statistics_basis_bolus_ratio)).append(": ");
        // With a pump the basal is related to pump insulin, otherwise to bolus insulin.
        float ratio = usePump ? statistics.getBasalToPumpRatio() : statistics.getBasalToBolusRatio();
        // NaN, for example when there is no insulin to divide by, is shown as not available.
        if (Float.isNaN(ratio))
            detailBuffer.append(res.getString(R.string.not_available));
        else
            detailBuffer.append(String.format("%1$.1f", ratio));
        //Injection details
        if (!usePump)
            detailBuffer.append("<br />").append(res.getString(R.string.statistics_injections)).append(": ").append(String.format("%1$.1f", statistics.getScaledInsulinEntries(index))).append("<br />").append(res.getString(R.string.needles)).append(": ").append(format.formatPiecesUnit(statistics.getInsulinEntryCountPerUser(stats, index), stats.getPackageSizePenNeedles(), unit));
        return Html.fromHtml(detailBuffer.toString());
    }

    private void appendAmount(@NonNull Context context, @NonNull StringBuilder dstBuffer, @NonNull ExtUnitFormat format, @NonNull PiecesUnit unit, int cartridgeSize, int packageSize, float amount) {
        // E.g. cartridge size 300: 150 is written as insulin units with the optional suffix, 450
        // as 1.5 cartridges in the cartridge form of the unit.
        if (amount < cartridgeSize) {
            String insulinUnit = context.getString(R.string.unit_internationalUnit);
            dstBuffer.append(format.formatWithUnit(amount, ConsumptionFragment.getUnitSuffix(consumptionFragment) != null ? insulinUnit + ConsumptionFragment.getUnitSuffix(consumptionFragment) : insulinUnit, 1));
        } else
            dstBuffer.append(format.formatCartridgesUnitWithSuffix(amount / cartridgeSize, packageSize, unit.toCartridgesUnit(), ConsumptionFragment.getUnitSuffix(consumptionFragment)));
    }
}
