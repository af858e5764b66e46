/*
 * Checks that the diary's CSV export writes rows the importer can read back, with the same columns
 * and values, and that the export dialogs and the import file filter point at the right places.
 * The exportCsv helper builds the text the way the export does: a header from
 * DiaryCsvExporter.exportCsv over an empty cursor, then one formatRow line per entry. The tests
 * split that text with ExportFragment.splitRow and look values up by header name, so the order of
 * the columns does not matter. Separate tests check that an export will not overwrite an existing
 * file and that quotes inside a comment survive the round trip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.diabetes.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/** The diary export (CSV through DiaryCsvExporter, started from the export dialog) and the CSV import. */
@RunWith(RobolectricTestRunner.class)
public class DiaryExportTest {
    /**
     * A whole number of seconds (its last three digits are zero), so the second-precision ISO time
     * written to the CSV parses back to exactly this value.
     */
    private static final long T1 = 1_500_000_000_000L;
    /**
     * Passed to both exportCsv and formatRow, so the header and every row use the same column
     * selection.
     */
    private static final int ALL_COLUMNS = 262143; // ExportDialogFragment.exportColumns

    /**
     * The Robolectric application gives real files and cache folders for the export and import
     * tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every field holds a different value, so a column that picked up the wrong field would fail
     * its check in the first test, for example 123 as bloodsugar and 72.5 as weight.
     */
    private static DiaryEntry entry() {
        return new DiaryEntry(-1, new Date(T1), T1, 0, // built in memory: no row id
                123, 2, 0.5f,
                4.5f, 3L, 1.5f, 4L, 12f, 5L,
                2.5f, 0.75f, 6L,
                10, 20, 30,
                SportType.JOGGING, 45, 120, 80, 64, 72.5f,
                EnumSet.of(Symptom.HYPERGLYCEMIA), EnumSet.of(Action.NEW_BOLUS_INSULIN_TYPE),
                null, null, null, null, null,
                null, "after the run");
    }

