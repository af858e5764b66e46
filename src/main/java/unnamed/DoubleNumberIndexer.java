/*
 * Maps list positions to numeric section labels and back, for a cursor whose rows are sorted by
 * one float column, so a fast-scroll index can show values such as 0, 0.5, 1. The constructor and
 * changeCursor store the settings and build the labels. They then register the object as the
 * cursor's observer, so onChanged and onInvalidated can drop the cache of found rows.
 * getPositionForSection runs a cached binary search over the scaled column values, while
 * getSectionForPosition reads one row and scans the labels linearly. When layout is positive, the
 * rows split at that index into two blocks, each with its own label set.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.text.NumberFormat;

public class DoubleNumberIndexer extends DataSetObserver implements SectionIndexer {

    /**
     * Labels returned by getSections: sectionCount entries when layout is -1, otherwise twice
     * that, the first half for rows before layout and the second half for the rest.
     */
    private String[] sections;

    protected Cursor cursor;
    protected final int valueColumn;
    /**
     * Multiplier applied to each column value before it is compared with a label value.
     */
    protected float scale;
    /**
     * Distance between label values; a positive step means ascending labels and search, zero or
     * negative means descending.
     */
    protected float step;
    protected int sectionCount;
    /**
     * Row index where the second block starts; zero or negative means one block in the lookups,
     * while only -1 gives a single label set in buildSections.
     */
    private int layout;
    /**
     * First row of the single or first block; positions before it map to section 0.
     */
    private int offset;
    private String prefix;
    private String suffix;

    /**
     * Search result per section key (section index, plus sectionCount for the second block),
     * cleared whenever the cursor or its data changes.
     */
    private final SparseIntArray positionCache;

    public DoubleNumberIndexer(Cursor cursor, int valueColumn, float scale,
            float step, int sectionCount, int offset, int layout, String prefix, String suffix) {
        this.cursor = cursor;
        this.valueColumn = valueColumn;
        this.scale = scale;
        this.step = step;
        this.sectionCount = sectionCount;
        this.offset = offset;
        this.layout = layout;
        this.prefix = prefix;
        this.suffix = suffix;

        // Builds the labels from the fields assigned above, so those assignments must come first.
        buildSections();

        positionCache = new SparseIntArray(20);
        if (cursor != null) {
            // Registering lets onChanged and onInvalidated clear positionCache when the cursor's
            // rows change.
            cursor.registerDataSetObserver(this);
        }
    }

    /**
     * Labels start at 0 for a positive step, or at -sectionCount * step otherwise, so descending
     * labels count down toward zero. Example: step -0.5 with sectionCount 4 gives 2, 1.5, 1, 0.5;
     * step 0.5 gives 0, 0.5, 1, 1.5.
     */
    private void buildSections() {
        String[] tmpSections;

        boolean isSame = (layout == -1);
        float tmpStep = step;
        String tmpPrefix = prefix == null ? "" : prefix;
        String tmpSuffix = suffix == null ? "" : suffix;
        int tmpSectionCount = sectionCount;

        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        // Fraction digits follow the step: 0.05 gives 2, 0.5 gives 1, 5 gives 0; any negative step
        // is below 0.1 and so gets 2.
        numberFormat.setMaximumFractionDigits(tmpStep < .1f ? 2 : tmpStep < 1 ? 1 : 0);

        float curOffset;
        int n;

        if (isSame) {
            tmpSections = new String[tmpSectionCount];
            curOffset = tmpStep > 0 ? 0 : -tmpSectionCount * tmpStep;

            for (n = 0; n < tmpSectionCount; n++, curOffset += tmpStep) {
                tmpSections[n] = tmpPrefix + numberFormat.format(curOffset);
            }
        } else {
            // Two-block labels: each number appears once after prefix and once after suffix, the
            // suffix string being placed before the number.
            tmpSections = new String[tmpSectionCount * 2];
            curOffset = tmpStep > 0 ? 0 : -tmpSectionCount * tmpStep;
            String number;

            for (n = 0; n < tmpSectionCount; n++, curOffset += tmpStep) {
                number = numberFormat.format(curOffset);
                tmpSections[n] = tmpPrefix + number;
                tmpSections[n + tmpSectionCount] = tmpSuffix + number;
            }
        }

        // The array is swapped in only after every label is filled.
        sections = tmpSections;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    public void changeCursor(Cursor cursor, float scale, float step, int sectionCount,
            int offset, int layout, String prefix, String suffix) {
        // Unregister from the old cursor first so its later notifications no longer reach this
        // object.
        if (this.cursor != null) this.cursor.unregisterDataSetObserver(this);
        this.cursor = cursor;
        this.scale = scale;
        this.step = step;
        this.sectionCount = sectionCount;
        this.offset = offset;
        this.layout = layout;
        this.prefix = prefix;
        this.suffix = suffix;
        buildSections();
        if (cursor != null) cursor.registerDataSetObserver(this);
        // Cached rows belong to the old cursor and settings, so they are dropped.
        positionCache.clear();
    }

    // Moves the window of a cross-process cursor so that it covers the current position again
    @SuppressLint("NewApi")
    private void fixCursorWindow(Cursor internalCursor) {
        // getWrappedCursor exists only from Honeycomb on, so on older releases a wrapper is
        // checked as is and returns early.
        if (internalCursor instanceof CursorWrapper && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            internalCursor = ((CursorWrapper) internalCursor).getWrappedCursor();
        }
        if (!(internalCursor instanceof CrossProcessCursor)) {
            return;
        }

        CrossProcessCursor cursorWindow = (CrossProcessCursor) internalCursor;
        CursorWindow window = cursorWindow.getWindow();

        if (window == null) {
            return;
        }

        int rows = window.getNumRows();
        // A fifth of the window's rows, kept as margin around the current position.
        int buf = rows / 5;

        // Position at or before the window start: target a row rows - buf above it, clamped at 0,
        // so the position lands near the window's end. Example: 100 rows at position 500 gives
        // 420.
        if (cursorWindow.getPosition() > 0 && window.getStartPosition() >= cursorWindow.getPosition()) {
            Log.d("DoubleNumberIndexer", "Fixing up cursor window after upward scroll - new start row "
                    + (cursorWindow.getPosition() - (rows - buf)));
            cursorWindow.onMove(0, Math.max(0, cursorWindow.getPosition() - (rows - buf)));
        }

        // Position past the window's last row: clear it and target buf rows above the position,
        // e.g. 100 rows at position 500 gives 480.
        if (window.getNumRows() + window.getStartPosition() <= cursorWindow.getPosition()) {
            Log.d("DoubleNumberIndexer", "Fixing up cursor window after downward scroll - new start row "
                    + (cursorWindow.getPosition() - buf));
            window.clear();
            cursorWindow.onMove(0, cursorWindow.getPosition() - buf);
        }
    }

    /**
     * Searches the section's block for a row whose scaled value lies within half a step of the
     * section's label value, narrowing toward earlier matches, and assumes the block is sorted in
     * the step's direction. With no match the result is where the target would sit, which can be
     * the block's end when every value is smaller (ascending) or larger (descending).
     */
    @Override
    public int getPositionForSection(int section) {
        SparseIntArray positionCache = this.positionCache;

        Cursor cursor = this.cursor;
        if (cursor == null) {
            return 0;
        }
        // Section 0 always maps to row 0, even when offset is larger.
        if (section <= 0) {
            return 0;
        }

        int lastPosition;

        // Realigns a cross-process window around the cursor's current position before the search
        // moves it.
        fixCursorWindow(cursor);

        int offset = this.offset;
        int layout = this.layout;
        int sectionCount = this.sectionCount;

        int start;
        int stop;
        int adjust;
        // One block covers rows offset to getCount(); with two blocks, sections below sectionCount
        // search offset to layout, and higher ones search layout to getCount() after shifting the
        // index back by sectionCount.
        if (layout <= 0) {
            if (section >= sectionCount) section = sectionCount - 1;
            start = offset;
            stop = cursor.getCount() - start;
            adjust = 0;
        } else {
            if (section >= sectionCount * 2) section = sectionCount * 2 - 1;
            if (section < sectionCount) {
                start = offset;
                stop = layout - start;
                adjust = 0;
            } else {
                section -= sectionCount;
                start = layout;
                stop = cursor.getCount() - start;
                adjust = sectionCount;
            }
        }

        // Remembered so the cursor returns to this row after the search.
        int lastPos = cursor.getPosition();
        int end = start + stop;
        // stop becomes the block's exclusive end and stays fixed while end shrinks during the
        // search.
        stop = end;

        // Same value as the section's label: step 0.5, section 3 gives 1.5; step -0.5 with 4
        // sections, section 1 gives -0.5 + 2 = 1.5.
        float targetOffset = section * step + (step > 0 ? 0 : -sectionCount * step);
        // Second-block keys follow the first block's sectionCount keys so both share one cache.
        int cacheKey = section + adjust;

        // Check if the binary search range can be narrowed by previous lookups
        if ((lastPosition = positionCache.get(cacheKey, Integer.MIN_VALUE)) != Integer.MIN_VALUE) {
            // A non-negative entry is a finished result; a negative one is read as the negated
            // upper bound of the search.
            if (lastPosition >= 0) {
                return lastPosition;
            }
            end = -lastPosition;
        }
        // The previous section's row is a lower bound, since the rows are sorted.
        if (section > 0) {
            if ((lastPosition = positionCache.get(adjust + section - 1, Integer.MIN_VALUE)) != Integer.MIN_VALUE) {
                start = Math.abs(lastPosition);
            }
        }
        int pos = (start + end) / 2;
        int col = valueColumn;
        float absStep = Math.abs(step);
        float minDistanceAtStep = absStep / 2;

        // Trace with values 0, 0, 0.5, 0.5, 1, 1.5, step 0.5, target 1: pos 3 reads 0.5, so start
        // becomes 4 and pos 5; 1.5 is too large, so end becomes 5 and pos 4; 1 matches with start
        // == pos, giving 4.
        if (step > 0) { // ascending
            while(pos < end) {
                cursor.moveToPosition(pos);
                float value = scale * cursor.getFloat(col);
                // Negative scaled values are stepped over backwards one row at a time until row 0
                // or a non-negative value.
                if (value < 0) {
                    if (pos == 0) {
                        break;
                    } else {
                        pos--;
                    }
                } else {
                    if (Math.abs(value - targetOffset) <= minDistanceAtStep) {
                        // A match keeps narrowing toward earlier rows unless it is already the
                        // lowest candidate.
                        if (start == pos) {
                            break;
                        }
                    } else if (value < targetOffset) {
                        // Value below target: search the upper half; running past the block yields
                        // stop, one beyond its last row.
                        pos++;
                        if (pos >= stop) {
                            pos = stop;
                            break;
                        }
                        start = pos;
                        pos = end;
                    }
                    // Reached after a match or a too-large value: keep the lower half ending at
                    // pos.
                    int mid = (start + pos) / 2;
                    end = pos;
                    pos = mid;
                }
            }
        } else { // descending
            while(pos < end) {
                cursor.moveToPosition(pos);
                float value = scale * cursor.getFloat(col);
                if (value < 0) {
                    if (pos == 0) {
                        break;
                    } else {
                        pos--;
                    }
                } else {
                    if (Math.abs(value - targetOffset) <= minDistanceAtStep) {
                        if (start == pos) {
                            break;
                        }
                    } else if (value > targetOffset) {
                        pos++;
                        if (pos >= stop) {
                            pos = stop;
                            break;
                        }
                        start = pos;
                        pos = end;
                    }
                    int mid = (start + pos) / 2;
                    end = pos;
                    pos = mid;
                }
            }
        }

        // Cached even when nothing matched, so repeat calls and the next section's lower bound
        // reuse it.
        positionCache.put(cacheKey, pos);
        cursor.moveToPosition(lastPos);

        return pos;
    }

    /**
     * Reads the row's scaled value and returns the first label of its block within half a step.
     * With none, it returns the block's first section for a positive step and its last otherwise.
     * Example: step 1 with 5 sections maps value 2.4 to 2 and value 7 to 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (position < offset) {
            return 0;
        }
        Cursor cursor = this.cursor;
        if (cursor == null) {
            return 0;
        }
        fixCursorWindow(cursor);
        int layout = this.layout;
        int oldPos = cursor.getPosition();
        cursor.moveToPosition(position);
        float targetOffset = scale * cursor.getFloat(valueColumn);

        // Moving back leaves the cursor where the caller had it.
        cursor.moveToPosition(oldPos);

        int stop;
        int sectionCount = this.sectionCount;
        float minDistanceAtStep;

        if (layout <= 0) {
            stop = 0;
        } else {
            // Rows from layout on use the second label set, whose indices start at sectionCount.
            stop = position < layout ? 0 : sectionCount;
        }

        float step = this.step;
        float absStep = Math.abs(step);
        minDistanceAtStep = absStep / 2;
        float curOffset = step > 0 ? 0 : -sectionCount * step;

        for (int n = 0; n < sectionCount; n++, curOffset += step) {
            if (Math.abs(targetOffset - curOffset) <= minDistanceAtStep) {
                return stop + n;
            }
        }

        return step > 0 ? stop : stop + sectionCount - 1;
    }

    /**
     * New data can move rows, so every cached position is dropped.
     */
    @Override
    public void onChanged() {
        super.onChanged();
        positionCache.clear();
    }

    /**
     * Invalidated data leaves no rows the cached positions can refer to.
     */
    @Override
    public void onInvalidated() {
        super.onInvalidated();
        positionCache.clear();
    }
}
