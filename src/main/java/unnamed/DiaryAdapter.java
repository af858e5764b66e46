/*
 * Binds diary rows to two-line list items: bindView builds a DiaryEntry from the current cursor
 * row, shows its weekday, date and time on the first line and the HTML from describeEntry on the
 * second. getView records the ListView's header count so that toCursorPosition can map list
 * positions to cursor positions; until the first getView that count is 0. describeEntry is static
 * and also serves callers outside the list, in one-line or one-value-per-line form, and
 * drawableToBitmap is a standalone helper.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

/**
 * Rows of the diary list: date and time of an entry and a short description of its values.
 */
public class DiaryAdapter extends CursorAdapter {

    @NonNull
    private final ExtUnitFormat format;

    /** Number of header rows (ads) the list shows above the entries. */
    private int headerCount = 0;

    /**
     * Flags 0 registers no content observer, so changed diary data reaches the list only through a
     * new cursor.
     */
    public DiaryAdapter(@NonNull Context context, @Nullable Cursor cursor) {
        super(context, cursor, 0);
        format = new ExtUnitFormat(context);
    }

    /**
     * Converts a position of the list (which counts its header rows) into a position of the cursor.
     *
     * @return The cursor position or -1 if the list position shows no entry.
     */
    public int toCursorPosition(int listPosition) {
        // With one header, list position 1 gives cursor 0, while position 0 (the header) and
        // positions past the entries give -1.
        int position = listPosition - headerCount;
        return position >= 0 && position < getCount() ? position : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Headers are counted on every getView, so the count follows headers added or removed
        // later.
        if (parent instanceof ListView) {
            headerCount = ((ListView) parent).getHeaderViewsCount();
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The platform's two-line layout supplies the text1 and text2 views that bindView fills.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView dateText = (TextView) view.findViewById(android.R.id.text1);
        TextView contentText = (TextView) view.findViewById(android.R.id.text2);
        // CursorAdapter has moved the cursor to this row before bindView, so fromCursor2 reads
        // this row.
        DiaryEntry entry = DiaryEntry.fromCursor2(cursor);
        dateText.setText(DateUtils.formatDateTime(context, entry.getTimeMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
        // The short form joins the values with commas, and fromHtml renders the italic comment.
        contentText.setText(Html.fromHtml(describeEntry(format, cursor, true)));
    }

    /**
     * Describes the values of the diary entry at the current position of the cursor.
     *
     * @param format    Format for the values
     * @param cursor    Cursor positioned on a diary row ({@code Diary.allColumns})
     * @param shortForm {@code true} to put all values on one line, {@code false} for one line per value
     * @return HTML text
     */
    @NonNull
    public static String describeEntry(@NonNull ExtUnitFormat format, @NonNull Cursor cursor, boolean shortForm) {
        Context context = format.getContext();
        DiaryEntry entry = DiaryEntry.fromCursor2(cursor);
        String separator = shortForm ? ", " : "<br />";
        StringBuilder b = new StringBuilder(128);
        if (entry.bloodSugar != null) {
            append(b, separator, context.getString(R.string.bloodsugar), format.formatDataByType(DataType.BLOODSUGAR_DATA, entry.bloodSugar, 0f));
        }
        if (entry.ketones != null) {
            append(b, separator, context.getString(R.string.ketones), format.formatDataByType(DataType.KETONES_DATA, entry.ketones, 0f));
        }
        // Missing carb parts count as 0, so high 20, medium null and low 15 give 35. The line
        // shows only if some part is set, so explicit zeros print 0 while all-null prints nothing.
        int carbs = (entry.carbsHighGi == null ? 0 : entry.carbsHighGi)
                + (entry.carbsMediumGi == null ? 0 : entry.carbsMediumGi)
                + (entry.carbsLowGi == null ? 0 : entry.carbsLowGi);
        if (entry.carbsHighGi != null || entry.carbsMediumGi != null || entry.carbsLowGi != null) {
            append(b, separator, context.getString(R.string.carbohydrates), format.formatDataByType(DataType.CARBOHYDRATES_DATA, carbs, 0f));
        }
        if (entry.bolus != null) {
            append(b, separator, context.getString(R.string.bolus), format.formatInsulin(entry.bolus));
        }
        if (entry.correction != null) {
            append(b, separator, context.getString(R.string.correction), format.formatInsulin(entry.correction));
        }
        if (entry.basal != null) {
            append(b, separator, context.getString(R.string.basis), format.formatInsulin(entry.basal));
        }
        // Pump bolus and correction add into one value; for example, 2.5 with a null correction
        // stays 2.5.
        if (entry.pumpBolus != null || entry.pumpCorrection != null) {
            float pump = (entry.pumpBolus == null ? 0f : entry.pumpBolus) + (entry.pumpCorrection == null ? 0f : entry.pumpCorrection);
            append(b, separator, context.getString(R.string.insulin_pump), format.formatInsulin(pump));
        }
        if (entry.hasWeight()) {
            append(b, separator, context.getString(R.string.weight), format.formatDataByType(DataType.WEIGHT_DATA, entry.getWeight(), 0f));
        }
        if (entry.hasBloodPressure()) {
            append(b, separator, context.getString(R.string.blood_pressure),
                    format.formatBloodPressure(entry.getBloodPressureSys(), entry.getBloodPressureDia()));
        }
        if (entry.hasPulse()) {
            append(b, separator, context.getString(R.string.pulse), format.formatFrequency(entry.getPulse()));
        }
        // The comment goes last and has no label; htmlEncode escapes the user's text so that
        // characters like < or & show as typed instead of being read as markup.
        if (entry.hasComment()) {
            if (b.length() > 0) {
                b.append(separator);
            }
            b.append("<i>").append(TextUtils.htmlEncode(entry.getComment())).append("</i>");
        }
        return b.toString();
    }

    /**
     * The separator goes only between items, so the text never starts with one.
     */
    private static void append(@NonNull StringBuilder b, @NonNull String separator, @NonNull String label, @NonNull String value) {
        if (b.length() > 0) {
            b.append(separator);
        }
        b.append(label).append(": ").append(value);
    }

    /**
     * Draws a drawable into a new bitmap scaled by {@code factor}.
     */
    @NonNull
    public static Bitmap drawableToBitmap(@NonNull Drawable drawable, float factor) {
        // Sizes are rounded and kept at least 1 because createBitmap rejects zero or negative
        // sizes, as with drawables that report -1 for no intrinsic size; a 24x24 drawable at
        // factor 1.5 gives 36x36.
        int width = Math.max(1, Math.round(drawable.getIntrinsicWidth() * factor));
        int height = Math.max(1, Math.round(drawable.getIntrinsicHeight() * factor));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the bitmap size stretches the drawable to fill it.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
