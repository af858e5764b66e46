package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.format.DateUtils;

import com.bralatia.diabetescoach.DiaryProvider.Diary;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.dynamiclayout.Card;
import com.bralatia.diabetescoach.dynamiclayout.CardResults;
import com.bralatia.diabetescoach.dynamiclayout.ContentData;
import com.bralatia.diabetescoach.free.R;

import it.unimi.dsi.fastutil.longs.Long2IntAVLTreeMap;
import it.unimi.dsi.fastutil.longs.Long2ReferenceAVLTreeMap;

import java.util.EnumSet;
import java.util.List;

/**
 * Loads the contents of the home screen cards in the background: the last measurement with the
 * prognosis for now, the last diary entry and the insulin fill levels.
 */
public class HomeCardsTask extends CardLoadTask {
    final HomeScreenFragment homeFragment;

    public HomeCardsTask(HomeScreenFragment fragment) {
        super(fragment);
        this.homeFragment = fragment;
    }

    @NonNull
    @Override
    protected CardResults doInBackground(CardLoadRequest... requests) {
        CardLoadRequest request = requests[0];
        Context context = request.context;
        CardResults results = new CardResults(request.results);
        long now = System.currentTimeMillis();
        ExtUnitFormat format = new ExtUnitFormat(context, EnumSet.of(FormatFlag.HTML_TAGS));

        // last measurement and the prognosis for now
        ContentData content = results.getOrCreateContent(CardType2.MEASUREMENT_PROGNOSIS);
        if (content != null) {
            Cursor cursor = context.getContentResolver().query(Diary.CONTENT_URI, Diary.bloodsugarColumns,
                    "bloodsugar NOT NULL", null, "time DESC LIMIT 1");
            long lastTime = -1;
            int lastBloodsugar = -1;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    lastTime = cursor.getLong(1);
                    lastBloodsugar = cursor.getInt(2);
                }
                cursor.close();
            }
            if (lastTime < 0) {
                content.addText(0, R.id.card_content_summary, context.getString(R.string.no_measurements));
            } else {
                content.addText(0, R.id.card_content_value, Html.fromHtml(format.formatIntDefault(lastBloodsugar)));
                StringBuilder text = new StringBuilder(128).append(
                        context.getString(R.string.last_measurement,
                                DateUtils.getRelativeTimeSpanString(lastTime, now, DateUtils.MINUTE_IN_MILLIS)));
                if (Math.abs(now - lastTime) < DateUtils.DAY_IN_MILLIS) {
                    DataProvider provider = new DataProvider(context);
                    Long2IntAVLTreeMap bloodsugarMap = new Long2IntAVLTreeMap();
                    Long2ReferenceAVLTreeMap<List<ActivityImpact>> impactMap =
                            ActivityImpact.loadImpacts(context, now, now, -1L, bloodsugarMap, provider);
                    Reading reading = InsulinCurveCalculator.calculateStatusFromMaps(now, bloodsugarMap, impactMap, provider);
                    text.append("<br />").append(context.getString(R.string.widget_prognosis_now)).append(": ")
                            .append(format.formatIntDefault(Math.round(reading.getClampedLevel())));
                }
                content.addText(0, R.id.card_content_value_subtitle, Html.fromHtml(text.toString()));
            }
            results.markUpdatedFully(CardType2.MEASUREMENT_PROGNOSIS);
            publishProgress(new CardResults(results));
        }

        if (isCancelled())
            return results;

        // time of the last diary entry
        content = results.getOrCreateContent(CardType2.LAST_DIARY_ENTRY);
        if (content != null) {
            Cursor cursor = context.getContentResolver().query(Diary.CONTENT_URI, Diary.idTimeColumns,
                    null, null, "time DESC LIMIT 1");
            long lastTime = -1;
            if (cursor != null) {
                if (cursor.moveToFirst())
                    lastTime = cursor.getLong(1);
                cursor.close();
            }
            content.addText(0, R.id.card_content_summary, lastTime < 0
                    ? context.getString(R.string.no_measurements)
                    : context.getString(R.string.last_diary_entry) + ": "
                            + DateUtils.getRelativeTimeSpanString(lastTime, now, DateUtils.MINUTE_IN_MILLIS));
            results.markUpdatedFully(CardType2.LAST_DIARY_ENTRY);
            publishProgress(new CardResults(results));
        }

        if (isCancelled())
            return results;

        // insulin left in the pens and the pump
        Card.updateAllFromResults(context, results, Card.insulinTypes);
        return results;
    }

    @Override
    protected void onPostExecute(CardResults results) {
        onLoadFinished(results);
    }
}
