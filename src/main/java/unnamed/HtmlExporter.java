/*
 * Writes the rows of a diary cursor to a single HTML page. The page is either a plain static table
 * or, for the HTML_JS format, an interactive table run by jQuery DataTables with a pop-up dialog
 * that lists the foods of a meal. export first turns a bit mask into the list of shown columns,
 * keeping titles, column types and CSS positions in step. It then writes the head and stylesheet
 * and streams one table row per cursor entry. For each cell it asks formatColumn for the visible
 * text and, in JS mode, columnSortValue and formatColumnFiltered for the data-order and
 * data-filter attributes. The column type numbers 0 to 18 are shared by those three formatters and
 * by the mask checks in export, so all four must change together.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseIntArray;

import com.bralatia.base.food.FoodAmount;
import com.bralatia.base.food.FoodData;
import com.bralatia.base.food.Meal;
import com.bralatia.base.units.WeightUnit;
import com.bralatia.diabetescoach.BasisRate;
import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.diabetes.Action;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/** Exporter for custom HTML files with embedded interactive table
  */
public final class HtmlExporter {
  /**
   * Log tag used by the three column formatters when they get a column type they have no case for.
   */
  private static final String TAG = "HtmlExporter";
  /**
   * Cursor column read as a long from the first and last rows only, to build the date range in the
   * page title. The row loop reads entries through DiaryEntry instead.
   */
  private static final int COLUMN_IDX_TIME = 1;

  // css class names used in the generated table
  private static final String COLUMN_CSS_CLASS_DATE = "a_c";
  /**
   * Gets a style rule in the JS stylesheet with a 60px minimum width, so short time strings do not
   * squeeze the column.
   */
  private static final String COLUMN_CSS_CLASS_TIME = "t_c";
  /**
   * Right-aligned, non-wrapping cells for numbers. It is used for every measurement column and for
   * the grams cell of the food sub-table, and is combined with a color class for the insulin and
   * carbohydrate columns.
   */
  private static final String COLUMN_CSS_CLASS_DATA = "d_c";
  /**
   * Centered text cells with a 100px minimum width, used for the time column, the free-text
   * columns and the carbohydrate and name cells of the food sub-table.
   */
  private static final String COLUMN_CSS_CLASS_DESC = "x_c";
  /**
   * This class and the next three only set a text color, filled in from theme attributes in
   * export.
   */
  private static final String COLUMN_CSS_CLASS_INSULIN_FAST = "b_i";
  private static final String COLUMN_CSS_CLASS_INSULIN_CORRECTION = "c_i";
  private static final String COLUMN_CSS_CLASS_INSULIN_SLOW = "s_i";
  private static final String COLUMN_CSS_CLASS_CARBOHYDRATES = "r_i";