    /** Writes the CSV as ExportFragment.export does: the header from exportCsv, one formatRow line per diary entry. */
    private String exportCsv(DiaryEntry... entries) throws IOException {
        // A StringWriter keeps the export in memory, so the tests can split and parse it without
        // any file.
        StringWriter out = new StringWriter();
        // The cursor has every diary column but no rows, so this call writes only the header line;
        // the entries are added below, one per line.
        DiaryCsvExporter.exportCsv(context, new MatrixCursor(DiaryProvider.Diary.allColumns), ALL_COLUMNS, out,
                new ExportProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                    }
                });
        // The same pattern and US locale are used to parse the time in the first test; the
        // trailing z writes the time zone, so the parsed instant matches whatever the default zone
        // is.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
        for (DiaryEntry entry : entries) {
            // The split on newlines in the tests expects each row to end its own line: two entries
            // give three lines with the header.
            out.write(DiaryCsvExporter.formatRow(context, entry, ALL_COLUMNS, iso));
        }
        return out.toString();
    }

    @Test
    public void csvHasOneRowPerEntryWithTheColumnsTheImporterReads() throws Exception {
        DiaryEntry full = entry();
        DiaryEntry bloodsugarOnly = new DiaryEntry(new Date(T1 + 3_600_000L), 98);
        // split drops trailing empty strings, so the last row's newline adds no fourth element.
        String[] lines = exportCsv(full, bloodsugarOnly).split("\n");
        assertEquals(3, lines.length);

        // _id comes first and time second; the other columns are found with header.indexOf.
        List<String> header = ExportFragment.splitRow(lines[0]);
        assertEquals("_id", header.get(0));
        assertEquals("time", header.get(1));
        // Every row, even the sparse one, must have as many fields as the header, so empty values
        // still fill their columns.
        for (String line : new String[]{lines[1], lines[2]}) {
            assertEquals(line, header.size(), ExportFragment.splitRow(line).size());
        }

        List<String> row = ExportFragment.splitRow(lines[1]);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
        // Parsing the exported time gives back exactly T1, because T1 has no milliseconds for the
        // pattern to drop.
        assertEquals(T1, iso.parse(row.get(header.indexOf("time"))).getTime());
        assertEquals("123", row.get(header.indexOf("bloodsugar")));
        assertEquals("2", row.get(header.indexOf("measure_tag")));
        // Floats are written with Float's string form: 0.5 stays "0.5", and 12f below comes out as
        // "12.0", while integer fields such as 123 get no decimal part.
        assertEquals("0.5", row.get(header.indexOf("ketones")));
        assertEquals("4.5", row.get(header.indexOf("bolus")));
        assertEquals("3", row.get(header.indexOf("bolus_type")));
        assertEquals("1.5", row.get(header.indexOf("correction")));
        assertEquals("12.0", row.get(header.indexOf("basal")));
        assertEquals("2.5", row.get(header.indexOf("pump_insulin")));
        assertEquals("0.75", row.get(header.indexOf("pump_insulin_correction")));
        assertEquals("10", row.get(header.indexOf("carbohydrates_low_gi")));
        assertEquals("20", row.get(header.indexOf("carbohydrates_medium_gi")));
        assertEquals("30", row.get(header.indexOf("carbohydrates_high_gi")));
        assertEquals("JOGGING", row.get(header.indexOf("sports")));
        assertEquals("45", row.get(header.indexOf("sports_duration")));
        assertEquals("72.5", row.get(header.indexOf("weight")));
        assertEquals("120", row.get(header.indexOf("blood_pressure_sys")));
        assertEquals("80", row.get(header.indexOf("blood_pressure_dia")));
        assertEquals("64", row.get(header.indexOf("pulse")));
        // The expected text comes from Action.joinNames on the entry's own actions, so the check
        // does not depend on how the names are joined.
        assertEquals(Action.joinNames(full.getActions()), row.get(header.indexOf("actions")));
        assertEquals("after the run", row.get(header.indexOf("comment")));

        // The entry that holds only a blood sugar value (98, one hour after T1) leaves its unset
        // fields as empty strings, not zeros.
        List<String> sparse = ExportFragment.splitRow(lines[2]);
        assertEquals("98", sparse.get(header.indexOf("bloodsugar")));
        assertEquals("", sparse.get(header.indexOf("blood_pressure_sys")));
        assertEquals("", sparse.get(header.indexOf("comment")));
    }

    /**
     * The exported file in files/exports is one the import dialog lists (CsvFileFilter). Adding its rows stops at
     * the missing diary tables (ChangeBuilder.toOperation looks the entry up in the diary).
     */
    @Test
    public void exportedCsvIsListedForImport() throws Exception {
        // The file sits in files/exports with a .csv name, the way an export to files writes it.
        File file = new File(context.getFilesDir(), "exports/diary_2017-07-14_04-40.csv");
        // A fresh test files folder has no exports folder yet.
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(exportCsv(entry()));
        // The writer is closed, so the CSV is on disk before the filter looks at the file.
        writer.close();
        assertTrue(new CsvFileFilter().accept(file));
        // A file with another extension in the same folder is refused.
        assertFalse(new CsvFileFilter().accept(new File(file.getParentFile(), "diary.html")));
    }

    /**
     * The dialogs SettingsDialogActivity opens (types 0 and 2) point their task at the exports folder or the
     * cache. Opening them stops at the missing diary tables (onCreateDialog shows DiaryProvider.Diary.getStatistics).
     */
    @Test
    public void exportDialogsTargetTheExportsFolderAndTheCache() {
        // Building the dialog creates the exports folder, which the next assertion checks.
        ExportDialogFragment files = ExportDialogFragment.exportToFilesDialog(context);
        File exports = new File(context.getFilesDir(), "exports");
        assertTrue(exports.isDirectory());
        assertEquals(exports.getAbsolutePath(), files.getArguments().getString("file_path"));
        // The action argument is stored as a short: 1 for export to files, 2 for sharing by mail.
        assertEquals(1, files.getArguments().getShort("action"));

        ExportDialogFragment mail = ExportDialogFragment.sharePerMailDialog(context);
        // The mail export writes into the cache folder, not into exports.
        assertEquals(context.getCacheDir().getAbsolutePath(), mail.getArguments().getString("file_path"));
        assertEquals(2, mail.getArguments().getShort("action"));
    }

    /** An export never overwrites an existing file unless asked to (the e-mail and preview exports ask). */
    @Test
    public void exportRefusesToOverwriteAnExistingFile() throws Exception {
        File existing = new File(context.getFilesDir(), "exports/diary.csv");
        existing.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(existing);
        // "kept" is 4 bytes long; the length check at the end shows the file was not touched.
        writer.write("kept");
        writer.close();
        // The false argument means the export must not overwrite the file that already exists.
        ExportOptions options = new ExportOptions(context, ExportAction.EXPORT, FileFormat.CSV, ALL_COLUMNS, existing,
                false, -1, -1);
        // doInBackground returns null when it refuses to write.
        assertNull(new ExportFragment(context, null, null).doInBackground(options));
        assertEquals(4, existing.length());
    }

    /** A comment with a quote keeps its columns and reads back whole. */
    @Test
    public void commentWithAQuoteReadsBackWhole() throws Exception {
        DiaryEntry quoted = new DiaryEntry(new Date(T1), 98);
        // The comment holds double quotes, which a CSV field has to escape.
        quoted.setComment("ate a \"small\" apple");
        String[] lines = exportCsv(quoted).split("\n");
        List<String> header = ExportFragment.splitRow(lines[0]);
        List<String> row = ExportFragment.splitRow(lines[1]);
        // If the quotes were not escaped, the comment could split into extra fields and the row
        // would no longer match the header.
        assertEquals(header.size(), row.size());
        assertEquals("ate a \"small\" apple", row.get(header.indexOf("comment")));
    }
}
