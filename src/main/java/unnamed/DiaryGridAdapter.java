/*
 * Lays a diary cursor out as a grid of ROWS cells per entry, where grid position p belongs to
 * entry p / ROWS and shows cell p % ROWS. Every getItem, getItemId and getView call moves the one
 * shared cursor, so it is left at the entry of the last cell asked for. swapCursor and
 * setCheckable refresh the grid.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;

/**
 * Cells of the diary grid. Every diary entry is one column of {@link #ROWS} cells:
 * time, blood sugar, bolus, correction, basal, carbohydrates and comment.
 */
public class DiaryGridAdapter extends BaseAdapter {

    /** Number of cells per entry. */
    public static final int ROWS = 7;

    @NonNull
    private final Context context;
    @NonNull
    private final ExtUnitFormat format;
    @Nullable
    private Cursor cursor;
    /**
     * Only TextViews created after this is set get the selector background; recycled views keep
     * the one they were made with.
     */
    private boolean checkable = false;

    public DiaryGridAdapter(@NonNull Context context, @Nullable Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.format = new ExtUnitFormat(context);
    }

    /**
     * Replaces the cursor and returns the old one (which is not closed).
     */
    @Nullable
    public Cursor swapCursor(@Nullable Cursor newCursor) {
        // Closing the returned cursor is left to the caller; after the refresh the grid reads only
        // the new one.
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        return old;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    /** @return The grid position of the first cell of the entry at {@code cursorPosition}. */
    public int getPosition(int cursorPosition) {
        // Cursor position 3 gives 21, the time cell of the fourth entry; any negative input gives
        // -1.
        return cursorPosition < 0 ? -1 : cursorPosition * ROWS;
    }

    /** @return The cursor position of the entry the cell at {@code gridPosition} belongs to. */
    public int getCursorPosition(int gridPosition) {
        // Grid position 23 gives 23 / 7 = 3, the fourth entry, and 23 % 7 = 2 picks its bolus
        // cell.
        return gridPosition < 0 ? -1 : gridPosition / ROWS;
    }

    @Override
    public int getCount() {
        Cursor c = cursor;
        // A closed cursor counts as empty, so no cell reads from it.
        return c == null || c.isClosed() ? 0 : c.getCount() * ROWS;
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        Cursor c = cursor;
        // Returns the cursor itself, moved to the entry, so all cells of one entry give the same
        // object, which the next call repositions.
        if (c == null || !c.moveToPosition(getCursorPosition(position))) {
            return null;
        }
        return c;
    }

    @Override
    public long getItemId(int position) {
        Cursor c = cursor;
        if (c == null || !c.moveToPosition(getCursorPosition(position))) {
            return -1;
        }
        // The id comes from column 0 and is shared by all cells of an entry; positions without a
        // row give -1.
        return c.getLong(0);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // Any TextView is reused as it is; only new ones get centering, a single line and, if
        // checkable, the selector background.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setSingleLine(true);
            if (checkable) {
                view.setBackgroundResource(android.R.drawable.list_selector_background);
            }
        }
        Cursor c = cursor;
        // A missing cursor or a missing row leaves the cell blank.
        if (c == null || !c.moveToPosition(getCursorPosition(position))) {
            view.setText(null);
            return view;
        }
        DiaryEntry entry = DiaryEntry.fromCursor2(c);
        view.setText(cellText(entry, position % ROWS));
        return view;
    }

    @Nullable
    private CharSequence cellText(@NonNull DiaryEntry entry, int row) {
        // Null for a missing value leaves the cell empty; carbs count missing parts as 0 and print
        // only if some part is set, and row 6 falls to the default and shows the comment.
        switch (row) {
            case 0:
                return DateUtils.formatDateTime(context, entry.getTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_NO_YEAR);
            case 1:
                return entry.bloodSugar == null ? null : format.formatDataByType(DataType.BLOODSUGAR_DATA, entry.bloodSugar, 0f);
            case 2:
                return entry.bolus == null ? null : format.formatInsulin(entry.bolus);
            case 3:
                return entry.correction == null ? null : format.formatInsulin(entry.correction);
            case 4:
                return entry.basal == null ? null : format.formatInsulin(entry.basal);
            case 5:
                if (entry.carbsHighGi == null && entry.carbsMediumGi == null && entry.carbsLowGi == null) {
                    return null;
                }
                int carbs = (entry.carbsHighGi == null ? 0 : entry.carbsHighGi)
                        + (entry.carbsMediumGi == null ? 0 : entry.carbsMediumGi)
                        + (entry.carbsLowGi == null ? 0 : entry.carbsLowGi);
                return format.formatDataByType(DataType.CARBOHYDRATES_DATA, carbs, 0f);
            default:
                return entry.hasComment() ? entry.getComment() : null;
        }
    }
}
