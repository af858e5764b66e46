/*
 * Runs once per ExportOptions: doInBackground either imports the options' file or resolves a
 * target file, checks it and writes the diary rows into it, storing the output file and the
 * returned counts in an ExportRequest. Exporters and import loops report progress to this object,
 * whose publishProgress lets onProgressUpdate pass the callback a fraction. A null result from the
 * background step means failure and becomes onFailed; otherwise onPostExecute reports onFinished
 * and, for the mail and browser actions, hands the file to another app. access$2500 is a separate
 * entry that writes a missing file and mails it to one address.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.bralatia.diabetescoach.DiaryEntry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Background task of the export dialog: writes the diary (or the chosen time range of it) as CSV or
 * HTML file, then shares or shows it, or imports a CSV or savepoint file into the diary.
 * Progress is reported in hundredths of a percent to the {@link ExportCallback}.
 */
public class ExportFragment extends AsyncTask<ExportOptions, Integer, ExportRequest> implements ExportProgressListener {
    private static final String TAG = "ExportFragment";
    /**
     * Authority handed to FileProvider.getUriForFile; it must match a file provider the app
     * declares, otherwise uriFor falls back to a plain file URI.
     */
    private static final String FILE_PROVIDER = "com.bralatia.diabetescoach.free.file_provider";

    @NonNull
    final Context context;
    @Nullable
    final Activity activity;
    @Nullable
    final ExportCallback callback;

