/*
 * Dialog fragment that lets the user pick a date range, an output format and columns, then import,
 * export, mail, view in a browser, preview or clear the diary; a short action code in its
 * arguments chooses the operation. The factory methods store title, action, button label, file
 * path and preview flag as arguments, and onCreateDialog builds the view from them. The listener
 * classes call back into package-visible fields and methods such as startDate, endDate,
 * showDatePicker and executeAction. Dates are epoch millis with -1 meaning unset, and every change
 * goes through refreshDateLabels and updateRangeInfo.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.free.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExportDialogFragment extends DialogFragment implements ExportCallback {

    /**
     * Bundle keys under which onSaveInstanceState stores the dates.
     */
    private static final String STATE_START_DATE = "start_date";

    private static final String STATE_END_DATE = "start_date";

    /**
     * Folder name for public document exports; Environment.DIRECTORY_DOCUMENTS exists only from
     * API 19 (KitKat), so older releases use the literal name.
     */
    public static final String documentsDir =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    Environment.DIRECTORY_DOCUMENTS : "Documents";

    protected CheckBox dateRangeCheckBox;

    protected TextView startDateView;

    protected TextView endDateView;

    protected TextView dateRangeInfoView;

    protected TextView formatInfoView;

    protected TextView columnsInfoView;

    protected RadioGroup formatGroup;

    /**
     * Column selection passed unchanged to executeAction; no code in this class assigns it again.
     */
    protected int exportColumns = 262143;

    /**
     * Selected range bounds in epoch milliseconds, where -1 means not chosen. Once both are set,
     * DatePickedListener keeps startDate <= endDate.
     */
    protected long startDate = -1;

    protected long endDate = -1;

    /**
     * Optional receiver of dismissal, progress and action events; every use checks it for null.
     */
    @Nullable
    protected ExportDialogListener listener = null;

    public ExportDialogFragment() {
        super();
    }

    public ExportDialogFragment setListener(@Nullable ExportDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Stores every dialog parameter as a fragment argument so it survives re-creation of the
     * fragment. The action selects the behaviour in onCreateDialog and executeAction, and
     * file_path is null for clearing the database, which never reads it.
     */
    public static ExportDialogFragment newInstance(short action, @NonNull String title,
                                                   @NonNull String action_name,
                                                   @Nullable String file_path, boolean preview) {
        ExportDialogFragment f = new ExportDialogFragment();
        Bundle args = new Bundle(1);
        args.putString("title", title);
        args.putShort("action", action);
        args.putString("action_name", action_name);
        args.putString("file_path", file_path);
        args.putBoolean("show_preview_button", preview);
        f.setArguments(args);
        return f;
    }

    /**
     * Action 4 has no file path and no preview button; its positive button opens a second
     * confirmation before anything is deleted.
     */
    public static ExportDialogFragment clearDatabaseDialog(@NonNull Context c) {
        return ExportDialogFragment.newInstance((short) 4,
                c.getString(R.string.action_clear_database),
                c.getString(R.string.action_delete), null, false);
    }

    public static ExportDialogFragment importDialog(@NonNull Context c, @NonNull String file_path) {
        return ExportDialogFragment.newInstance((short) 0,
                c.getString(R.string.title_import),
                c.getString(R.string.action_import), file_path, false);
    }

    public static ExportDialogFragment exportDialog(@NonNull Context c, @NonNull String file_path) {
        return ExportDialogFragment.newInstance((short) 1,
                c.getString(R.string.title_export),
                c.getString(R.string.action_export), file_path, true);
    }

    /**
     * Exports into an exports folder under the app's private files directory, creating it when
     * needed.
     */
    public static ExportDialogFragment exportToFilesDialog(@NonNull Context c) {
        File exportDir = new File(c.getFilesDir(), "exports");
        if (!exportDir.mkdirs() && !exportDir.isDirectory()) {
        }
        return exportDialog(c, exportDir.getAbsolutePath());
    }

    /**
     * Targets the shared Documents folder on external storage.
     */
    public static ExportDialogFragment exportToDocumentsDialog(@NonNull Context c) {
        File exportDir = Environment.getExternalStoragePublicDirectory(documentsDir);
        if (!exportDir.mkdirs() && !exportDir.isDirectory()) {
        }
        return exportDialog(c, exportDir.getAbsolutePath());
    }

    /**
     * Mail sharing writes its file into the cache directory, which is created here if absent, and
     * offers a preview.
     */
    public static ExportDialogFragment sharePerMailDialog(@NonNull Context c) {
        File cache = c.getCacheDir();
        if (!cache.exists()) cache.mkdirs();
        return ExportDialogFragment.newInstance((short) 2,
                c.getString(R.string.title_share_per_mail),
                c.getString(android.R.string.ok), cache.getAbsolutePath(), true);
    }

    /**
     * Browser viewing also writes to the cache directory; executeAction fixes its format to HTML.
     */
    public static ExportDialogFragment showInBrowserDialog(@NonNull Context c) {
        File cache = c.getCacheDir();
        if (!cache.exists()) cache.mkdirs();
        return ExportDialogFragment.newInstance((short) 3,
                c.getString(R.string.title_show_in_browser),
                c.getString(android.R.string.ok), cache.getAbsolutePath(), true);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments the action and labels are unknown, so the dialog cannot be built.
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("No arguments given");
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog.Builder.setView attaches the view later.
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.fragment_export, null);
        // Before Honeycomb the custom view gets the theme's background colour, with dark grey as
        // the fallback, and the typed array is recycled after use.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            TypedArray a = getActivity().obtainStyledAttributes(new int[]{R.attr.colorBackground});
            v.setBackgroundColor(a.getColor(0, Color.DKGRAY));
            a.recycle();
        }
        CheckBox dateRangeCheckBox = (CheckBox) v.findViewById(R.id.date_range_checkbox);
        TextView startDateView = (TextView) v.findViewById(R.id.start_date);
        TextView endDateView = (TextView) v.findViewById(R.id.end_date);
        TextView dateRangeInfoView = (TextView) v.findViewById(R.id.date_range_info);
        TextView formatInfoView = (TextView) v.findViewById(R.id.format_info);
        TextView columnsInfoView = (TextView) v.findViewById(R.id.columns_info);
        RadioGroup formatGroup = (RadioGroup) v.findViewById(R.id.format_group);
        View columnsDivider = v.findViewById(R.id.dividerColumns);
        View editColumnsView = v.findViewById(R.id.editColumns);

        // Kept in fields because the listeners and helpers such as refreshDateLabels and
        // getSelectedFormat read them after this method returns.
        this.dateRangeCheckBox = dateRangeCheckBox;
        this.startDateView = startDateView;
        this.endDateView = endDateView;
        this.dateRangeInfoView = dateRangeInfoView;
        this.formatInfoView = formatInfoView;
        this.columnsInfoView = columnsInfoView;
        this.formatGroup = formatGroup;

        TintDrawable.tintView(getActivity(), editColumnsView);

        // Visibility by action: 1 and 2 show format and columns, 3 and 10 show only the columns,
        // and 0, 4 and any other code hide both sections.
        short action = args.getShort("action");
        // format selection only for export (1) and mail (2)
        if (action != 1 && action != 2) {
            formatGroup.setVisibility(View.GONE);
            formatInfoView.setVisibility(View.GONE);
            v.findViewById(R.id.divider).setVisibility(View.GONE);
            // column info only for browser (3) and preview (10)
            if (action != 3 && action != 10) {
                columnsDivider.setVisibility(View.GONE);
                editColumnsView.setVisibility(View.GONE);
                columnsInfoView.setVisibility(View.GONE);
            }
        }
        // The column editor is always disabled here, and its info text is an HTML message rendered
        // through Html.fromHtml.
        columnsDivider.setEnabled(false);
        editColumnsView.setEnabled(false);
        columnsInfoView.setText(Html.fromHtml(getString(R.string.message_require_pro_flavor_edit_export_columns)));

        // These local copies hold the values from before the statistics lookup; refreshDateLabels
        // below re-reads the fields and overwrites the labels.
        long start = this.startDate;
        long end = this.endDate;
        if (start == -1 || end == -1) {
            // Except for import, unset dates default to the diary's first and last entry times.
            // Both fields are replaced even if only one of them was -1.
            if (action != 0) {
                DiaryStatistics s = DiaryProvider.Diary.getStatistics(getActivity());
                this.startDate = s.getBeginTime();
                this.endDate = s.getEndTime();
            }
        }
        String startS, endS;
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        // Same label logic as refreshDateLabels: -1 shows the placeholder text, and an end equal
        // to the start reuses the formatted start string.
        if (start == -1) {
            startS = getString(R.string.start_date);
        } else {
            startS = df.format(new Date(start));
        }
        startDateView.setText(startS);
        if (end == -1) {
            endDateView.setText(getString(R.string.end_date));
        } else {
            if (start == end) {
                endS = startS;
            } else {
                endS = df.format(new Date(end));
            }
            endDateView.setText(endS);
        }

        // The summary, format text and labels are filled once before any listener is attached.
        updateRangeInfo();
        updateFormatInfo();
        refreshDateLabels();

        dateRangeCheckBox.setOnCheckedChangeListener(
                new DateRangeCheckListener(this, startDateView, endDateView));

        startDateView.setOnClickListener(new StartDateClickListener(this));

        endDateView.setOnClickListener(new EndDateClickListener(this));

        // The listener receives the action so it can keep the column controls hidden for import
        // and clear-database.
        formatGroup.setOnCheckedChangeListener(
                new FormatChangeListener(this, action, columnsDivider, editColumnsView, columnsInfoView));

        AlertDialog.Builder builder =
                BaseUtils.createDialogBuilder(getActivity())
                        .setTitle(args.getString("title"))
                        .setView(v)
                        .setNegativeButton(android.R.string.cancel,
                                new ExportCancelListener(this))
                        .setPositiveButton(args.getString("action_name"),
                                new ExportConfirmListener(this, args));
        // The neutral button gets a null listener here; onStart replaces its click handler so that
        // pressing it does not close the dialog.
        if (args.getBoolean("show_preview_button")) {
            builder.setNeutralButton(R.string.preview, null);
        }
        return builder.create();
    }

    ;

    /**
     * Maps the checked radio button to a format. When none is checked (id -1) or the id is
     * unknown, HTML_JS is returned.
     */
    final FileFormat getSelectedFormat() {
        switch (formatGroup.getCheckedRadioButtonId()) {
            case R.id.format_csv:
                return FileFormat.CSV;
            case R.id.format_html_js:
                return FileFormat.HTML_JS;
            case R.id.format_html:
                return FileFormat.HTML;
            case R.id.format_binary:
                return FileFormat.BINARY;
            default:
                return FileFormat.HTML_JS;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog d = getDialog();

        // The buttons exist only after super.onStart has shown the dialog. Setting the View
        // listener directly replaces the dialog's own handler, which would otherwise dismiss the
        // dialog after the click.
        if (d instanceof AlertDialog) {
            AlertDialog ad = (AlertDialog) d;
            Button preview = ad.getButton(DialogInterface.BUTTON_NEUTRAL);
            if (preview != null)
                preview.setOnClickListener(new PreviewButtonListener(this));
        }
        ((TrackingApplication) getActivity().getApplication()).onSuccess(getActivity(), analyticsScreenName());
    }

    private String analyticsScreenName() {
        return "Share dialog";
    }

    /**
     * Hides the activity's support progress bar whenever the dialog goes away.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();

        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportProgressBarVisibility(false);
        }
    }

    /**
     * Preview path of the neutral button: it runs action 10 with the current selections, and does
     * nothing when no file path was given.
     */
    protected void startExport() {
        String filePath = getArguments().getString("file_path");

        if (filePath != null)
            executeAction((short) 10,
                    dateRangeCheckBox.isChecked(),
                    startDate, endDate, filePath,
                    getSelectedFormat(),
                    exportColumns);
    }

    /**
     * Dispatches an action code: 0 import, 1 export, 2 mail, 3 browser, 4 clear database, 10
     * preview; any other code starts nothing. When the range checkbox is off, both bounds are
     * passed as -1, the same value used for unset dates. The listener's onAction is called
     * afterwards for every code, including unknown ones.
     */
    public void executeAction(short action, boolean dateRangeChecked,
                               long startDate, long endDate,
                               @NonNull String filePath,
                               @NonNull FileFormat format, int columns) {

        FragmentActivity activity = getActivity();

        switch (action) {
            case 0: { // import
                Toast.makeText(activity, R.string.toast_import_running, Toast.LENGTH_LONG).show();
                // Import always uses FileFormat.SPECIAL_CSV_OR_BINARY, ignoring the chosen format,
                // and this fragment receives the callbacks.
                new ExportFragment(activity, activity, this).execute(
                        new ExportOptions(activity, ExportAction.IMPORT,
                                FileFormat.SPECIAL_CSV_OR_BINARY, columns,
                                new File(filePath),
                                false,
                                dateRangeChecked ? startDate : -1, dateRangeChecked ? endDate : -1
                        ));
                break;
            }

            case 1: { // export
                new ExportFragment(activity, activity, this).execute(
                        new ExportOptions(activity, ExportAction.EXPORT, format,
                                columns, new File(filePath),
                                false,
                                dateRangeChecked ? startDate : -1, dateRangeChecked ? endDate : -1
                        ));

                break;
            }

            case 2: { // send per mail
                new ExportFragment(activity, activity, this).execute(
                        new ExportOptions(activity, ExportAction.SEND_PER_MAIL, format,
                                columns, new File(filePath),
                                true,
                                dateRangeChecked ? startDate : -1, dateRangeChecked ? endDate : -1
                        ));
                break;
            }

            case 3: { // show in browser
                // The browser action always writes HTML, whatever radio button is selected.
                new ExportFragment(activity, activity, this).execute(
                        new ExportOptions(activity, ExportAction.VIEW_IN_BROWSER, FileFormat.HTML,
                                columns, new File(filePath),
                                true,
                                dateRangeChecked ? startDate : -1, dateRangeChecked ? endDate : -1
                        ));
                break;
            }

            case 4: { // clear database
                // Nothing is deleted yet. The confirmation's OK button calls clearDatabase with
                // the range as chosen now, and its Cancel button reports a dismissal.
                BaseUtils.createDialogBuilder(activity)
                        .setTitle(R.string.action_clear_database)
                        .setMessage(Html.fromHtml(getString(R.string.confirm_clear_database)))
                        .setPositiveButton(android.R.string.ok,
                                new ClearDatabaseListener(this, activity,
                                        dateRangeChecked,
                                        startDate, endDate))
                        .setNegativeButton(Html.fromHtml(getString(android.R.string.cancel)),
                                new DismissCancelListener(this)).show();
                break;
            }
            case 10: { // preview
                Toast.makeText(activity, R.string.toast_generating_preview, Toast.LENGTH_SHORT).show();
                // A non-cancelable spinner covers the preview run; ExportProgressForwarder
                // dismisses it on finish or failure and forwards the events to this fragment.
                ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(
                        getString(R.string.toast_generating_preview));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                dialog.show();
                ExportProgressForwarder callback =
                        new ExportProgressForwarder(this, dialog);
                // Preview reuses the VIEW_IN_BROWSER export, but with the format chosen in the
                // dialog.
                new ExportFragment(activity, activity, callback).execute(
                        new ExportOptions(activity, ExportAction.VIEW_IN_BROWSER,
                                format, columns,
                                new File(filePath), true,
                                dateRangeChecked ? startDate : -1, dateRangeChecked ? endDate : -1)
                );
                break;
            }
        }

        if (listener != null)
            listener.onAction(action);
    }

    ;

    /**
     * onCancelled reports progress 0, onFinished reports 1 and then a reset, and onFailed reports
     * a dismissal; each is skipped when no listener is set.
     */
    @Override
    public void onCancelled() {
        if (listener != null) listener.onProgress(0);
    }

    @Override
    public void onFinished(@NonNull ExportRequest request) {
        if (listener != null) {
            listener.onProgress(1);
            listener.onReset();
        }
    }

    @Override
    public void onProgress(float progress) {
        if (listener != null) listener.onProgress(progress);
    }

    @Override
    public void onFailed() {
        if (listener != null) listener.onDismissed();
    }

    /**
     * Deletes diary rows directly through the content resolver before returning. With a range,
     * both bounds are inclusive and passed as selection arguments; without one, every row is
     * deleted. The returned row count both picks the plural form of the toast and fills it, so 1
     * row selects the singular text.
     */
    protected void clearDatabase(@NonNull Context context,
                                 boolean dateRange, long start, long end) {
        int size;

        if (listener != null)
            listener.onProgress(0);

        ContentResolver res = context.getContentResolver();

        if (dateRange) {
            size = res.delete(DiaryProvider.Diary.CONTENT_URI, "time>=? AND time<=?",
                    new String[]{Long.toString(start), Long.toString(end)});
        } else {
            size = res.delete(DiaryProvider.Diary.CONTENT_URI, null, null);
        }

        Toast.makeText(context,
                context.getResources().getQuantityString(R.plurals.toast_database_cleared, size, size),
                Toast.LENGTH_SHORT).show();

        // The fragment may already be detached once its dialog has closed, and refreshDateLabels
        // calls getString, which needs an attached fragment.
        if (getActivity() != null) {
            refreshDateLabels();
        }

        if (listener != null) {
            listener.onProgress(1);
            listener.onReset();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_START_DATE, startDate);
        outState.putLong(STATE_END_DATE, endDate);
    }

    /**
     * Rewrites both labels from the current fields and then the selection summary; it runs after
     * every date change and after clearing.
     */
    protected void refreshDateLabels() {
        long start, end;
        start = this.startDate;
        end = this.endDate;
        String startS, endS;
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        if (start == -1) {
            startS = getString(R.string.start_date);
        } else {
            startS = df.format(new Date(start));
        }
        startDateView.setText(startS);
        if (end == -1) {
            endDateView.setText(getString(R.string.end_date));
        } else {
            if (start == end) {
                endS = startS;
            } else {
                endS = df.format(new Date(end));
            }
            endDateView.setText(endS);
        }
        updateRangeInfo();
    }

    /**
     * Opens a date picker preset to currentSelection, or to the current date when it is -1. The
     * same Calendar goes to DatePickedListener, which updates it in place when a date is chosen.
     */
    void showDatePicker(boolean selectStartDate, long currentSelection) {
        Calendar c = Calendar.getInstance();
        if (currentSelection != -1) {
            c.setTimeInMillis(currentSelection);
        }
        new DatePickerDialog(getActivity(),
                new DatePickedListener(this,
                        c, selectStartDate),
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
    }

    ;

    /**
     * Shows a count only when the checkbox is on and both dates are set; otherwise, or when the
     * range holds as many entries as the whole diary, it shows the all-entries text. With 120
     * entries and 30 in range, the plural message gets 30. hit is cast to int to choose the plural
     * form, while the long value fills the text.
     */
    protected void updateRangeInfo() {
        boolean enabled = dateRangeCheckBox.isChecked();
        TextView selectInfo = dateRangeInfoView;
        if (enabled && startDate != -1 && endDate != -1) {
            FragmentActivity activity = getActivity();
            long all = DiaryProvider.Diary.countAll(activity);
            long hit = DiaryProvider.Diary.countInRange(activity, startDate, endDate);
            if (hit < all) {
                selectInfo.setText(getResources().getQuantityString(R.plurals.info_diary_entries_selected, (int) hit, hit));
            } else {
                selectInfo.setText(getString(R.string.info_all_diary_entries_selected));
            }
        } else {
            selectInfo.setText(getString(R.string.info_all_diary_entries_selected));
        }
    }

    ;

    /**
     * Matches the description to the checked format; when no button is checked, the text keeps its
     * previous value.
     */
    protected void updateFormatInfo() {
        switch (formatGroup.getCheckedRadioButtonId()) {
            case R.id.format_csv:
                formatInfoView.setText(R.string.format_csv_info);
                break;
            case R.id.format_html_js:
                formatInfoView.setText(R.string.format_html_js_info);
                break;
            case R.id.format_html:
                formatInfoView.setText(R.string.format_html_info);
                break;
            case R.id.format_binary:
                formatInfoView.setText(R.string.format_binary_info);
                break;
        }
    }

    ;
}
