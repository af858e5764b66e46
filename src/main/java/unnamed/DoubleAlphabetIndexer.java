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

import java.text.Collator;

/**
 * Section indexer over a cursor sorted by the first letters of a column.
 * Allows definition of the first characters both from the top and bottom of the list
 */
public class DoubleAlphabetIndexer extends DataSetObserver implements SectionIndexer {
	/** Cached list positions by section key */
	private final SparseIntArray sectionCache;
	private String[] sections;
	private String prefix;
	private String suffix;
	protected Cursor cursor;
	protected final CharSequence alphabet;
	private final int alphabetLength;
	private int cursorOffset, sectionOffset;
	protected final int sortColumn;
	private final Collator collator;
	/** If the cursor is displayed in ascending alphabetical order or descending order */
	private boolean ascending;

	/**
	 * Constructs a new indexer.
	 * 
	 * <p>If the cursor is a CrossProcessCursor, its cursor window is moved when needed
	 * while reading the rows.
	 * 
	 * @param cursor the cursor to search in
	 * @param sortedColumnIndex the column index which contains the data
	 * @param alphabet string containing the alphabet, with space as the first character.
	 * @param ascending
	 * @param embeddedOffset
	 * @param sectionOffset
	 * @param prefix
	 * @param suffix
	 */
	public DoubleAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet, boolean ascending, int embeddedOffset, int sectionOffset, String prefix, String suffix) {
		this.cursor = cursor;
		this.sortColumn = sortedColumnIndex;
		this.alphabet = alphabet;
		this.alphabetLength = alphabet.length();
		this.ascending = ascending;
		this.cursorOffset = embeddedOffset;
		this.sectionOffset = sectionOffset;
		this.prefix = prefix; this.suffix = suffix;
		buildSections();
		// Keys run from 0 to twice the alphabet length minus one, one key per letter in each half.
		this.sectionCache = new SparseIntArray(alphabetLength * 2);
		if (cursor != null) cursor.registerDataSetObserver(this); // For cache invalidation
		// Get a Collator for the current locale for string comparisons.
		this.collator = Collator.getInstance();
		// PRIMARY strength ignores case and accents, so "a" and "A" fall into the same section.
		this.collator.setStrength(Collator.PRIMARY);
	}
	/**
	 * A sectionOffset of -1 builds a single set of sections. Any other value builds a prefix half
	 * followed by a suffix half.
	 */
	private void buildSections() {
		final int offset = this.sectionOffset;
		final int lalpha = alphabetLength;
		final CharSequence alpha = alphabet;
		final String prefix = this.prefix == null ? "" : this.prefix;
		final String suffix = this.suffix == null ? "" : this.suffix;
		final boolean ascending = this.ascending;
		if(offset == -1) {
			sections = new String[lalpha];
			final StringBuilder sbuf = new StringBuilder(prefix.length() + 1);
			sbuf.append(prefix);
			if(ascending == true) {
				for (int i = 0; i < lalpha; i++) {
					sbuf.append(alpha.charAt(i));
					sections[i] = sbuf.toString();
					sbuf.setLength(sbuf.length() - 1);
				}
			} else { // Descending
				for (int i = 0; i < lalpha; i++) {
					sbuf.append(alpha.charAt(lalpha - i - 1));
					sections[i] = sbuf.toString();
					sbuf.setLength(sbuf.length() - 1);
				}
			}
		} else { // Both prefix and suffix sections are in use
			sections = new String[lalpha + lalpha];
			final StringBuilder sbuf = new StringBuilder(prefix.length() + 1);
			sbuf.append(prefix);
			final StringBuilder sbufSuffix = new StringBuilder(suffix.length() + 1);
			sbufSuffix.append(suffix);
			if(ascending == true) {
				for (int i = 0; i < lalpha; i++) {
					final char letter = alpha.charAt(i);
					sbuf.append(letter);
					sbufSuffix.append(letter);
					sections[i] = sbuf.toString();
					sections[i + lalpha] = sbufSuffix.toString();
					sbuf.setLength(sbuf.length() - 1);
					sbufSuffix.setLength(sbufSuffix.length() - 1);
				}
			} else { // Descending
				for (int i = 0; i < lalpha; i++) {
					final char letter = alpha.charAt(lalpha - i - 1);
					sbuf.append(letter);
					sbufSuffix.append(letter);
					sections[i] = sbuf.toString();
					sections[i + lalpha] = sbufSuffix.toString();
					sbuf.setLength(sbuf.length() - 1);
					sbufSuffix.setLength(sbufSuffix.length() - 1);
				}
			}
		}
	}
	@Override
	public Object[] getSections() {
		return sections;
	}
	/**
	 * Sets a new cursor as the data set and resets the cache of indices.
	 * 
	 * @param cursor the new cursor to use as the data set
	 */
	public void changeCursor(final Cursor cursor, final boolean ascending, final int cursorOffset, final int sectionOffset, final String prefix, final String suffix) {
		// The old cursor must not keep clearing this cache.
		if (this.cursor != null) this.cursor.unregisterDataSetObserver(this);
		this.cursor = cursor;
		this.ascending = ascending;
		this.cursorOffset = cursorOffset;
		this.sectionOffset = sectionOffset;
		this.prefix = prefix;
		this.suffix = suffix;
		buildSections();
		if (cursor != null) cursor.registerDataSetObserver(this);
		// The cache is cleared after the switch, because the cached rows belong to the old cursor.
		sectionCache.clear();
	}
	protected int compareSections(String a, String b) {
		// Only the first character decides the section. An empty value is compared as a space, the
		// alphabet's first character.
		if(a.length() == 0) a = " ";
		else a = a.substring(0, 1);
		return collator.compare(a, b);
	}
	/**
	 * Moves the cursor window of a CrossProcessCursor so that it covers the current position
	 */
	@SuppressLint("NewApi")
	private void fixCursorWindow(Cursor cursor) {
		CrossProcessCursor cpc;
		// Only one wrapper level is removed. getWrappedCursor exists from API level 11.
		if(cursor instanceof CursorWrapper && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			cursor = ((CursorWrapper) cursor).getWrappedCursor();
		}
		if(cursor instanceof CrossProcessCursor) {
			cpc = (CrossProcessCursor) cursor;
			final CursorWindow window = cpc.getWindow();
			if(window != null) {
				final int last = window.getNumRows();
				// With a 100-row window, mid is 20. After moving up, the new start row is position
				// - 80; after moving down, it is position - 20. Either way there is room to
				// continue in the same direction.
				final int mid = last / 5;
				if(cpc.getPosition() > 0 && window.getStartPosition() >= cpc.getPosition()) {
					Log.d("DoubleAlphabetIndexer", "Fixing up cursor window after upward scroll - new start row " + (cpc.getPosition() - (last - mid)));
					cpc.onMove(0, Math.max(0, cpc.getPosition() - (last - mid)));
				}
				if(window.getNumRows() + window.getStartPosition() <= cpc.getPosition()) { // Reached the end of the cursor window
					Log.d("DoubleAlphabetIndexer", "Fixing up cursor window after downward scroll - new start row " + (cpc.getPosition() - mid));
					window.clear();
					cpc.onMove(0, cpc.getPosition() - mid);
				}
			}
		}
	}
	@Override
	public int getPositionForSection(int sectionIndex) {
		int r = 0;
		final SparseIntArray sectionCache = this.sectionCache;
		final Cursor cur = cursor;
		final CharSequence alpha = alphabet;
		// Section 0 and negative indices always map to row 0 without touching the cursor.
		if (cur == null || sectionIndex <= 0) return r;
		fixCursorWindow(cur);
		int cursorStart = cursorOffset;
		final int sectionBase = sectionOffset;
		final int lalpha = alphabetLength;
		int letterOriginIndex, position, cursorEnd, searchForward, comp;
		final boolean ascending = this.ascending;
		if(sectionBase <= 0) {
			// Indices past the end are clamped to the last section.
			if(sectionIndex >= lalpha) sectionIndex = lalpha - 1;
			letterOriginIndex = ascending == true ? sectionIndex : lalpha - sectionIndex - 1;
			cursorEnd = cur.getCount() - cursorStart;
			searchForward = 0;
		} else { // Both prefix & suffix in use
			if(sectionIndex >= lalpha + lalpha) r = lalpha + lalpha - 1;
			else r = sectionIndex;
			if(r < lalpha) {
				// The first half searches rows cursorOffset to sectionOffset, and the second half
				// searches from sectionOffset to the end. cursorEnd holds a length, not an end
				// row.
				cursorEnd = sectionBase - cursorStart;
				searchForward = 0;
				letterOriginIndex = ascending == true ? r : lalpha - r - 1;
			} else { // Search only the second part of the cursor
				letterOriginIndex = ascending == true ? r - lalpha : lalpha + lalpha - r - 1;
				cursorEnd = cur.getCount() - sectionBase;
				cursorStart = sectionBase;
				searchForward = lalpha;
			}
		}
		position = cur.getPosition(); // Remember the original position
		int end = cursorStart + cursorEnd;
		final String letter = Character.toString(alpha.charAt(letterOriginIndex)); // Get a String for the current section letter
		// Letters in the second half are offset by the alphabet length, so both halves keep
		// separate cache entries.
		final int cacheKey = letterOriginIndex + searchForward;
		int cacheValue = sectionCache.get(cacheKey, Integer.MIN_VALUE);
		// A non-negative entry is the answer. A negative entry is read as a negated upper bound
		// for the search.
		if (Integer.MIN_VALUE != cacheValue) {
			if (cacheValue >= 0) return cacheValue;
			end = -cacheValue;
		}
		// Use the cached position of the adjacent section as the lower bound
		if(letterOriginIndex > 0) {
			// The neighbour is the previous section in display order: index - 1 when ascending,
			// index + 1 when descending. Its position becomes the lower bound.
			cacheValue = sectionCache.get((ascending == true ? -1 : 1) + (letterOriginIndex + searchForward), Integer.MIN_VALUE);
			if (cacheValue != Integer.MIN_VALUE) {
				cursorStart = Math.abs(cacheValue);
			}
		}
		// Binary search for the first row of the section, cursorStart is the lower bound
		int start = (end + cursorStart) / 2;
		final int c = sortColumn;
		if(ascending == true) {
			while (start < end) {
				cur.moveToPosition(start);
				final String indexWord = cur.getString(c);
				if (indexWord == null) {
					if(start == 0) break;
					start--;
				} else {
					comp = compareSections(indexWord, letter);
					if (comp < 0) { // Row comes before the section letter
						if(++start >= end) { start = end; break; }
					} else if (comp > 0) { // Row comes after the section letter
						end = start;
						start = cursorStart;
					} else {
						if(cursorStart == start) break; // First row of the section found
						end = start;
						start = cursorStart;
					}
					final int next = (start + end) / 2;
					cursorStart = start;
					start = next;
				}
			}
		} else { // Descending
			while (start < end) {
				cur.moveToPosition(start);
				final String indexWord = cur.getString(c);
				if (indexWord == null) {
					if(start == 0) break;
					start--;
				} else {
					comp = compareSections(indexWord, letter);
					if (comp > 0) {
						if(++start >= end) { start = end; break; }
					} else if(comp < 0) {
						end = start;
						start = cursorStart;
					} else {
						if(cursorStart == start) break;
						end = start;
						start = cursorStart;
					}
					final int next = (start + end) / 2;
					cursorStart = start;
					start = next;
				}
			}
		}
		// The result is stored even when no row has the letter, so the next lookup returns at
		// once.
		sectionCache.put(cacheKey, start);
		// The caller's position is restored so that reading rows for the list is not disturbed.
		cur.moveToPosition(position);
		return start;
	}
	@Override
	public int getSectionForPosition(final int position) {
		int r = 0;
		// Rows before cursorOffset belong to section 0.
		if(position < cursorOffset) return r;
		final Cursor cur = cursor;
		final CharSequence alpha = alphabet;
		if(cur == null) return r;
		fixCursorWindow(cur);
		final int sectionBase = sectionOffset;
		final int originalPosition = cur.getPosition(); // Remember the original position
		// Positions past the last row use the last row.
		if(cur.moveToPosition(Math.min(position, cur.getCount() - 1))) {
			final String sortValue = cur.getString(sortColumn);
			final String v = sortValue == null ? "" : sortValue;
			cur.moveToPosition(originalPosition);
			int comp;
			final int lalpha = alphabetLength;
			final int endOfBaseSection;
			if(sectionBase > 0) { // Both prefix and suffix in use
				// Rows at or after sectionOffset map into the suffix half, starting at index
				// lalpha.
				endOfBaseSection = position < sectionBase ? 0 : lalpha;
			} else endOfBaseSection = 0;
			final boolean ascending = this.ascending;
			// Sections were built in reverse when descending, so letter i maps to lalpha - 1 - i.
			for (int i = 0; i < lalpha; i++) {
				comp = compareSections(v, Character.toString(alpha.charAt(i)));
				if (comp == 0) {
					return ascending ? endOfBaseSection + i : endOfBaseSection + lalpha - 1 - i;
				}
			}
			// A value that matches no letter falls into the section of the alphabet's first
			// character.
			return ascending ? endOfBaseSection + 0 : endOfBaseSection + lalpha - 1;
		} else Log.w("DoubleAlphabetIndexer", "getSectionForPosition( " + position + " ) Failed to move the cursor to the wanted position");
		return 0;
	}
	@Override
	public void onChanged() {
		super.onChanged();
		// Cached positions depend on the rows, so any change to the data drops them.
		sectionCache.clear();
	}
	@Override
	public void onInvalidated() {
		super.onInvalidated();
		sectionCache.clear();
	}
}