    public ExportFragment(@NonNull Context context, @Nullable Activity activity, @Nullable ExportCallback callback) {
        // Prefers the application context; starting activities from it needs
        // FLAG_ACTIVITY_NEW_TASK, which send and view add.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected ExportRequest doInBackground(ExportOptions... params) {
        // Only the first options object is used; any further ones are ignored.
        ExportOptions options = params[0];
        ExportRequest request = new ExportRequest(options);
        try {
            if (options.getAction() == ExportAction.IMPORT) {
                request.range = importFile(options.getFile());
            } else {
                File target = targetFile(options);
                // Parsed as (exists and no overwrite) or not writable; because of the short
                // circuit, canWrite, which may create the parent folders, runs only when the first
                // part is false.
                if (target.exists() && !options.isOverwrite() || !canWrite(target)) {
                    // The toast is posted to the UI thread because this runs in the background;
                    // without an activity the failure shows only through onFailed.
                    if (activity != null) activity.runOnUiThread(new ShowFailedToastRunnable(this, target));
                    return null;
                }
                request.outputFile = target;
                request.range = export(target, options.getFormat(), options.getFlags(), options.getStartId(), options.getEndId());
            }
        } catch (IOException e) {
            Log.e(TAG, "Export failed: " + e.getMessage());
            // Null is the failure signal for onPostExecute; only IOException is caught here, any
            // other exception leaves the task.
            return null;
        }
        return request;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null && values.length > 0 && values[0] != null) {
            // Converts hundredths of a percent to a fraction, e.g. 2500 becomes 0.25 and 10000
            // becomes 1.0.
            callback.onProgress(values[0] / 10000f);
        }
    }

    @Override
    protected void onPostExecute(@Nullable ExportRequest request) {
        if (request == null) {
            if (callback != null) callback.onFailed();
            return;
        }
        // The callback gets the request before the file is handed on; an import request has no
        // outputFile and stops at the next check.
        if (callback != null) callback.onFinished(request);
        File file = request.outputFile;
        if (file == null) return;
        // Only the mail and browser actions pass the file on, mail through a chooser without a
        // recipient; every other action just leaves the file written.
        switch (request.options.getAction()) {
            case SEND_PER_MAIL:
                send(context, null, file, request.options.getFormat());
                break;
            case VIEW_IN_BROWSER:
                view(file);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) callback.onCancelled();
    }

    /** Publishes the progress, in hundredths of a percent. */
    public void updateProgress(Integer progress) {
        // publishProgress queues the value for onProgressUpdate on the UI thread, so exporters and
        // import loops may call this from the background thread.
        publishProgress(progress);
    }

    @Override
    public void onProgress(int progress) {
        updateProgress(progress);
    }

    /**
     * Sends the exported file to the chosen address ({@code item}); the file is written first if it
     * does not exist yet.
     */
    static void access$2500(ExportFragment task, Context context, String item, @Nullable File outputFile,
                            FileFormat format, long startId, long endId) {
        if (outputFile == null) return;
        if (!outputFile.exists()) {
            try {
                // Writes the file only when it is missing, with the fixed column flags 262143 and
                // the given range; an existing file is sent as it is.
                task.export(outputFile, format, 262143, startId, endId);
            } catch (IOException e) {
                // The runnable is run directly on the calling thread, and nothing is sent after a
                // failed write.
                new ShowFailedToastRunnable(task, outputFile).run();
                return;
            }
        }
        send(context, item, outputFile, format);
    }

    // ----------------------------------------------------------------------------------- export

    @NonNull
    private File targetFile(@NonNull ExportOptions options) {
        File file = options.getFile();
        // A directory, or a name without a dot, is taken as the folder: the file becomes diary_
        // plus the current minute as yyyy-MM-dd_HH-mm plus the format's extension; canWrite later
        // creates that folder if it is missing.
        if (file.isDirectory() || !file.getName().contains(".")) {
            String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.US).format(new Date());
            file = new File(file, "diary_" + stamp + extension(options.getFormat()));
        }
        return file;
    }

    @NonNull
    private static String extension(@NonNull FileFormat format) {
        // HTML and HTML_JS get .html; every other format is written as CSV and gets .csv.
        switch (format) {
            case HTML:
            case HTML_JS:
                return ".html";
            default:
                return ".csv";
        }
    }

    private static boolean canWrite(@NonNull File target) {
        File dir = target.getParentFile();
        // Creates a missing parent folder as a side effect; a path without a parent counts as
        // writable, an existing parent must be writable.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return false;
        return dir == null || dir.canWrite();
    }

    @NonNull
    EatCount export(@NonNull File target, @NonNull FileFormat format, int columns, long start, long end) throws IOException {
        String selection = null;
        String[] args = null;
        // The range applies only when both values are non-negative, and it is inclusive at both
        // ends of the time column; otherwise the whole diary is read.
        if (start >= 0 && end >= 0) {
            selection = "time>=? AND time<=?";
            args = new String[]{Long.toString(start), Long.toString(end)};
        }
        Cursor cursor = DiaryEntry.queryEntries(context, selection, args);
        if (cursor == null) throw new IOException("Diary could not be read");
        // The file is opened only after the query succeeded, so a failed query creates no file;
        // text is written as UTF-8.
        Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(target), Charset.forName("UTF-8")));
        try {
            if (format == FileFormat.HTML || format == FileFormat.HTML_JS) {
                // Each exporter gets this task as its progress listener, and its returned counts
                // become the request's range.
                return HtmlExporter.export(context, cursor, columns, out, format, this);
            }
            return DiaryCsvExporter.exportCsv(context, cursor, columns, out, this);
        } finally {
            // The cursor is closed only if the exporter has not closed it already; the writer is
            // closed, and so flushed, even when the exporter throws.
            if (!cursor.isClosed()) cursor.close();
            out.close();
        }
    }

    private static void send(@NonNull Context context, @Nullable String address, @NonNull File file, @NonNull FileFormat format) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type follows the same HTML or CSV split as the extension.
        intent.setType(format == FileFormat.HTML || format == FileFormat.HTML_JS ? "text/html" : "text/csv");
        if (address != null) intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
        // The content URI together with the read grant lets the receiving app open the file; the
        // subject and the chooser title are the file name.
        intent.putExtra(Intent.EXTRA_STREAM, uriFor(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The chooser itself is started from the application context, so it needs
            // FLAG_ACTIVITY_NEW_TASK too.
            context.startActivity(Intent.createChooser(intent, file.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app to send " + file);
        }
    }

    private void view(@NonNull File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Always typed as text/html; onPostExecute calls this for VIEW_IN_BROWSER whatever the
        // format was.
        intent.setDataAndType(uriFor(context, file), "text/html");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app to show " + file);
        }
    }

    @NonNull
    private static Uri uriFor(@NonNull Context context, @NonNull File file) {
        try {
            // FileProvider throws IllegalArgumentException for a file outside its configured
            // paths; a plain file URI is used instead.
            return FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    // ----------------------------------------------------------------------------------- import

    /** Imports a savepoint file (binary) or a CSV file written by the export. */
    @NonNull
    EatCount importFile(@NonNull File file) throws IOException {
        DataProvider sink = new DataProvider(context);
        // Savepoint files are recognized by DiaryEntrySerializer; any other file is read as CSV.
        if (DiaryEntrySerializer.isValidFile(file)) {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // The header gives the number of items that follow; exactly that many are read and
                // applied to the DataProvider in order.
                DiaryCountItem header = DiaryCountItem.fromStream(file.length(), in);
                long count = header.getItemCount();
                for (long i = 0; i < count; ++i) {
                    DiaryEntrySerializer.readItem(context, in).applyTo(context, sink);
                    // Progress after each item, e.g. with 4 items: 2500, 5000, 7500, 10000.
                    updateProgress(Math.round(10000f * (i + 1) / count));
                }
                // Counts every announced item, whatever applyTo did with it; the other two counts
                // stay 0.
                return new EatCount(count, 0, 0);
            } finally {
                in.close();
            }
        }
        return importCsv(file, sink);
    }

    /** Columns of the CSV export and the diary value fields they hold. */
    private static int fieldOf(@NonNull String column) {
        // Maps a CSV header name to the diary value field it is stored in; any other header, time
        // included, gives -1 and that column is skipped on import.
        switch (column) {
            case "bloodsugar": return 5;
            case "measure_tag": return 6;
            case "ketones": return 7;
            case "bolus": return 8;
            case "bolus_type": return 9;
            case "correction": return 10;
            case "correction_type": return 11;
            case "basal": return 12;
            case "basal_type": return 13;
            case "pump_insulin": return 14;
            case "pump_insulin_correction": return 15;
            case "pump_insulin_type": return 16;
            case "carbohydrates_high_gi": return 17;
            case "carbohydrates_medium_gi": return 18;
            case "carbohydrates_low_gi": return 19;
            case "sports": return 20;
            case "sports_duration": return 21;
            case "weight": return 23;
            case "blood_pressure_sys": return 24;
            case "blood_pressure_dia": return 25;
            case "pulse": return 26;
            case "comment": return 32;
            default: return -1;
        }
    }

    @NonNull
    private EatCount importCsv(@NonNull File file, @NonNull DataProvider sink) throws IOException {
        // Time cells must match yyyy-MM-ddTHH:mm:ss followed by a time zone; any other text throws
        // ParseException and the row is skipped.
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
        // The file size in bytes is the progress total, at least 1 so that an empty file cannot
        // divide by zero.
        long total = Math.max(1, file.length());
        long read = 0;
        long imported = 0;
        long skipped = 0;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8")));
        try {
            String line = reader.readLine();
            if (line == null) return new EatCount(0, 0, 0);
            // The characters read plus one per line break estimate the bytes read; multi-byte
            // characters or CR LF make it drift, which the min against the total caps at 10000.
            read += line.length() + 1;
            List<String> columns = splitRow(line);
            // The first line is the header; its column positions decide the field of each cell in
            // every later row, and without a time column nothing is imported.
            int timeColumn = columns.indexOf("time");
            if (timeColumn < 0) throw new IOException("No time column in " + file.getName());
            while ((line = reader.readLine()) != null) {
                read += line.length() + 1;
                // Blank lines count neither as imported nor as skipped.
                if (line.isEmpty()) continue;
                List<String> cells = splitRow(line);
                DiaryOperation change = null;
                // A row too short to reach the time column leaves change null and counts as
                // skipped.
                if (timeColumn < cells.size()) {
                    try {
                        long time = isoDateFormat.parse(cells.get(timeColumn)).getTime();
                        // Each row becomes one change at its parsed time, which is passed to the
                        // builder twice.
                        ChangeBuilder builder = new ChangeBuilder(time, time, columns.size());
                        for (int i = 0; i < columns.size() && i < cells.size(); ++i) {
                            int field = fieldOf(columns.get(i));
                            String cell = cells.get(i);
                            // Unknown columns and empty cells are left out, and cells beyond the
                            // last header column are never read.
                            if (field < 0 || cell.isEmpty()) continue;
                            Object value = parseValue(field, cell);
                            if (value != null) builder.putValue(field, value);
                        }
                        // Field 40 is set to true on every imported row, in addition to its cells.
                        builder.putValue(40, Boolean.TRUE);
                        change = builder.toOperation(context);
                    } catch (ParseException | NumberFormatException e) {
                        change = null;
                    }
                }
                // A row counts as imported only if applying its change to the DataProvider returns
                // true.
                if (change != null && change.apply(context, sink, null)) {
                    imported++;
                } else {
                    skipped++;
                }
                // Example: 250 characters read of a 1000 byte file give 2500.
                updateProgress(Math.round(10000f * Math.min(read, total) / total));
            }
        } finally {
            reader.close();
        }
        // Passes the imported rows, the skipped rows and 0 to EatCount.
        return new EatCount(imported, skipped, 0);
    }

    @Nullable
    private static Object parseValue(int field, @NonNull String cell) {
        // The value kind of the field decides the parse: kind 2 rounds a float to a short, so 5.6
        // gives 6, while kinds 0, 1, 3 and 4 throw NumberFormatException on text that is no number
        // of their type. Boolean.valueOf gives false for anything but true in any letter case, and
        // an unknown kind gives null, which importCsv leaves out.
        switch (DiaryValues.getValueKind(field)) {
            case 0: return Integer.valueOf(cell);
            case 1: return Long.valueOf(cell);
            case 2: return Short.valueOf((short) Math.round(Float.parseFloat(cell)));
            case 3: return Byte.valueOf(cell);
            case 4: return Float.valueOf(cell);
            case 5: return Boolean.valueOf(cell);
            case 6: return cell;
            default: return null;
        }
    }

    /** Splits a CSV row at the commas outside of double quotes; quotes are removed. */
    @NonNull
    static List<String> splitRow(@NonNull String line) {
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); ++i) {
            char c = line.charAt(i);
            // A doubled quote inside a quoted cell is one literal quote; any other quote toggles
            // quoting and is dropped, e.g. a,"b,c","d""e" gives the cells a, b,c and d"e.
            if (c == '"') {
                if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    cell.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                }
            } else if (c == ',' && !quoted) {
                cells.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        // The last cell is added after the loop, so n unquoted commas give n+1 cells and a
        // trailing comma gives an empty last cell.
        cells.add(cell.toString());
        return cells;
    }
}