  /**
   * Writes the full page for every row of mCursor and closes the cursor; the Writer is left open.
   * Each set bit of mColumns adds one optional column in a fixed order, from blood sugar (1) to
   * comments (131072). Progress is reported to mProgress on a scale of 0 to 10000. The returned
   * EatCount carries the cursor's row count, which also counts rows that DiaryEntry could not
   * read.
   */
  @NonNull
  public static EatCount export( @NonNull Context mContext, @NonNull Cursor mCursor, int mColumns, @NonNull Writer mOut, @NonNull FileFormat mFileFormat,
                                 @NonNull ExportFragment mProgress ) throws IOException {
    // Only HTML_JS produces the DataTables page; every other format value falls to the static
    // table branches.
    final boolean mJS = (mFileFormat == FileFormat.HTML_JS);

    // Defaults for an empty cursor: both ends of the title range are then the current time.
    long mTimeStart = System.currentTimeMillis();
    long mTimeEnd = mTimeStart;
    // moveToFirst and moveToLast return false on an empty cursor, so the defaults above stay in
    // place.
    if (mCursor.moveToFirst()) {
      mTimeStart = mCursor.getLong(COLUMN_IDX_TIME);
    }
    if (mCursor.moveToLast()) {
      mTimeEnd = mCursor.getLong(COLUMN_IDX_TIME);
    }
    // Rewinds to before the first row so the moveToNext loop below starts at row 0. Without it the
    // cursor would still sit on the last row and the loop would write nothing.
    mCursor.moveToPosition(-1);
    // Used for the progress step and as the returned count.
    final int mRecordCount = mCursor.getCount();

    final Resources mRes = mContext.getResources();
    // Three parallel records of the shown columns: the header titles, the column type at each
    // position, and, for types 0 to 17, the 1-based nth-child index of that type's cell. The
    // capacity of 14 is only a starting size; the lists grow when more columns are selected.
    List<String> mColumnTitles = new ArrayList<>(14);
    List<Integer> mColumnContents = new ArrayList<>(14);
    SparseIntArray mColumnHeadersMap = new SparseIntArray(14);
    // DataTables column definitions kept as JSON text. Target 0 is the hidden millisecond cell at
    // the start of each row. Targets 1 and 2 are date and time, and both sort by target 0's data,
    // so they order by timestamp rather than by formatted text.
    String mColumnDefs = "      {\"targets\": 0, \"visible\": false},\n" +
                         "      {\"targets\": 1, \"sClass\":\"a_c\", \"orderData\": [0]},\n" +
                         "      {\"targets\": 2, \"sClass\":\"x_c\", \"orderData\": [0]},\n";

    // Date and time are always shown at positions 0 and 1, which is nth-child 2 and 3 because of
    // the hidden first cell.
    mColumnTitles.add(mRes.getString(R.string.html_column_title_date));
    mColumnTitles.add(mRes.getString(R.string.html_column_title_time));
    mColumnContents.add(0);
    mColumnContents.add(1);
    mColumnHeadersMap.put(0, 2);
    mColumnHeadersMap.put(1, 3);
    // Counts the shown columns. After each increment below it equals the DataTables target of the
    // column just added, and mColumnIdx + 1 is its nth-child index. Example: with blood sugar and
    // bolus on, blood sugar is target 3 and nth-child 4, and bolus is target 4 and nth-child 5. At
    // the end it is the number of cells the row loop writes after the hidden one.
    int mColumnIdx = 2;
    if ( (mColumns & 1) == 1 ) {
      mColumnTitles.add(mRes.getString(R.string.bloodsugar));
      mColumnContents.add(2);
      mColumnIdx++;
      // Blood sugar is always the first optional column, so its nth-child index is 4, which is the
      // same value mColumnIdx + 1 would give here.
      mColumnHeadersMap.put(2, 4);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c\"},\n";
    }
    if ( (mColumns & 4) == 4 ) {
      mColumnTitles.add(mRes.getString(R.string.ketones));
      mColumnContents.add(3);
      mColumnIdx++;
      mColumnHeadersMap.put(3, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c\"},\n";
    }
    if ( (mColumns & 8) == 8 ) {
      mColumnTitles.add(mRes.getString(R.string.bolus));
      mColumnContents.add(4);
      mColumnIdx++;
      mColumnHeadersMap.put(4, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c b_i\"},\n";
    }
    if ( (mColumns & 16) == 16 ) {
      mColumnTitles.add(mRes.getString(R.string.correction));
      mColumnContents.add(5);
      mColumnIdx++;
      mColumnHeadersMap.put(5, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c c_i\"},\n";
    }
    if ( (mColumns & 32) == 32 ) {
      mColumnTitles.add(mRes.getString(R.string.basis));
      mColumnContents.add(6);
      mColumnIdx++;
      mColumnHeadersMap.put(6, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c s_i\"},\n";
    }
    if ( (mColumns & 64) == 64 ) {
      // The pump columns reuse the bolus and correction labels inside the title, and the bolus and
      // correction color classes.
      mColumnTitles.add(mRes.getString(R.string.insulin_pump) + " (" + mRes.getString(R.string.bolus) + ")");
      mColumnContents.add(7);
      mColumnIdx++;
      mColumnHeadersMap.put(7, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c b_i\"},\n";
    }
    if ( (mColumns & 128) == 128 ) {
      mColumnTitles.add(mRes.getString(R.string.insulin_pump) + " (" + mRes.getString(R.string.correction) + ")");
      mColumnContents.add(8);
      mColumnIdx++;
      mColumnHeadersMap.put(8, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c c_i\"},\n";
    }
    if ( (mColumns & 256) == 256 ) {
      mColumnTitles.add(mRes.getString(R.string.carbohydrates));
      mColumnContents.add(9);
      mColumnIdx++;
      mColumnHeadersMap.put(9, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c r_i\"},\n";
    }
    // Sports, symptoms, temporary basal, basal rate change and actions get no data-order, because
    // columnSortValue returns null for them. DataTables therefore sorts these columns by their
    // cell text.
    if ( (mColumns & 512) == 512 ) {
      mColumnTitles.add(mRes.getString(R.string.sports));
      mColumnContents.add(10);
      mColumnIdx++;
      mColumnHeadersMap.put(10, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"x_c\"},\n";
    }
    if ( (mColumns & 1024) == 1024 ) {
      mColumnTitles.add(mRes.getString(R.string.symptoms));
      mColumnContents.add(11);
      mColumnIdx++;
      mColumnHeadersMap.put(11, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"x_c\"},\n";
    }
    if ( (mColumns & 2048) == 2048 ) {
      mColumnTitles.add(mRes.getString(R.string.weight));
      mColumnContents.add(12);
      mColumnIdx++;
      mColumnHeadersMap.put(12, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c\"},\n";
    }
    if ( (mColumns & 4096) == 4096 ) {
      mColumnTitles.add(mRes.getString(R.string.blood_pressure));
      mColumnContents.add(13);
      mColumnIdx++;
      mColumnHeadersMap.put(13, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c\"},\n";
    }
    if ( (mColumns & 8192) == 8192 ) {
      mColumnTitles.add(mRes.getString(R.string.pulse));
      mColumnContents.add(14);
      mColumnIdx++;
      mColumnHeadersMap.put(14, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"d_c\"},\n";
    }

    if ( (mColumns & 16384) == 16384 ) {
      mColumnTitles.add(mRes.getString(R.string.basis_rate_change_temporary));
      mColumnContents.add(15);
      mColumnIdx++;
      mColumnHeadersMap.put(15, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"x_c\"},\n";
    }
    if ( (mColumns & 32768) == 32768 ) {
      mColumnTitles.add(mRes.getString(R.string.basis_rate_change));
      mColumnContents.add(16);
      mColumnIdx++;
      mColumnHeadersMap.put(16, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"x_c\"},\n";
    }
    if ( (mColumns & 65536) == 65536 ) {
      mColumnTitles.add(mRes.getString(R.string.actions));
      mColumnContents.add(17);
      mColumnIdx++;
      mColumnHeadersMap.put(17, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"x_c\"},\n";
    }
    if ( (mColumns & 131072) == 131072 ) {
      mColumnTitles.add(mRes.getString(R.string.comments));
      mColumnContents.add(18);
      mColumnIdx++;
      mColumnHeadersMap.put(18, mColumnIdx + 1);
      mColumnDefs += "      {\"targets\": " + mColumnIdx + ", \"sClass\":\"x_c\"},\n";
    }

    // Reads four theme colors from the context; Color.BLACK is used when an attribute is not set.
    // recycle must come after all four reads, since the TypedArray is not usable afterwards.
    TypedArray mColors = mContext.obtainStyledAttributes( new int[] { R.attr.colorInsulinFast, R.attr.colorInsulinCorrection, R.attr.colorInsulinSlow, R.attr.colorCarbohydratesText } );
    String mColorBolus = toColorHex(mColors.getColor(0, Color.BLACK));
    String mColorCorrection = toColorHex(mColors.getColor(1, Color.BLACK));
    String mColorBasis = toColorHex(mColors.getColor(2, Color.BLACK));
    String mColorCarbohydrates = toColorHex(mColors.getColor(3, Color.BLACK));
    mColors.recycle();

    // Short locale formats. Date and time are split for the visible cells and combined into one
    // string for data-filter.
    DateFormat mDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    DateFormat mDateFormat     = DateFormat.getDateInstance(DateFormat.SHORT);
    DateFormat mTimeFormat     = DateFormat.getTimeInstance(DateFormat.SHORT);
    // The DataProvider feeds both unit formatters and supplies the carbohydrate unit used by the
    // sort values and the food dialog header.
    DataProvider mCache = new DataProvider(mContext);
    // The HTML formatter produces cell markup; the plain formatter produces text for the
    // data-filter attributes and the cache for data-order values.
    final ExtUnitFormat mHtmlFormat = ExtUnitFormat.htmlFromCache(mCache);
    final ExtUnitFormat mUnAutoFormat  = ExtUnitFormat.fromCache(mCache);

    // Used for the per-gram ratios in the meal summary; in the default locale, 0.25 is shown as
    // 25%.
    NumberFormat mPercentFormat = NumberFormat.getPercentInstance();

    // The head is built in memory and written with one call; the rows after it are written one at
    // a time.
    StringBuilder mBase = new StringBuilder(3072);
    String mTitle = mRes.getString(R.string.html_title, DateUtils.formatDateRange(mContext, mTimeEnd, mTimeStart, 0));
    mBase.append("<!DOCTYPE html>\n") // support HTML 5
         .append("<html><head>\n")
         .append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n")
         .append("<meta name=\"viewport\" content=\"width=device-width\" />\n")
         .append("<title>").append(mTitle).append("</title>\n");
    // In JS mode the page loads jQuery, jQuery UI and DataTables from public CDNs, so it becomes
    // interactive only when those URLs can be reached.
    if (mJS) {
      mBase.append("<link rel=\"stylesheet\" href=\"https://ajax.googleapis.com/ajax/libs/jqueryui/1.10.4/themes/smoothness/jquery-ui.css\" ></link><script type=\"text/javascript\" src=\"https://ajax.googleapis.com/ajax/libs/jquery/1.11.0/jquery.min.js\"></script>\n")
           .append("<script src=\"https://ajax.googleapis.com/ajax/libs/jqueryui/1.10.4/jquery-ui.min.js\"></script>\n")
           .append("<script type=\"text/javascript\" charset=\"utf-8\" src=\"https://cdn.datatables.net/1.10.0/js/jquery.dataTables.min.js\"></script>\n")
           .append("<link rel=\"stylesheet\" href=\"https://cdn.datatables.net/1.10.0/css/jquery.dataTables.css\"></link>\n");
    }
    mBase.append("<style type=\"text/css\">\n");
    mBase.append(".title_cell { text-align: center;  padding: 4px;   font-weight: bold; }\n");
    // In JS mode, styling is attached through the sClass entries in mColumnDefs. The static table
    // has no classes, so its rules address cells by nth-child position, taken from
    // mColumnHeadersMap.
    if (mJS) {
      mBase.append('.').append(COLUMN_CSS_CLASS_DATE)
           .append(" { text-align: center; padding: 4px; border-top: 1px solid #a0a0a0; white-space: nowrap; }\n")
           .append('.').append(COLUMN_CSS_CLASS_TIME)
           .append(" { text-align: center; padding: 4px; border-top: 1px solid #a0a0a0; white-space: nowrap; min-width: 60px; }\n")
           .append('.').append(COLUMN_CSS_CLASS_DATA)
           .append(" { text-align: right; padding: 4px; white-space: nowrap; border-top: 1px solid #a0a0a0; }\n")
           .append('.').append(COLUMN_CSS_CLASS_DESC)
           .append(" { text-align: center; padding: 4px; border-top: 1px solid #a0a0a0; min-width: 100px; }\n")
           .append('.').append(COLUMN_CSS_CLASS_INSULIN_FAST).append(" { color: ").append(mColorBolus).append("; }\n")
           .append('.').append(COLUMN_CSS_CLASS_INSULIN_CORRECTION).append(" { color: ").append(mColorCorrection).append("; }\n")
           .append('.').append(COLUMN_CSS_CLASS_INSULIN_SLOW).append(" { color: ").append(mColorBasis).append("; }\n")
           .append('.').append(COLUMN_CSS_CLASS_CARBOHYDRATES).append(" { color: ").append(mColorCarbohydrates).append("; }\n")
           .append('.').append(COLUMN_CSS_CLASS_CARBOHYDRATES).append(" a:link { color: ").append(mColorCarbohydrates).append("; }\n");
    }
    else {
      // nth-child(2) and nth-child(3) are the date and time cells, since nth-child(1) is the
      // hidden timestamp cell.
      mBase.append("#main_table tr td:nth-child(2) { white-space: nowrap; }");
      mBase.append("#main_table tr td:nth-child(3) { white-space: nowrap; }");
      // get returns -1 for a type whose column is not shown, so no rule is written for it.
      if ( mColumnHeadersMap.get(2, -1) >= 0 )
        mBase.append("#main_table tr td:nth-child(").append(mColumnHeadersMap.get(2, -1)).append(") { text-align: right; white-space: nowrap; }");
      if ( mColumnHeadersMap.get(3, -1) >= 0 )
        mBase.append("#main_table tr td:nth-child(").append(mColumnHeadersMap.get(3, -1)).append(") { text-align: right; white-space: nowrap; }");
      if ( mColumnHeadersMap.get(4, -1) >= 0 )
        mBase.append("#main_table tr td:nth-child(").append(mColumnHeadersMap.get(4, -1)).append(") { color: ").append(mColorBolus).append("; text-align: right; white-space: nowrap; }");
      if ( mColumnHeadersMap.get(5, -1) >= 0 )
        mBase.append("#main_table tr td:nth-child(").append(mColumnHeadersMap.get(5, -1)).append(") { color: ").append(mColorCorrection).append("; text-align: right; white-space: nowrap; }");
      if ( mColumnHeadersMap.get(6, -1) >= 0 )
        mBase.append("#main_table tr td:nth-child(").append(mColumnHeadersMap.get(6, -1)).append(") { color: ").append(mColorBasis).append("; text-align: right; white-space: nowrap; }");
      if ( mColumnHeadersMap.get(7, -1) >= 0 )
        mBase.append("#main_table tr td:nth-child(").append(mColumnHeadersMap.get(7, -1)).append(") { color: ").append(mColorBolus).append("; text-align: right; white-space: nowrap; }");
      if ( mColumnHeadersMap.get(8, -1) >= 0 )
        mBase.append("#main_table tr td:nth-child(").append(mColumnHeadersMap.get(8, -1)).append(") { color: ").append(mColorCorrection).append("; text-align: right; white-space: nowrap; }");
      if ( mColumnHeadersMap.get(9, -1) >= 0 )
        mBase.append("#main_table tr td:nth-child(").append(mColumnHeadersMap.get(9, -1)).append(") { color: ").append(mColorCarbohydrates).append("; text-align: right; white-space: nowrap; }");
    }
    mBase.append("table {\n" +
                 "    color: #666;\n" +
                 "    font-size: 12px;\n" +
                 "    border: #ccc 1px solid;\n" +
                 "    border-radius: 4px;\n" +
                 "    border-collapse: collapse;\n" +
                 "    border-spacing: 0;\n" +
                 "}\n" +
                 "table table {\n" +
                 "    font-size: 16px;\n" +
                 "}\n" +
                 "table.dataTable table.dataTable thead th, table.dataTable table.dataTable thead td {\n" +
                 "    padding: 5px 18px;" +
                 "}\n" +
                 "table th {\n" +
                 "    color:#666;\n" +
                 "    padding:10px 10px 10px 10px;\n" +
                 "    border-bottom:0;\n" +
                 "    border-top:1px solid #d0d0d0;\n" +
                 "    border-left: 1px solid #d0d0d0;\n" +
                 "    background: #ededed;\n" +
                 "    word-wrap: break-word;\n" +
                 "}\n" +
                 "table td {\n" +
                 "    color:#444;\n" +
                 "    padding: 8px 10px;\n" +
                 "    border-bottom:0;\n" +
                 "    border-top:1px solid #e8e8e8;\n" +
                 "    border-left: 1px solid #e8e8e8;\n" +
                 "}\n" +
                 "td.highlight {\n" +
                 "    background-color: #33b5e5 !important;\n" +
                 "}\n" +
                 ".ui-widget-overlay {\n" +
                 "    background: #AAAAAA !important;\n" +
                 "}\n" +
                 ".dataTables_scrollHeadInner {\n" +
                 "    margin: 0 auto;\n" +
                 "}\n" +
                 ".inv { display: none; }\n");
    // Closes the head and opens the main table, whose id is the one both the stylesheet and the
    // script address.
    mBase.append("</style>\n" +
                 "</head>\n\n" +
                 "<body>")
         .append("<table id=\"main_table\" class=\"stripe hover order-column\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");

    // Header row, reused as the table footer in static mode. It starts with a hidden empty cell to
    // match the hidden timestamp cell in every body row.
    StringBuilder mHeader = new StringBuilder(512);
    mHeader.append("<tr><th class=\"inv\"></th>");
    for (String mTitle_Field : mColumnTitles)
      mHeader.append("<th class=\"title_cell\" scope=\"col\">").append(mTitle_Field).append("</th>");
    mHeader.append("</tr>");
    mBase.append("<thead>").append(mHeader.toString()).append("</thead><tbody>");
    // Writes the head, styles, table start and header before any row is formatted.
    mOut.write(mBase.toString());

    // Each written row adds 1/count. With 4 rows, the reported values are 2500, 5000, 7500 and
    // 10000. With no rows the loop never runs, so this quotient is never used.
    float mProgressFactor = 1.0f / (float)mRecordCount;
    float mProgressValue = 0.0f;
    // Date text of the last row that showed its date; later rows with the same date leave their
    // date cell empty.
    String mPreviousDate = null;

    // Food database locations used to resolve the food amounts of an entry into FoodData and a
    // Meal.
    final FoodUris mFoodDatabaseUris = Settings.getInstance2(mContext).getFoodDatabase();
    // One builder reused for every row and cleared at the start of each iteration.
    StringBuilder mEntry = new StringBuilder(1024);
    while (mCursor.moveToNext()) {
      // A row that cannot be turned into an entry writes nothing and does not advance the progress
      // value.
      final DiaryEntry entry = DiaryEntry.fromCursor2(mCursor);
      if (entry == null)
        continue;

      mEntry.setLength(0);
      // The hidden first cell holds the entry time in epoch milliseconds, which is the data
      // DataTables sorts the date and time columns by.
      mEntry.append("\n<tr>").append("<td class=\"inv\">").append(entry.getTimeMillis()).append("</td>\n");

      // Walks the positions in shown order, so each cell lines up with its header title.
      for (int j = 0; j < mColumnIdx; j++) {
        int mColumnType = mColumnContents.get(j);
        String mValue = formatColumn(mContext, entry, mColumnType, mDateFormat, mTimeFormat, mHtmlFormat);
        // A cell shows content only when the formatter returned a value and, for the date column,
        // when that date differs from the last shown one. Example: three entries on one day show
        // the date only in the first row.
        final boolean visible = mValue != null && !(mColumnType == 0 && mValue.equals(mPreviousDate));

        if (mJS) {
          mEntry.append("<td");

          // data-order gives DataTables a raw number to sort by, so a value of 10 sorts after 9
          // instead of before it as text would.
          String mSort = columnSortValue(entry, mColumnType, mUnAutoFormat.getOrCreateCache());
          if ( mColumnType >= 2 && mSort != null ) {  // skip the date and time columns
            mEntry.append(" data-order=\"").append(mSort).append('"');
          }

          // data-filter is the text DataTables searches. It uses plain unit formatting and, for
          // date and time, the full date-time string. A missing value yields "" and still writes
          // the attribute; only a null result, as from the basal columns, leaves the attribute
          // out.
          String mFilteredValue = formatColumnFiltered(mContext, entry, mColumnType, mDateTimeFormat, mUnAutoFormat);
          if ( mFilteredValue != null ) {
            mEntry.append(" data-filter=\"").append(mFilteredValue).append('"');
          }

          mEntry.append('>');
        }
        else {
          mEntry.append("<td>");
        }

        if (visible) {
          // In JS mode, a carbohydrate cell becomes a link when the entry has food amounts. The
          // hidden nested table and message div that follow hold the data the click handler copies
          // into the food dialog.
          if (mJS && mColumnType == 9) {
            final ArrayList<FoodAmount> list = entry.getFoodAmounts(mContext);
            if (list == null || list.isEmpty()) {
              mEntry.append(mValue);
            }
            else {
              mEntry.append("<a href=\"javascript:undefined\">").append(mValue).append("</a>\n")
                    .append("<table style=\"width: 0; display:none;\"><tbody class=\"food_table\">\n");
              for (FoodAmount elm : list) {
                final FoodData fd = elm.getFoodData(mContext, mFoodDatabaseUris);
                // Carbohydrate grams for the amount of this food, computed by its FoodData.
                final float mCarbohydrates = (float)fd.getCarbohydratesFor(elm.getGrams());
                // Each food row has three cells. The amount sorts by grams, the carbohydrate value
                // sorts by the figure in the configured carbohydrate unit, and the food name is
                // HTML-encoded.
                mEntry.append("<tr>")
                      .append("<td class=\"").append(COLUMN_CSS_CLASS_DATA).append("\" data-order=\"").append(elm.getGrams()).append("\">").append(mHtmlFormat.formatAuto(false, elm.getGrams())).append("</td>\n")
                      .append("  <td class=\"").append(COLUMN_CSS_CLASS_DESC).append("\" data-order=\"").append(UnitConversions.gramsToCarbohydrateUnits(mCarbohydrates, mCache.getCarbohydratesUnit(), mCache.getPrimarySettings())).append("\">")
                      .append(mHtmlFormat.formatNutrient(mCarbohydrates)).append("</td>\n")
                      .append("  <td class=\"").append(COLUMN_CSS_CLASS_DESC).append("\">").append(TextUtils.htmlEncode(String.valueOf(fd.getName()))).append("</td>")
                      .append("</tr>");
              }
              // The Meal aggregates the whole list for the summary line under the dialog title.
              final Meal meal = new Meal(mContext, list, mFoodDatabaseUris);
              mEntry.append("</tbody></table><div class=\"message\" style=\"display:none;\">");
              appendMealNutrients(mEntry, mContext, meal, mHtmlFormat, mPercentFormat);
              mEntry.append("</div>");
            }
          }
          else {
            mEntry.append(mValue);
          }

          // mPreviousDate is updated only inside the visible branch. Because the date cell is
          // visible only when the date changes, this records each new day once.
          if (mColumnType == 0) {
            mPreviousDate = mValue;
          }
        }
        // The closing tag is written even for an empty cell, so every row has as many cells as the
        // header.
        mEntry.append("</td>\n");
      }
      mEntry.append("</tr>");
      // Each row is written as soon as it is built, so only one row is held in memory at a time.
      mOut.write(mEntry.toString());

      mProgressValue += mProgressFactor;
      mProgress.updateProgress(Math.round(10000 * mProgressValue));
    }
    // The cursor is closed here and must not be used by the caller afterwards.
    mCursor.close();
    mOut.write("</tbody>\n");
    // The static table repeats the header as a footer; the JS page leaves it out because
    // DataTables draws its own header.
    if (! mJS) {
      mOut.write("<tfoot>" + mHeader.toString() + "</tfoot>");
    }
    mOut.write("</table>\n");

    if (mJS) {
      // Dialog template and a hidden, empty food table. On each click the script clones this
      // table, swaps in the clicked cell's food rows and shows it inside the dialog.
      mOut.write("<div id=\"food_dialog\" title=\"" + mContext.getString(R.string.html_dialog_title_meal) + "\" style=\"display: none\">\n" +
                 "    <p id=\"food_dialog_message\" />\n" +
                 "    <div id=\"food_dialog_table_container\" />\n" +
                 "</div>\n" +
                 "<table id=\"food_dialog_table\" style=\"display:none\"\n" +
                 "       class=\"hover order-column\"\n" +
                 "       border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\n" +
                 "<thead><th>" + mContext.getString(R.string.html_column_title_amount) + "  </th>\n" +
                 "  <th>" + mCache.getCarbohydratesUnit().getLabel(mContext) + "  </th>\n" +
                 "  <th>" + mContext.getString(R.string.html_column_title_food) + "  </th>\n" +
                 "</thead><tbody>\n" +
                 "</tbody></table>");

      // Starts DataTables with mColumnDefs and an initial order on column 2, the time column,
      // which sorts through the hidden milliseconds. Clicking a food link fills and opens the
      // dialog and highlights the row; closing the dialog removes the highlight.
      mOut.write("</body>" +
                 "<script type=\"text/javascript\">\n" +
                 "$(document).ready(function() {\n" +
                 "  var table = $('#main_table').DataTable( {\n" +
                 "    \"scrollX\":        \"500px\",\n" +
                 "    \"scrollY\":        \"500px\",\n" +
                 "    \"scrollCollapse\": true,\n" +
                 "    \"order\":          [[2, 'asc']],\n" +
                 "    \"paging\":         true,\n" +
                 "    \"autoWidth\":      true,\n" +
                 "    \"columnDefs\":     [\n" + mColumnDefs +
                 "    ]\n" +
                 "  } );\n" +
                 "  \n" +
                 "  var nodes = $( table.cells().nodes() );\n" +
                 "  var highlightRow = -1;\n" +
                 "  var foodDialog = $( \"#food_dialog\" ).dialog( { autoOpen: false, modal: true,\n" +
                 "        minWidth: 350,\n" +
                 "        close: function() { if ( highlightRow >= 0 ) {\n" +
                 "          $( table.row(highlightRow).nodes() ).removeClass(\"highlight\");\n" +
                 "        } },\n" +
                 "        buttons: [ { text: \"Ok\", \n" +
                 "                     click: function() { $(this).dialog(\"close\"); } } ]\n" +
                 "  } );\n" +
                 "  nodes.find( \"a\" ).each( function( index, element ) {\n" +
                 "      var $element = $(element);\n" +
                 "      var $cell = $element.parent();\n" +
                 "      var $foodTable = $cell.find(\".food_table\");\n" +
                 "      var $message = $cell.children(\".message\");\n" +
                 "      $element.click( function() {\n" +
                 "          var $foodDialogMessage = $(\"#food_dialog_message\");\n" +
                 "          $foodDialogMessage.html( $message.html() );\n" +
                 "\n" +
                 "          var $foodDialogTableContainer = $(\"#food_dialog_table_container\");\n" +
                 "          var $foodDialogTable = $(\"#food_dialog_table\").clone();\n" +
                 "          var $foodDialogTableBody = $foodDialogTable.children(\"tbody\");\n" +
                 "          $foodDialogTableContainer.empty();\n" +
                 "          $foodDialogTableBody.empty();\n" +
                 "          var $foodTableClone = $foodTable.clone();\n" +
                 "          $foodDialogTableBody.replaceWith( $foodTableClone );\n" +
                 "          $foodDialogTable.appendTo( $foodDialogTableContainer );\n" +
                 "          $foodTableClone.show();\n" +
                 "          $foodDialogTable.show();\n" +
                 "          $foodDialogTable.dataTable( { \"paging\": false, \n" +
                 "    \"searching\": false, \"autoWidth\": true, \"dom\": 'rt', \n" +
                 "    \"order\": [[0, 'desc']] } );\n" +
                 "          foodDialog.dialog(\"open\");\n" +
                 "          var cell = $element.parents(\"td\");\n" +
                 "          var row = table.cell( cell ).index().row;\n" +
                 "          highlightRow = row;\n" +
                 "          $( table.row(row).nodes() ).addClass(\"highlight\");\n" +
                 "      } );\n" +
                 "  } );\n" +
                 "} );\n" +
                 "</script>");
    } // dump JS code
    else {
      // The static page ends without any script.
      mOut.write("</body>");
    }
    mOut.write("</html>");

    // The first value is the cursor's row count, not the number of rows written.
    return new EatCount(mRecordCount, 0, 0);
  }

  /**
   * Appends the meal summary. It starts with the localized message holding the total weight and
   * carbohydrates, then adds a small line of per-gram ratios formatted as percentages, which is
   * always written. The later items are appended only above a threshold: alcohol from 0.01 (1%),
   * and the others above 1e-7 or 1e-4 grams, so near-zero amounts are left out. The summary ends
   * with a period and a closing small tag.
   */
  private static void appendMealNutrients( @NonNull StringBuilder mSB, @NonNull Context mContext, @NonNull Meal mMeal, @NonNull ExtUnitFormat mUnits,
                                           @NonNull NumberFormat format ) {
    mSB.append(mContext.getString(R.string.html_food_list_dialog_message, mUnits.formatWeightAuto(mMeal.getAmount()), mUnits.formatNutrient(mMeal.getCarbohydrates())));
    mSB.append("<br /><small>").append(format.format(mMeal.getCarbohydratesPerGram())).append("&nbsp;").append(mContext.getString(R.string.carbohydrates))
       .append(", ").append(format.format(mMeal.getSugarPerGram())).append("&nbsp;").append(mContext.getString(R.string.sugar))
       .append(", ").append(format.format(mMeal.getStarchPerGram())).append("&nbsp;").append(mContext.getString(R.string.starch))
       .append(", ").append(format.format(mMeal.getDensity())).append("&nbsp;").append(mContext.getString(R.string.fiber))
       .append(", ").append(format.format(mMeal.getFatRatio())).append("&nbsp;").append(mContext.getString(R.string.fat))
       .append(", ").append(format.format(mMeal.getMeasureScore())).append("&nbsp;").append(mContext.getString(R.string.water));

    // The automatic weight unit lets the formatter pick a scale suited to each value.
    final WeightUnit mUnit = WeightUnit.AUTOMATIC;
    final float mAlcohol = mMeal.getAlcoholPerGram();
    if (mAlcohol >= 0.01f)   mSB.append(", ").append(format.format(mAlcohol)).append("&nbsp;").append(mContext.getString(R.string.alcohol));
    final float mVitA = mMeal.getIronGrams();
    if (mVitA > 1e-7f)       mSB.append(", ").append(mUnits.formatNutrientWeight(mVitA, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_a));
    final float mVitA1 = mMeal.getVitaminA1Grams();
    if (mVitA1 > 1e-7f)      mSB.append(", ").append(mUnits.formatNutrientWeight(mVitA1, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_a1));
    final float mVitB1 = mMeal.getVitaminB1Grams();
    if (mVitB1 > 1e-4f)      mSB.append(", ").append(mUnits.formatNutrientWeight(mVitB1, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_b1));
    final float mVitB2 = mMeal.getVitaminB2Grams();
    if (mVitB2 > 1e-4f)      mSB.append(", ").append(mUnits.formatNutrientWeight(mVitB2, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_b2));
    final float mVitB5 = mMeal.getVitaminB5Grams();
    if (mVitB5 > 1e-4f)      mSB.append(", ").append(mUnits.formatNutrientWeight(mVitB5, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_b5));
    final float mVitB6 = mMeal.getVitaminB6Grams();
    if (mVitB6 > 1e-4f)      mSB.append(", ").append(mUnits.formatNutrientWeight(mVitB6, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_b6));
    final float mVitB12 = mMeal.getVitaminB12Grams();
    if (mVitB12 > 1e-7f)     mSB.append(", ").append(mUnits.formatNutrientWeight(mVitB12, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_b12));
    final float mVitC = mMeal.getVitaminCGrams();
    if (mVitC > 1e-4f)       mSB.append(", ").append(mUnits.formatNutrientWeight(mVitC, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_c));
    final float mVitD = mMeal.getVitaminDGrams();
    if (mVitD > 1e-7f)       mSB.append(", ").append(mUnits.formatNutrientWeight(mVitD, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_d));
    final float mVitE = mMeal.getIodineGrams();
    if (mVitE > 1e-4f)       mSB.append(", ").append(mUnits.formatNutrientWeight(mVitE, mUnit)).append("&nbsp;").append(mContext.getString(R.string.vitamin_e));
    mSB.append(".</small>");
  }

  /**
   * Visible cell content for one column type. HTML is allowed in the result. It returns null for a
   * missing value, which leaves the cell empty, and logs and returns null for an unknown type.
   */
  @Nullable
  private static String formatColumn( @NonNull Context mContext, @NonNull DiaryEntry mEntry, int mColumn, @NonNull DateFormat mDateFormat,
                                      @NonNull DateFormat mTimeFormat, @NonNull ExtUnitFormat mHtmlFormat ) {
    switch (mColumn) {
      case 0: return mDateFormat.format(mEntry.getDate());
      case 1: return mTimeFormat.format(mEntry.getDate());
      // Blood sugar is wrapped in a colored span. Settings picks the color resource from the value
      // and the rules from the formatter's cache, and toColorHex turns it into CSS.
      case 2: return mEntry.hasBloodSugar()
          ? "<span style=\"color:" + toColorHex(mContext.getResources().getColor(Settings.getBloodsugarTextColorRes(mHtmlFormat.obtainCache(mContext).getKetoneRules(), mEntry.getBloodSugar())))
          + ";\">" + mHtmlFormat.formatIntDefault(mEntry.getBloodSugar()) + "</span>"
          : null;
      case 3: return mEntry.hasKetones()  ? mHtmlFormat.formatBloodsugarMgdl(mEntry.getKetones()) : null;
      case 4: return mEntry.hasBolus()  ? mHtmlFormat.formatInsulin(mEntry.getBolus()) : null;
      case 5: return mEntry.hasCorrection() ? mHtmlFormat.formatInsulin(mEntry.getCorrection()) : null;
      case 6: return mEntry.hasBasal() ? mHtmlFormat.formatInsulin(mEntry.getBasal()) : null;
      case 7: return mEntry.hasPumpBolus() ? mHtmlFormat.formatInsulin(mEntry.getPumpBolus()) : null;
      case 8: return mEntry.hasPumpCorrection() ? mHtmlFormat.formatInsulin(mEntry.getPumpCorrection()) : null;
      // A carbohydrate value of exactly zero is treated as missing.
      case 9: final float mCarbohydrates = mEntry.getCarbs();
              return (mCarbohydrates != 0.0f ? mHtmlFormat.formatNutrient(mCarbohydrates) : null);
      case 10: return mEntry.hasSports() ? SportType.formatDescription(mContext, mEntry.getSports(), mEntry.getSportsDuration()) : null;
      case 11: return mEntry.getSymptoms() != null ? Symptom.joinLabels(mContext, mEntry.getSymptoms()) : null;
      case 12: return mEntry.hasWeight() ? mHtmlFormat.formatWeightFloat(mEntry.getWeight()) : null;
      case 13: return mEntry.hasBloodPressure() ? mHtmlFormat.formatBloodPressure(mEntry.getBloodPressureSys(), mEntry.getBloodPressureDia()) : null;
      case 14: return mEntry.hasPulse() ? mHtmlFormat.formatFrequency(mEntry.getPulse()) : null;
      case 15: return mEntry.getPumpTempRateDescription(mContext);
      case 16: final BasisRate rate = mEntry.getBasisRate(mContext);
               return rate != null ? rate.getDescription(mContext) : null;
      case 17: return mEntry.getActions() != null ? Action.joinLabels(mContext, mEntry.getActions()) : null;
      // The comment is HTML-encoded so that its characters show as text instead of being read as
      // markup.
      case 18: return mEntry.getComment() != null ? TextUtils.htmlEncode(mEntry.getComment()) : null;
      default: Log.e(TAG, "formatEntryColumn() Unexpected column number: " + mColumn);
    }
    return null;
  }

  /**
   * Builds the data-order value for one column type. Numbers are returned as Java text, and a
   * missing numeric value becomes "0", so such rows sort as zero. Types 0 and 1 return
   * milliseconds, but export does not use them. Text columns return null, so no attribute is
   * written for them.
   */
  @Nullable
  private static String columnSortValue( @NonNull DiaryEntry mEntry, int mColumn, @NonNull DataProvider mCache) {
    String mReturn = null;
    switch (mColumn) {
      case 0: mReturn = Long.toString(mEntry.getTimeMillis());
              break;
      case 1: mReturn = Long.toString(mEntry.getTimeMillis());
              break;
      case 2: mReturn = (mEntry.hasBloodSugar()  ? Integer.toString(mEntry.getBloodSugar()) : "0");
              break;
      case 3: mReturn = (mEntry.hasKetones()  ? Float.toString(mEntry.getKetones()) : "0");
              break;
      case 4: mReturn = (mEntry.hasBolus()  ? Float.toString(mEntry.getBolus()) : "0");
              break;
      case 5: mReturn = (mEntry.hasCorrection() ? Float.toString(mEntry.getCorrection()) : "0");
              break;
      case 6: mReturn = (mEntry.hasBasal() ? Float.toString(mEntry.getBasal()) : "0");
              break;
      case 7: mReturn = (mEntry.hasPumpBolus() ? Float.toString(mEntry.getPumpBolus()) : "0");
              break;
      case 8: mReturn = (mEntry.hasPumpCorrection() ? Float.toString(mEntry.getPumpCorrection()) : "0");
              break;
      // Converts the grams into the configured carbohydrate unit, the same conversion the food
      // sub-table uses for its sort values.
      case 9: final float mCarbs = (float)UnitConversions.gramsToCarbohydrateUnits(mEntry.getCarbs(), mCache.getCarbohydratesUnit(), mCache.getPrimarySettings());
              mReturn = (mCarbs != 0.0f ? Float.toString(mCarbs) : "0");
              break;
      case 10: // sports
      case 11: // symptoms
      case 15: // temp. basis
      case 16: // basis rate change
      case 17: // actions
               break; // null
      case 12: mReturn = (mEntry.hasWeight() ? Float.toString(mEntry.getWeight()) : "0");
               break;
      // Blood pressure sorts by the systolic value only.
      case 13: mReturn = (mEntry.hasBloodPressure() ? Integer.toString(mEntry.getBloodPressureSys()) : "0");
               break;
      case 14: mReturn = (mEntry.hasPulse() ? Integer.toString(mEntry.getPulse()) : "0");
               break;
      case 18: mReturn = (mEntry.getComment() == null ? "" : TextUtils.htmlEncode(mEntry.getComment()));
               break;
      default: Log.e(TAG, "formatEntryColumn() Unexpected column number: " + mColumn);
    }
    return mReturn;
  }

  /**
   * Builds the searchable data-filter text for one column type, using plain formatting without
   * markup. Most missing values become "", while the two basal columns can return null.
   */
  @Nullable
  private static String formatColumnFiltered( @NonNull Context mContext, @NonNull DiaryEntry mEntry, int mColumn, @NonNull DateFormat mDateTimeFormat,
                                              @NonNull ExtUnitFormat mUnAutoFormat ) {
    String mReturn = null;
    switch (mColumn) {
      case 0: // date
      case 1: // time
              // Date and time both carry the full date-time string, so searching for either part
              // matches both cells.
              mReturn = mDateTimeFormat.format(mEntry.getDate());
              break;
      case 2: mReturn = mEntry.hasBloodSugar() ? mUnAutoFormat.formatIntDefault(mEntry.getBloodSugar()) : "";
              break;
      case 3: mReturn = mEntry.hasKetones() ? mUnAutoFormat.formatBloodsugarMgdl(mEntry.getKetones()) : "";
              break;
      case 4: mReturn = mEntry.hasBolus() ? mUnAutoFormat.formatInsulin(mEntry.getBolus()) : "";
              break;
      case 5: mReturn = mEntry.hasCorrection() ? mUnAutoFormat.formatInsulin(mEntry.getCorrection()) : "";
              break;
      case 6: mReturn = mEntry.hasBasal() ? mUnAutoFormat.formatInsulin(mEntry.getBasal()) : "";
              break;
      case 7: mReturn = mEntry.hasPumpBolus() ? mUnAutoFormat.formatInsulin(mEntry.getPumpBolus()) : "";
              break;
      case 8: mReturn = mEntry.hasPumpCorrection() ? mUnAutoFormat.formatInsulin(mEntry.getPumpCorrection()) : "";
              break;
      case 9: final float mCarbohydrates = mEntry.getCarbs();
              mReturn = mCarbohydrates == 0.0f ? "" : mUnAutoFormat.formatNutrient(mCarbohydrates);
              break;
      case 10: mReturn = mEntry.hasSports() ? SportType.formatDescription(mContext, mEntry.getSports(), mEntry.getSportsDuration()) : "";
               break;
      case 11: mReturn = mEntry.getSymptoms() == null ? "" : Symptom.joinLabels(mContext, mEntry.getSymptoms());
               break;
      case 12: mReturn = mEntry.hasWeight() ? mUnAutoFormat.formatWeightFloat(mEntry.getWeight()) : "";
               break;
      case 13: mReturn = mEntry.hasBloodPressure() ? mUnAutoFormat.formatBloodPressure(mEntry.getBloodPressureSys(), mEntry.getBloodPressureDia()) : "";
               break;
      case 14: mReturn = mEntry.hasPulse() ? mUnAutoFormat.formatFrequency(mEntry.getPulse()) : "";
               break;
      case 15: mReturn = mEntry.getPumpTempRateDescription(mContext);
               break;
      case 16: final BasisRate mRate = mEntry.getBasisRate(mContext);
               mReturn = mRate == null ? null : mRate.getDescription(mContext);
               break;
      case 17: mReturn = mEntry.getActions() == null ? "" : Action.joinLabels(mContext, mEntry.getActions());
               break;
      case 18: mReturn = mEntry.getComment() == null ? "" : TextUtils.htmlEncode(mEntry.getComment());
               break;
      default: Log.e(TAG, "formatEntryColumn() Unexpected column number: " + mColumn);
    }
    return mReturn;
  }

  /**
   * Converts an ARGB int to a CSS hex color. The mask drops the alpha byte and the format pads the
   * result to six uppercase digits, so 0xFF336699 becomes "#336699" and 0x80FF0000 becomes
   * "#FF0000".
   */
  private static String toColorHex( int mColor ) {
    return String.format("#%06X", (0xFFFFFF & mColor));
  }

}
