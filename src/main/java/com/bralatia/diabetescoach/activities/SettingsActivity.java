/*
 * Builds the settings screen of a diabetes diary app, either as one flat list or as a header list
 * with one fragment per section. On Android before 3.0, buildPreferences appends every section's
 * XML resource to a single screen behind its own category heading; on newer releases
 * onBuildHeaders loads headers, and the nested fragments each load one section. Summaries are
 * bound through a shared change listener and refreshed at once from the stored value, while
 * onSharedPreferenceChanged resets cached settings and reschedules reminders. A Google API
 * connection carries a bit mask of requested work (1 for restore buttons, 2 for Google connect),
 * which is run when onConnected fires. Static helpers drive the export, import and delete-exports
 * dialogs over an internal "exports" folder and a public documents folder.
 */
package com.bralatia.diabetescoach.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralatia.base.activities.SettingsActivityBase;
import com.bralatia.base.preferences.ExtendedEditTextPreference;
import com.bralatia.base.preferences.LanguagePreference;
import com.bralatia.base.preferences.WeightPreference;
import com.bralatia.base.units.CarbohydratesUnit;
import com.bralatia.diabetescoach.BackgroundService;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Reminder;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.TrackingApplication;
import com.bralatia.diabetescoach.diabetes.BloodsugarCorrection;
import com.bralatia.diabetescoach.diabetes.DayPart;
import com.bralatia.diabetescoach.diabetes.ExtUnitFormat;
import com.bralatia.diabetescoach.free.R;
import com.bralatia.diabetescoach.preferences.BloodsugarValuePreference;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileFilter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import unnamed.ConnectorProvider;
import unnamed.DataProvider;
import unnamed.DeleteExportsDialogClickListener;
import unnamed.DiaryCountItem;
import unnamed.DiaryQueries;
import unnamed.DiaryStatistics;
import unnamed.DisconnectDialogClickListener;
import unnamed.DriveSyncManager;
import unnamed.GoogleApiConnector;
import unnamed.IdAmountPair;
import unnamed.BaseUtils;
import unnamed.ProRestrictions;
import unnamed.DayBoundaries;
import unnamed.Settings2;
import unnamed.PrivacyPolicyClickListener;
import unnamed.DisableOptionClickListener;
import unnamed.EnableOptionClickListener;
import unnamed.SimpleOptionClickListener;
import unnamed.FirstActionClickListener;
import unnamed.SecondActionClickListener;
import unnamed.ThirdActionClickListener;
import unnamed.MultiPreferenceClickListener;
import unnamed.ExtensionFileFilter;
import unnamed.ConnectDialogClickListener;
import unnamed.RestoreDialogClickListener;
import unnamed.ChoiceDialogClickListener;
import unnamed.CsvFileFilter;
import unnamed.FileChoiceDialogClickListener;
import unnamed.CsvListFileFilter;
import unnamed.MultiChoiceListener2;
import unnamed.SavepointRestoreCallback;
import unnamed.DiaryValueChangeListener;
import unnamed.TranslateRequestListener;
import unnamed.SettingsDialogClickListener;
import unnamed.BackupSummaryUpdater;
import unnamed.BackupListenerAdapter;
import unnamed.PreferenceScreenClickListener;
import unnamed.PreferenceChangeListeners;
import unnamed.PrivacyPolicyClickListener2;
import unnamed.TintDrawable;

/**
 * A {@link PreferenceActivity} that presents a set of application settings. On
 * old Androids, settings are presented as a single list. Otherwise settings are
 * split by category, with category headers.
 */
public class SettingsActivity extends SettingsActivityBase implements SharedPreferences.OnSharedPreferenceChangeListener, ConnectorProvider, GoogleApiClient.ConnectionCallbacks
{
    private static final String TAG = "SettingsActivity";

    /**
     * Single connector for this activity, built with the activity itself. It is handed out through
     * getConnector and also read directly by the static helpers, so the whole screen shares one
     * connection and one requested-mode mask.
     */
    @NonNull
    private final GoogleApiConnector syncSession = new GoogleApiConnector(this);
    /**
     * When set, onConnected and onConnectionSuspended are passed on here instead of being handled
     * by the activity. The sync fragment registers itself so it can rebind its own restore
     * preferences.
     */
    @Nullable
    GoogleApiClient.ConnectionCallbacks connectionCallbacks = null;

    /**
     * Folder name under public external storage used for exports and imports. From KitKat on it
     * takes the platform constant; earlier releases use the literal folder name.
     */
    public static final String documentsDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Environment.DIRECTORY_DOCUMENTS : "Documents";
    /**
     * Savepoints found on the remote backup. They stay null until set through the static setters,
     * and the restore dialogs show nothing while they are null.
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    private DiaryCountItem latestSavepoint = null, historicSavepoint = null;
    /**
     * Timestamp shown when restoring a savepoint with its latest changes
     */
    private long restoreTimestamp = -1L;

    /**
     * Static setters take the activity explicitly, so code holding only a SettingsActivity
     * reference can store restore state on it. The timestamp stays -1 until it is set.
     */
    public static void setRestoreTimestamp(@NonNull SettingsActivity activity, long restoreTimestamp)
    { activity.restoreTimestamp = restoreTimestamp; }

    /**
     * Stores the newest savepoint, which buildSavepointRestoreDialog needs before it will show
     * anything.
     */
    public static void setLatestSavepoint(@NonNull SettingsActivity activity, @Nullable DiaryCountItem latestSavepoint)
    { activity.latestSavepoint = latestSavepoint; }

    /**
     * Stores the older savepoint that buildHistoricRestoreDialog reads; null keeps that dialog
     * from appearing.
     */
    public static void setHistoricSavepoint(@NonNull SettingsActivity activity, @Nullable DiaryCountItem historicSavepoint)
    { activity.historicSavepoint = historicSavepoint; }

    /**
     * Part of the connector-provider contract; it returns the same instance for the activity's
     * whole lifetime.
     */
    @NonNull
    @Override
    public GoogleApiConnector getConnector()
    { return syncSession; }

    /**
     * Passing null gives control of connection events back to the activity.
     */
    public void setConnectionCallbacks(@Nullable GoogleApiClient.ConnectionCallbacks connectionCallbacks)
    { this.connectionCallbacks = connectionCallbacks; }

    /**
     * A registered callback takes over fully; otherwise the activity runs whatever the
     * requested-mode mask asks for and then clears the mask.
     */
    @Override
    public void onConnected(Bundle bundle)
    {
        if (connectionCallbacks == null)
        {
            // Mode is a bit mask. For example, mode 3 runs the restore binding for bit 1 and then
            // the Google connect for bit 2, and both happen in that order before the reset to 0.
            int mode = syncSession.getRequestedMode();
            if ((mode & 1) == 1)
            { startDriveRestore(this, syncSession, findPreference("restore_savepoint_button"), findPreference("restore_savepoint_with_latest_changes_button"), findPreference("restore_historic_savepoint_button")); }
            if ((mode & 2) == 2)
            { startGoogleConnect(this, getPreferenceManager()); }
            // Clearing the mask stops a later reconnect from repeating work that has already run.
            syncSession.setRequestedMode(0);
        }
        else
        { connectionCallbacks.onConnected(bundle); }
    }

    /**
     * Suspension is only forwarded; without a registered callback it is ignored.
     */
    @Override
    public void onConnectionSuspended(int i)
    {
        if (connectionCallbacks != null)
        { connectionCallbacks.onConnectionSuspended(i); }
    }

    /**
     * The listener is registered here and removed in onDestroy, so preference changes trigger
     * reminder rescheduling only while the activity exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Settings.getInstance(this).getPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The home button first steps back within the fragment back stack; it leaves the activity only
     * when there is nothing to pop.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
            // The back-stack check is limited to Honeycomb and later, where fragment managers
            // exist; on older releases the up navigation always runs.
            case android.R.id.home:
                //noinspection ConstantConditions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && getFragmentManager().getBackStackEntryCount() > 0)
                { getFragmentManager().popBackStack(); }
                else
                { NavUtils.navigateUpFromSameTask(this); }
                break;
            default:
                // Any other menu item goes to the base class, and its result is returned
                // unchanged.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Preferences are built after creation is complete, so the base class has already set up the
     * screen and any toolbar.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        buildPreferences();
    }

    /**
     * Runs only on legacy Android; newer releases build their pages through headers and fragments
     * instead.
     */
    private void buildPreferences()
    {
        if (isLegacyAndroid(this))
        {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            // The screen may not exist yet on a first start, so one is created and installed
            // before categories are appended.
            if (preferenceScreen == null)
            {
                preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
                setPreferenceScreen(preferenceScreen);
            }

            // Order matters: each category heading is added first, and then its XML resource is
            // inflated, which appends that section's preferences after the heading on the same
            // screen.
            PreferenceCategory preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.pref_header_general);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_general);

            preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.pref_header_appearance);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_appearance);

            preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.pref_header_user);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_user);

            preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.pref_header_therapy);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_therapy);

            preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.pref_header_insulin);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_insulin);

            preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.pref_category_insulin_pump);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_pump);

            preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.pref_header_bloodsugar_test_reminders);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_bloodsugar_test_reminders);

            preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.navigation_stock);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_consumption);

            preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.pref_header_sync_and_database);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_sync_and_database);

            preferenceCategory = new PreferenceCategory(this);
            preferenceCategory.setTitle(R.string.help_translate_app);
            preferenceScreen.addPreference(preferenceCategory);
            //noinspection deprecation
            addPreferencesFromResource(R.xml.pref_translation);

            // The about entry has no XML resource; it is a plain preference whose intent opens the
            // about activity when tapped.
            Preference preference = new Preference(this);
            preference.setTitle(getString(R.string.pref_header_about));
            preference.setIntent(new Intent(this, AboutActivity.class).setAction(Intent.ACTION_VIEW));
            preferenceScreen.addPreference(preference);

            // The summaries can only be bound after all XML resources are inflated, because
            // findPreference has to find every key on the single screen.
            bindPreferenceSummary(findPreference("theme"), this);
            bindPreferenceSummary(findPreference("food_database_source"), this);
            bindPreferenceSummary(findPreference("sync_enabled"), this);
            bindPreferenceSummary(findPreference("merge_strategy"), this);
            bindPreferenceSummary(findPreference("default_bloodsugar_unit"), this);
            bindPreferenceSummary(findPreference("default_carbohydrates_unit"), this);
            bindPreferenceSummary(findPreference("default_hba1c_unit"), this);
            bindPreferenceSummary(findPreference("default_energy_unit"), this);
            bindPreferenceSummary(findPreference("unit_system"), this);
            bindPreferenceSummary(findPreference("nutrient_unit_system"), this);
            bindContextClickPreference(findPreference("unit_system_options"), this);
            bindPreferenceSummary(findPreference("user_body_size"), this);
            bindPreferenceSummary(findPreference("user_birthday"), this);
            // Weight does not come from shared preferences; its value and summary come from the
            // newest diary entry.
            bindWeightPreference(this, findPreference("user_body_weight"));
            findPreference("privacy_policy").setOnPreferenceClickListener(new PrivacyPolicyClickListener(this));
            bindPreferenceSummary(findPreference("bloodsugar_very_low"), this);
            bindPreferenceSummary(findPreference("bloodsugar_low"), this);
            bindPreferenceSummary(findPreference("bloodsugar_target"), this);
            bindPreferenceSummary(findPreference("bloodsugar_high"), this);
            bindPreferenceSummary(findPreference("bloodsugar_very_high"), this);
            bindPreferenceSummary(findPreference("insulin_factor_input_type"), this);
            bindPreferenceSummary(findPreference("insulin_factor_morning"), this);
            bindPreferenceSummary(findPreference("insulin_factor_noon"), this);
            bindPreferenceSummary(findPreference("insulin_factor_evening"), this);
            bindPreferenceSummary(findPreference("insulin_factor_night"), this);
            bindPreferenceSummary(findPreference("insulin_factor_precision"), this);
            bindPreferenceSummary(findPreference("use_insulin_pump"), this);
            bindPreferenceSummary(findPreference("basis_injection_amount"), this);
            bindPreferenceSummary(findPreference("remind_bloodsugar_test_min_distance"), this);
            bindPreferenceSummary(findPreference("remind_bloodsugar_test_after_meals"), this);
            bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_morning"), this);
            bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_morning"), this);
            bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_noon"), this);
            bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_noon"), this);
            bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_evening"), this);
            bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_evening"), this);
            bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_night"), this);
            bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_night"), this);
            bindPreferenceSummary(findPreference("day_begin_morning"), this);
            bindPreferenceSummary(findPreference("day_begin_noon"), this);
            bindPreferenceSummary(findPreference("day_begin_evening"), this);
            bindPreferenceSummary(findPreference("day_begin_night"), this);
            bindPreferenceSummary(findPreference("replace_insulin_pen_needle_after_usages"), this);
            bindPreferenceSummary(findPreference("replace_lancet_after_usages"), this);
            bindPreferenceSummary(findPreference("google_login_enabled"), this);
            bindPreferenceSummary(findPreference("drive_sync_enabled"), this);
            bindPreferenceSummary(findPreference("drive_merge_strategy"), this);
            bindPreferenceSummary(findPreference("merge_strategy"), this);
            // The legacy screen passes the activity itself as the context that the translation
            // request listener receives.
            bindTranslationRequest((LanguagePreference)findPreference("translation_target_language"), findPreference("translation_submit_request"), this);
            // Legacy mode passes this activity as the preference activity and null as the
            // fragment, so dialogs started later report their results back to the activity.
            bindDataClickListeners(  this, syncSession, this, null, findPreference("database_info"), findPreference("delete_drive_files")
                                   , findPreference("restore_savepoint_button"), findPreference("restore_savepoint_with_latest_changes_button")
                                   , findPreference("restore_historic_savepoint_button"), findPreference("export_button")
                                   , findPreference("import_button"), findPreference("clear_database_button")
                                   , findPreference("manage_exports_button") );
            //noinspection ConstantConditions
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                // On pre-Honeycomb releases the toolbar is moved to the top of its parent's
                // drawing order, and the parent is laid out and redrawn so the toolbar appears
                // above the preference list.
                if (toolbar != null)
                {
                    toolbar.bringToFront();
                    toolbar.getParent().requestLayout();
                    ((ViewGroup)toolbar.getParent()).invalidate();
                }
            }
        }
    }

    /**
     * Two panes are used only on extra-large screens running Honeycomb or later. A legacy device
     * always gets the single flat list.
     */
    @Override
    public boolean onIsMultiPane()
    { return isLargeScreen(this) && !isLegacyAndroid(this); }

    /**
     * Determines whether the device has an extra large screen.
     */
    private static boolean isLargeScreen(@NonNull Context context)
    { return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE; }

    /**
     * The context parameter is not read; the result depends only on the running API level.
     */
    private static boolean isLegacyAndroid(Context context)
    { return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB; }

    /**
     * Loads the preference headers unless running on Android before 3.0.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(@NonNull List<Header> target)
    {
        // On legacy Android no headers are loaded, and buildPreferences fills the screen instead.
        if (!isLegacyAndroid(this))
        {
            loadHeadersFromResource(R.xml.pref_headers, target);

            // Before Lollipop, header icons are resolved from theme attributes so that they follow
            // the current theme.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                //noinspection ConstantConditions
                TypedArray a = obtainStyledAttributes(new int[]{  R.attr.iconGeneralSettings, R.attr.iconStyle, R.attr.iconPersonal, R.attr.iconTherapy
                                                           , R.attr.iconInsulinPen, R.attr.iconInsulinPump, R.attr.iconBloodsugarSimple
                                                           , R.attr.iconStock, R.attr.iconSync, R.attr.iconTranslate, R.attr.iconLauncher });
                // Each index must match the position of its attribute in the array above; the
                // second argument is the drawable used when the theme does not define that
                // attribute.
                int iconGeneralSettings = a.getResourceId(0, R.drawable.ic_general_settings)
                  , iconStyle           = a.getResourceId(1, R.drawable.ic_style)
                  , iconPersonal        = a.getResourceId(2, R.drawable.ic_personal)
                  , iconTherapy         = a.getResourceId(3, R.drawable.ic_therapy)
                  , iconInsulinPen      = a.getResourceId(4, R.drawable.ic_insulin_pen)
                  , iconInsulinPump     = a.getResourceId(5, R.drawable.ic_insulin_pump)
                  , iconBloodsugar      = a.getResourceId(6, R.drawable.ic_blood_simple)
                  , iconStock           = a.getResourceId(7, R.drawable.ic_stock)
                  , iconSync            = a.getResourceId(8, R.drawable.ic_sync)
                  , iconTranslate       = a.getResourceId(9, R.drawable.ic_translate)
                  , iconAbout           = a.getResourceId(10, R.drawable.ic_launcher_actionbar);
                // The typed array is recycled once all resource ids have been copied into local
                // variables, because it must not be read after recycling.
                a.recycle();
                // Headers are matched on their title resource. A header that fits none of the
                // listed titles asks ProRestrictions for an icon and keeps its own icon when the
                // answer is 0.
                for (Header header : target)
                {
                    if (header.titleRes == R.string.pref_header_general)
                    { header.iconRes = iconGeneralSettings; }
                    else
                    if (header.titleRes == R.string.pref_header_appearance)
                    { header.iconRes = iconStyle; }
                    else
                    if (header.titleRes == R.string.pref_header_user)
                    { header.iconRes = iconPersonal; }
                    else
                    if (header.titleRes == R.string.pref_header_therapy)
                    { header.iconRes = iconTherapy; }
                    else
                    if (header.titleRes == R.string.pref_header_insulin)
                    { header.iconRes = iconInsulinPen; }
                    else
                    if (header.titleRes == R.string.pref_category_insulin_pump)
                    { header.iconRes = iconInsulinPump; }
                    else
                    if (header.titleRes == R.string.pref_header_bloodsugar_test_reminders)
                    { header.iconRes = iconBloodsugar; }
                    else
                    if (header.titleRes == R.string.navigation_stock)
                    { header.iconRes = iconStock; }
                    else
                    if (header.titleRes == R.string.pref_header_sync_and_database)
                    { header.iconRes = iconSync; }
                    else
                    if (header.titleRes == R.string.help_translate_app)
                    { header.iconRes = iconTranslate; }
                    else
                    if (header.titleRes == R.string.pref_header_about)
                    { header.iconRes = iconAbout; }
                    else
                    {
                        int proIcon = ProRestrictions.getProHeaderIcon(this, header.titleRes);
                        if (proIcon != 0)
                        { header.iconRes = proIcon; }
                    }
                }
            }
        }
    }

    /**
     * A confirmation dialog: "no" closes it without further action, and "yes" passes the activity
     * and manager to a RestoreDialogClickListener.
     */
    public static void showSyncDisabledDialog(@NonNull SettingsActivity activity, @NonNull PreferenceManager manager)
    {
        BaseUtils.createDialogBuilder(activity).setTitle(R.string.title_synchronization_disabled)
                                               .setMessage(R.string.message_synchronization_delete_on_google_account)
                                               .setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new RestoreDialogClickListener(activity, manager)).show();
    }

    /**
     * This works only once the connector has an API client; with a null client the call does
     * nothing and nothing is queued.
     */
    public static void startGoogleConnect(@NonNull SettingsActivity activity, @NonNull PreferenceManager manager)
    {
        GoogleApiConnector connector = activity.syncSession;
        GoogleApiClient googleApiClient = connector.getApiClient();
        if (googleApiClient != null)
        { DriveSyncManager.getOrCreate(activity, new DataProvider(activity), googleApiClient, new SavepointRestoreCallback(activity, connector, manager)); }
    }

    /**
     * Produces the text appended after a day-part label: an empty string when no begin is known,
     * otherwise the begin wrapped in parentheses after a space, so a begin of "X" gives " (X)".
     */
    @NonNull
    public static String formatDayPartSuffix(@NonNull Context context, @NonNull DayPart part)
    {
        String begin = DayBoundaries.getInstance(context).formatBegin(context, part);
        return begin == null ? "" : " ("+begin+")";
    }

    /**
     * The result is returned straight from BaseUtils.startGooglePlay2 for the hard-coded package
     * name.
     */
    public static boolean isNutratorFreeAvailable(@NonNull Context context)
    { return BaseUtils.startGooglePlay2(context, "com.bralatia.nutrator.free"); }

    public static boolean isNutratorProAvailable(@NonNull Context context)
    { return BaseUtils.startGooglePlay2(context, "com.bralatia.nutrator.pro"); }

    /**
     * True when either of the two hard-coded companion packages is installed. The free package is
     * checked first, and the second check is skipped once it returns true.
     */
    public static boolean isAnyNutratorInstalled(@NonNull Context context)
    { return isNutratorFreeInstalled2(context) || isNutratorProInstalled(context); }

    public static boolean isNutratorFreeInstalled2(@NonNull Context context)
    { return isPackageInstalled(context, "com.bralatia.nutrator.free"); }

    public static boolean isNutratorProInstalled(@NonNull Context context)
    { return isPackageInstalled(context, "com.bralatia.nutrator.pro"); }

    /**
     * Detection relies on getPackageInfo throwing NameNotFoundException for a package that is
     * absent. A missing package manager is logged and also gives false.
     */
    public static boolean isPackageInstalled(@NonNull Context context, @NonNull String packageName)
    {
        boolean result = false;
        PackageManager manager = context.getPackageManager();
        if (manager == null)
        { Log.e(TAG, "isNutratorFreeInstalled() PackageManager not available"); }
        else
        {
            try
            {
                manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                result = true;
            }
            catch (PackageManager.NameNotFoundException ignored) {}
        }
        return result;
    }

    /**
     * The stored value and the shown value differ. A factor of 2.0 is stored as "2.0", but the
     * locale format with at most one fraction digit shows it as "2".
     */
    private static void storeMorningInsulinFactor(@NonNull SharedPreferences preferences, @NonNull Preference preference, float factor)
    {
        // apply writes to storage asynchronously, while the in-memory shared preferences update at
        // once, so listeners triggered just after this line read the new value.
        preferences.edit().putString("insulin_factor_morning", Float.toString(factor)).apply();
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        setPreferenceText("insulin_factor_morning", preference, format.format(factor));
    }

    private static void storeNoonInsulinFactor(@NonNull SharedPreferences preferences, @NonNull Preference preference, float factor)
    {
        preferences.edit().putString("insulin_factor_noon", Float.toString(factor)).apply();
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        setPreferenceText("insulin_factor_noon", preference, format.format(factor));
    }

    private static void storeEveningInsulinFactor(@NonNull SharedPreferences preferences, @NonNull Preference preference, float factor)
    {
        preferences.edit().putString("insulin_factor_evening", Float.toString(factor)).apply();
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        setPreferenceText("insulin_factor_evening", preference, format.format(factor));
    }

    private static void storeNightInsulinFactor(@NonNull SharedPreferences preferences, @NonNull Preference preference, float factor)
    {
        preferences.edit().putString("insulin_factor_night", Float.toString(factor)).apply();
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        setPreferenceText("insulin_factor_night", preference, format.format(factor));
    }

    /**
     * Both values of a correction are written in a single editor commit, so readers never see the
     * amount of one correction together with the offset of another.
     */
    public static void storeMorningCorrection(@NonNull SharedPreferences preferences, @NonNull Preference preference, @NonNull BloodsugarCorrection.Data correction)
    {
        preferences.edit().putString("bloodsugar_up_per_carbohydrate_gram_morning", Settings2.formatFloat(correction.amount))
                          .putString("bloodsugar_down_per_insulin_unit_morning", Settings2.formatFloat(correction.offset)).apply();
        // The UI is updated for each key separately through setPreferenceText, which also calls
        // each preference's change listener.
        setPreferenceText("bloodsugar_up_per_carbohydrate_gram_morning", preference, Settings2.formatFloat(correction.amount));
        setPreferenceText("bloodsugar_down_per_insulin_unit_morning", preference, Settings2.formatFloat(correction.offset));
    }

    public static void storeNoonCorrection(@NonNull SharedPreferences preferences, @NonNull Preference preference, @NonNull BloodsugarCorrection.Data correction)
    {
        preferences.edit().putString("bloodsugar_up_per_carbohydrate_gram_noon", Settings2.formatFloat(correction.amount))
                          .putString("bloodsugar_down_per_insulin_unit_noon", Settings2.formatFloat(correction.offset)).apply();
        setPreferenceText("bloodsugar_up_per_carbohydrate_gram_noon", preference, Settings2.formatFloat(correction.amount));
        setPreferenceText("bloodsugar_down_per_insulin_unit_noon", preference, Settings2.formatFloat(correction.offset));
    }

    public static void storeEveningCorrection(@NonNull SharedPreferences preferences, @NonNull Preference preference, @NonNull BloodsugarCorrection.Data correction)
    {
        preferences.edit().putString("bloodsugar_up_per_carbohydrate_gram_evening", Settings2.formatFloat(correction.amount))
                          .putString("bloodsugar_down_per_insulin_unit_evening", Settings2.formatFloat(correction.offset)).apply();
        setPreferenceText("bloodsugar_up_per_carbohydrate_gram_evening", preference, Settings2.formatFloat(correction.amount));
        setPreferenceText("bloodsugar_down_per_insulin_unit_evening", preference, Settings2.formatFloat(correction.offset));
    }

    public static void storeNightCorrection(@NonNull SharedPreferences preferences, @NonNull Preference preference, @NonNull BloodsugarCorrection.Data correction)
    {
        preferences.edit().putString("bloodsugar_up_per_carbohydrate_gram_night", Settings2.formatFloat(correction.amount))
                          .putString("bloodsugar_down_per_insulin_unit_night", Settings2.formatFloat(correction.offset)).apply();
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        setPreferenceText("bloodsugar_up_per_carbohydrate_gram_night", preference, Settings2.formatFloat(correction.amount));
        setPreferenceText("bloodsugar_down_per_insulin_unit_night", preference, Settings2.formatFloat(correction.offset));
    }

    /**
     * The given preference is only used to reach its preference manager. The text goes to
     * whichever preference has the key, so callers can update a sibling.
     */
    private static void setPreferenceText(@NonNull String key, @NonNull Preference preference, @NonNull String text)
    {
        // The lookup covers the whole hierarchy of the manager, so the key may belong to a
        // different category or page than the given preference.
        Preference p = preference.getPreferenceManager().findPreference(key);
        if (p instanceof EditTextPreference)
        { ((EditTextPreference)p).setText(text); }
        else
        if (p instanceof ExtendedEditTextPreference)
        { ((ExtendedEditTextPreference)p).setText(text); }
        // The change listener is called by hand with the new text, so the summary refreshes just
        // as it would after an edit by the user.
        Preference.OnPreferenceChangeListener listener = p.getOnPreferenceChangeListener();
        if (listener != null)
        { listener.onPreferenceChange(p, text); }
    }

    /**
     * Binds the preference's summary to its value.
     *
     * @see #triggerPreferenceChange(Preference)
     */
    protected static void bindPreferenceSummary(@Nullable Preference preference, @NonNull SettingsActivity activity)
    {
        // A null preference is only logged. The four per-carbohydrate keys get only their suffix
        // and factor set, with no change listener and no immediate refresh.
        if (preference == null)
        { Log.e(TAG, "bindPreferenceSummaryToValue() Got a null preference!"); }
        else
        if ("bloodsugar_up_per_carbohydrate_gram_morning".equals(preference.getKey())
            || "bloodsugar_up_per_carbohydrate_gram_noon".equals(preference.getKey())
            || "bloodsugar_up_per_carbohydrate_gram_evening".equals(preference.getKey())
            || "bloodsugar_up_per_carbohydrate_gram_night".equals(preference.getKey()))
        { updatePerCarbohydratePreference2(preference); }   // Extra update code needed
        else
        {
            // The entries of the food-source list are filled in code, with values "0", "1" and "2"
            // matching the three labels in order, so the stored index picks the right label.
            if ("food_database_source".equals(preference.getKey()) && preference instanceof ListPreference)
            {
                ListPreference listPreference = (ListPreference)preference;
                Resources res = listPreference.getContext().getResources();
                listPreference.setEntries(new CharSequence[]{ res.getString(R.string.pref_food_database_source_intern)
                                                            , res.getString(R.string.pref_food_database_source_nutrator_free)
                                                            , res.getString(R.string.pref_food_database_source_nutrator_pro) });
                listPreference.setEntryValues(new CharSequence[]{ Integer.toString(0)
                                                                , Integer.toString(1)
                                                                , Integer.toString(2) });
            }
            else
            if ("sync_enabled".equals(preference.getKey()) || "merge_strategy".equals(preference.getKey()))
            {
                // Sync and merge options are usable only when a companion package is installed.
                // When none is, they are disabled and every summary variant shows a not-installed
                // message.
                boolean available = isAnyNutratorInstalled(activity);
                preference.setEnabled(available);
                if (!available)
                {
                    String message = preference.getContext().getString(R.string.pref_summary_nutrator_not_installed);
                    preference.setSummary(message);
                    if (preference instanceof CheckBoxPreference)
                    {
                        CheckBoxPreference checkBox = (CheckBoxPreference)preference;
                        checkBox.setSummaryOn(message);
                        checkBox.setSummaryOff(message);
                    }
                }
            }

            // Set the listener to watch for value changes:
            preference.setOnPreferenceChangeListener(PreferenceChangeListeners.getChangeListener());

            // Trigger the listener immediately with the preference's current value:
            triggerPreferenceChange(preference);
        }
    }

    /**
     * Triggers the preference change listener on the given 'preference' with the current stored value.
     * Invokes PreferenceChangeListeners.getChangeListener()#onPreferenceChange(Preference, Object)
     * @see #bindPreferenceSummary(Preference, SettingsActivity)
     */
    public static void triggerPreferenceChange(@NonNull Preference preference)
    {
        // Tries the stored types in a fixed order: string, long, int, float and then boolean,
        // moving on each time the getter throws ClassCastException.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
        // A key that has never been stored is returned as "" by the first getter, so the listener
        // receives an empty string rather than a typed default. A stored int fails the string and
        // long getters and succeeds on the third try.
        try
        { PreferenceChangeListeners.getChangeListener().onPreferenceChange(preference, sharedPreferences.getString(preference.getKey(), "")); }
        catch (ClassCastException ignore)
        {
            try
            { PreferenceChangeListeners.getChangeListener().onPreferenceChange(preference, sharedPreferences.getLong(preference.getKey(), -1L)); }
            catch (ClassCastException ignore2)
            {
                try
                { PreferenceChangeListeners.getChangeListener().onPreferenceChange(preference, sharedPreferences.getInt(preference.getKey(), -1)); }
                catch (ClassCastException ignore3)
                {
                    try
                    { PreferenceChangeListeners.getChangeListener().onPreferenceChange(preference, sharedPreferences.getFloat(preference.getKey(), -1f)); }
                    catch (ClassCastException ignore4)
                    {
                        try
                        { PreferenceChangeListeners.getChangeListener().onPreferenceChange(preference, sharedPreferences.getBoolean(preference.getKey(), false)); }
                        catch (ClassCastException e)
                        { Log.e(TAG, "bindPreferenceSummaryToValue() Unexpected preference data type of preference \""+preference.getKey()+"\": "+e.getMessage()); }
                    }
                }
            }
        }
    }

    /**
     * Anything other than a BloodsugarValuePreference is only logged, and null ends up in that
     * branch as well.
     */
    private static void updatePerCarbohydratePreference2(@Nullable Preference preference)
    {
        if (!(preference instanceof BloodsugarValuePreference))
        { Log.e(TAG, "updatePerCarbohydratePreference() Unexpected preference type "+preference); }
        else
        {
            BloodsugarValuePreference bbValuePreference = (BloodsugarValuePreference)preference;
            Context context = preference.getContext();
            CarbohydratesUnit unit = new DataProvider(context).getCarbohydratesUnit();
            String newSuffix;
            float factor;
            // The suffix and factor depend on the carbohydrate unit the data provider reports. For
            // example, a bread unit gives factor 12 and the per-bread-unit suffix, while an
            // unlisted unit falls back to factor 1 and the per-gram suffix.
            switch (unit)
            {
                case CARBOHYDRATE_UNIT:
                    factor = 10;
                    newSuffix = context.getString(R.string.per_carbohydrate_unit);
                    break;
                case BREAD_UNIT:
                    factor = 12;
                    newSuffix = context.getString(R.string.per_bread_unit);
                    break;
                case MEALY_EQUIVALENTS:
                    factor = 25;
                    newSuffix = context.getString(R.string.per_equivalent_mealy);
                    break;
                case MILK_EQUIVALENTS:
                    factor = 10;
                    newSuffix = context.getString(R.string.per_equivalent_milk);
                    break;
                case FRUIT_EQUIVALENTS:
                    factor = 15;
                    newSuffix = context.getString(R.string.per_equivalent_fruit);
                    break;
                default:
                    factor = 1;
                    newSuffix = context.getString(R.string.per_carbohydrate_gram);
            }
            // The same suffix is used for the summary and for the edit field, so both show the
            // same unit.
            bbValuePreference.setExtraSummary(newSuffix);
            bbValuePreference.setEditSuffix(newSuffix);
            bbValuePreference.setFactor(factor);
        }
    }

    /**
     * Preferences of any other type, and null, are left untouched.
     */
    private static void bindWeightPreference(@NonNull Context context, @Nullable Preference preference)
    {
        if (preference instanceof WeightPreference)
        {
            WeightPreference weightPreference = (WeightPreference)preference;
            // The query returns the newest weight entry as of now. When it finds nothing, the
            // stored value is kept and the summary invites the user to add a weight.
            IdAmountPair newestPair = DiaryQueries.getLatestWeightEntry(context, DiaryProvider.Diary.CONTENT_URI, System.currentTimeMillis());
            if (newestPair != null)
            { weightPreference.setValue(newestPair.amount); }
            // The summary is set whether or not an entry exists, and then the change listener is
            // attached so that later edits go to the diary.
            setWeightSummary(context, preference, newestPair);
            preference.setOnPreferenceChangeListener(new DiaryValueChangeListener(context));
        }
    }

    /**
     * Returns the pair it was given, so callers can update the summary and keep the value in one
     * expression. A null preference skips the update.
     */
    @Nullable
    public static IdAmountPair setWeightSummary(@NonNull Context context, @Nullable Preference preference, @Nullable IdAmountPair newestPair)
    {
        if (preference != null)
        {
            if (newestPair == null)
            { preference.setSummary(context.getString(R.string.weight_measurements_none_select_to_add)); }
            else
            {
                // The summary shows the weight in the user's unit format and the entry date in the
                // default date format.
                String summary = context.getString(  R.string.weight_measurements_last_at_change_to_modify
                                                   , ExtUnitFormat.fromContext(context).formatWeightFloat(newestPair.amount)
                                                   , DateFormat.getDateInstance().format(new Date(newestPair.time)));
                preference.setSummary(summary);
            }
        }
        return newestPair;
    }

    /**
     * Headers whose intent data uses the "market" scheme start that intent directly; all other
     * headers go through the normal header handling.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onHeaderClick(@NonNull Header header, int position)
    {
        Intent intent = header.intent;
        if (intent != null && intent.getData() != null && "market".equals(intent.getData().getScheme()))
        { startActivity(intent); }
        else
        { super.onHeaderClick(header, position); }
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(@NonNull String fragmentName)
    {
        // On legacy Android every fragment is refused. From Honeycomb on only the ten nested
        // fragment classes listed are accepted, so any new page fragment must be added here or its
        // header will not open.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && (  fragmentName.equals(GeneralPreferenceFragment.class.getName())
                   || fragmentName.equals(AppearancePreferenceFragment.class.getName())
                   || fragmentName.equals(UserDataPreferenceFragment.class.getName())
                   || fragmentName.equals(TherapyPreferenceFragment.class.getName())
                   || fragmentName.equals(InsulinPreferenceFragment.class.getName())
                   || fragmentName.equals(InsulinPumpPreferenceFragment.class.getName())
                   || fragmentName.equals(BloodsugarTestRemindersPreferenceFragment.class.getName())
                   || fragmentName.equals(ConsumptionPreferenceFragment.class.getName())
                   || fragmentName.equals(SyncAndDatabasePreferenceFragment.class.getName())
                   || fragmentName.equals(TranslationPreferenceFragment.class.getName())  );
    }

    /**
     * Every activity result is passed to the connector, which receives the results of its own
     * connection and sign-in requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    { syncSession.onActivityResult(requestCode, resultCode, data); }

    /**
     * Runs for any change in the shared preferences registered in onCreate, including writes made
     * by code rather than by the user.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, @NonNull String key)
    {
        // The reset runs before any key-specific work, so the reminder code and applyPreference
        // see the new values.
        Settings2.reset();
        switch (key)
        {
            case "basis_injection_time":
            case "basis_injection_amount":
            case "remind_basis_injection":
                // Any change to the basal injection time, amount or reminder switch reschedules
                // that reminder, with 0L passed as the time argument.
                Reminder.scheduleBasisInsulinReminder(this, 0L);
                break;
            case "remind_bloodsugar_tests":
            case "remind_bloodsugar_test_min_distance":
            case "remind_bloodsugar_test_after_meals":
            case "remind_bloodsugar_test_time1":
            case "remind_bloodsugar_test_time2":
            case "remind_bloodsugar_test_time3":
                // All six test-reminder keys share one rescheduling call, so adding a test time
                // key needs a new case here.
                Reminder.scheduleBasisRateTestReminder(this, 0L);
                break;
            case "notification_enabled":
                // The notification is refreshed by the background service through an intent
                // action, not inside this activity.
                startService(new Intent(this, BackgroundService.class).setAction("update_notification"));
                break;
            default:
                // Every other key goes to the settings object, which decides what to apply.
                Settings.getInstance(this).applyPreference(this, key);
        }
    }

    /**
     * The listener is removed and the connector disconnected before super.onDestroy, while the
     * activity is still valid for both calls.
     */
    @Override
    protected void onDestroy()
    {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        syncSession.disconnectThen(this, null);

        super.onDestroy();
    }

    /**
     * Translation preferences header
     */
    private static void bindTranslationRequest(@NonNull LanguagePreference translationLanguage, @NonNull Preference translationRequest, @NonNull SettingsActivity context)
    { translationRequest.setOnPreferenceClickListener(new TranslateRequestListener(translationLanguage, context)); }

    /**
     * Refreshes the summary of the data section and the enabled state of its buttons from the
     * diary statistics and the export folders. A null connector skips the remote restore binding,
     * which lets a plain refresh avoid starting a connection.
     */
    public static void configureDataPreferences( @NonNull Context context, @Nullable GoogleApiConnector connector
                                                , @NonNull Preference databaseInfo, @NonNull Preference restoreSavepoint
                                                , @NonNull Preference restoreLatest, @NonNull Preference restoreHistoricSavepoint
                                                , @NonNull Preference export, @NonNull Preference importPreference
                                                , @NonNull Preference clearDatabase, @NonNull Preference manageExports)
    {
        if (databaseInfo != null)
        {
            DiaryStatistics statistics = DiaryProvider.Diary.getStatistics(context);
            long entries = statistics.getEntryCount();
            Resources resources = context.getResources();
            // An empty diary shows a plain message. Otherwise the entry count, cast to int to pick
            // the plural form, and the extra count are put into italic HTML.
            CharSequence countInfo = entries == 0L ? resources.getString(R.string.diary_empty)
                                                   : Html.fromHtml("<i>" + resources.getString(R.string.diary_entry_contains, resources.getQuantityString(R.plurals.entries, (int)entries, entries), statistics.getExtraCount()) + "</i>");
            databaseInfo.setSummary(countInfo);
            boolean noEntries = entries == 0L;
            // Export and clear need at least one entry; import is always enabled, because it adds
            // data to the diary.
            export.setEnabled(!noEntries);
            clearDatabase.setEnabled(!noEntries);
            importPreference.setEnabled(true);
            File internalDirectory = new File(context.getFilesDir(), "exports");
            File externalDirectory = Environment.getExternalStoragePublicDirectory(documentsDirectory);
            FileFilter csvFilter = createExtensionFilter("csv"), htmlFilter = createExtensionFilter("html");
            // File.listFiles returns null when a folder does not exist or cannot be read, which is
            // why every result is checked for null below.
            File[] csvFiles = internalDirectory.listFiles(csvFilter), csvFilesExt = externalDirectory.listFiles(csvFilter)
                 , htmlFiles = internalDirectory.listFiles(htmlFilter), htmlFilesExt = externalDirectory.listFiles(htmlFilter);
            // Managing exports is possible as soon as any CSV or HTML file exists in either
            // folder; for example, a single HTML file in the public folder is enough.
            manageExports.setEnabled((csvFiles != null && csvFiles.length > 0) || (csvFilesExt != null && csvFilesExt.length > 0)
                                     || (htmlFiles != null && htmlFiles.length > 0) || (htmlFilesExt != null && htmlFilesExt.length > 0));
            // Binding the restore buttons can open a connection, so it is done only when a
            // connector was passed in.
            if (connector != null)
            { bindRestoreButtons(context, connector, restoreSavepoint, restoreLatest, restoreHistoricSavepoint); }
        }
    }

    /**
     * A click opens the dialog through SettingsDialogClickListener built with the given context.
     */
    private static void bindContextClickPreference(@NonNull Preference unitSystemOptions, @NonNull Context context)
    { unitSystemOptions.setOnPreferenceClickListener(new SettingsDialogClickListener(context)); }

    /**
     * Public entry point used by the fragment's onConnected; it hands its arguments unchanged to
     * startDriveRestore.
     */
    public static void bindRestoreButtons( @NonNull Context context, @NonNull GoogleApiConnector connector
                                          , @NonNull Preference restoreSavepoint, @NonNull Preference restoreSavepointWithNewestChanges
                                          , @NonNull Preference fetchingHistoricSavepoint)
    { startDriveRestore(context, connector, restoreSavepoint, restoreSavepointWithNewestChanges, fetchingHistoricSavepoint); }

    /**
     * With a connection, a summary updater for the three restore preferences is attached through
     * the sync manager. While connecting, bit 1 is added to the mask for onConnected to handle;
     * otherwise a new connection starts with bit 1 added, so a mask of 2 turns into connect(3).
     */
    private static void startDriveRestore( @NonNull Context context, @NonNull GoogleApiConnector connector
                                         , @NonNull Preference restoreSavepoint, @NonNull Preference restoreSavepointWithNewestChanges
                                         , @NonNull Preference fetchingHistoricSavepoint)
    {
        if (connector.isConnected())
        {
            // The client can still be null right after connecting, and then nothing is bound and
            // nothing is queued.
            GoogleApiClient googleApiClient = connector.getApiClient();
            if (googleApiClient != null)
            {
                BackupSummaryUpdater updater = new BackupSummaryUpdater(context, restoreSavepointWithNewestChanges, restoreSavepoint, fetchingHistoricSavepoint);
                DriveSyncManager.getOrCreate(context, new DataProvider(context), googleApiClient, new BackupListenerAdapter(updater));
            }
        }
        else
        if (connector.isConnecting())
        { connector.setRequestedMode(connector.getRequestedMode() | 1); }
        else
        { connector.connect(connector.getRequestedMode() | 1); }
    }

    /**
     * Wires every button of the data section. Results of started dialogs go to the fragment when
     * one is given and to the preference activity otherwise.
     */
    static void bindDataClickListeners( @NonNull PreferenceActivity activity, @Nullable GoogleApiConnector connector
                                      , @Nullable PreferenceActivity preferenceActivity, @Nullable PreferenceFragment preferenceFragment
                                      , @NonNull Preference databaseInfo, @NonNull Preference deleteDriveBackups
                                      , @NonNull Preference restoreSavepoint, @NonNull Preference restoreSavepointWithNewestChanges
                                      , @NonNull Preference restoreHistoricSavepoint
                                      , @NonNull Preference exportButton, @NonNull Preference importButton
                                      , @NonNull Preference clearDatabase, @NonNull Preference manageExports)
    {
        // At least one target for activity results is required, because startActivityForResultOn
        // would otherwise do nothing.
        if (preferenceActivity == null && preferenceFragment == null)
        { throw new IllegalArgumentException("Activity and fragment are both null"); }
        // Database preferences header:
        restoreSavepoint.setEnabled(false);
        restoreSavepointWithNewestChanges.setEnabled(false);
        restoreHistoricSavepoint.setEnabled(false);
        // The three restore buttons are disabled before this refresh, so they stay off until the
        // connection has bound them.
        configureDataPreferences(activity, connector, databaseInfo, restoreSavepoint, restoreSavepointWithNewestChanges, restoreHistoricSavepoint, exportButton, importButton, clearDatabase, manageExports);
        // The delete-remote-files entry gets both possible hosts and the context activity, as do
        // the export, import and clear buttons below.
        deleteDriveBackups.setOnPreferenceClickListener(new PreferenceScreenClickListener(preferenceActivity, preferenceFragment, activity));
        restoreSavepoint.setOnPreferenceClickListener(new DisableOptionClickListener(activity));
        restoreSavepointWithNewestChanges.setOnPreferenceClickListener(new EnableOptionClickListener(activity));
        restoreHistoricSavepoint.setOnPreferenceClickListener(new SimpleOptionClickListener(activity));
        exportButton.setOnPreferenceClickListener(new FirstActionClickListener(activity, preferenceActivity, preferenceFragment));
        importButton.setOnPreferenceClickListener(new SecondActionClickListener(activity, preferenceActivity, preferenceFragment));
        clearDatabase.setOnPreferenceClickListener(new ThirdActionClickListener(activity, preferenceActivity, preferenceFragment));
        // The manage-exports listener receives every data preference, which lets it refresh the
        // whole section after deleting files.
        manageExports.setOnPreferenceClickListener(new MultiPreferenceClickListener(activity, databaseInfo, restoreSavepoint, restoreSavepointWithNewestChanges, restoreHistoricSavepoint, exportButton, importButton, clearDatabase, manageExports));
    }

    /**
     * Creates a new file filter based on extension
     * @param extension A required extension string.
     * @return A new file filter
     */
    protected static FileFilter createExtensionFilter(@NonNull String extension)
    { return new ExtensionFileFilter(extension); }

    /**
     * Deletes checked files and returns the number of files that could be deleted
     * @param files the files to process
     * @param checkedItems the checked states of all listed files
     * @param checkedItemsOffset the start offset in the checkedItems array for the given files array
     * @return the number of files that could be deleted
     */
    @SuppressWarnings("WeakerAccess")
    public static int countDeletedFiles(@Nullable File[] files, @NonNull boolean[] checkedItems, int checkedItemsOffset)
    {
        // Files and flags are walked in step: files[i] pairs with checkedItems[offset + i]. With
        // three files and offset 2, flags 2, 3 and 4 are read. A file that fails to delete is not
        // counted, and a null array gives 0.
        int result = 0;
        if (files != null)
        {
            for (int i = 0, checkedItemsI = checkedItemsOffset, length = files.length; i < length; ++i, ++checkedItemsI)
            {
                if (checkedItems[checkedItemsI])
                {
                    File file = files[i];
                    if (file.delete())
                    { ++result; }
                }
            }
        }
        return result;
    }

    /**
     * The dialog type is passed as an intent extra to the dialog activity.
     */
    private static void startDialogActivityByType(@NonNull Context context, @Nullable PreferenceActivity activity, @Nullable PreferenceFragment fragment, int type)
    { startActivityForResultOn(new Intent(context, SettingsDialogActivity.class).putExtra("dialog_type", type), activity, fragment); }

    /**
     * Type 5 with a file path passed in the "file_path" extra.
     */
    public static void startDialogActivityByPath(@NonNull Context context, @Nullable PreferenceActivity activity, @Nullable PreferenceFragment fragment, @NonNull String filePath)
    { startActivityForResultOn(new Intent(context, SettingsDialogActivity.class).putExtra("dialog_type", 5).putExtra("file_path", filePath), activity, fragment); }

    /**
     * The fragment is preferred, so its onActivityResult runs and refreshes the data section.
     * Request code 1 is used in every case, and when both hosts are null nothing is started.
     */
    private static void startActivityForResultOn(@NonNull Intent intent, @Nullable PreferenceActivity activity, @Nullable PreferenceFragment fragment)
    {
        if (fragment != null)
        { fragment.startActivityForResult(intent, 1); }
        else if (activity != null)
        { activity.startActivityForResult(intent, 1); }
    }

    /**
     * The activity must be a SettingsActivity, because the cast fails otherwise. Nothing is shown
     * until a latest savepoint is stored and the connector has a client.
     */
    public static void buildSavepointRestoreDialog(@NonNull final PreferenceActivity activity, boolean withNewestChanges)
    {
        SettingsActivity me = (SettingsActivity)activity;
        if (me.latestSavepoint != null)
        {
            final GoogleApiClient googleApiClient = me.syncSession.getApiClient();
            if (googleApiClient != null)
            {
                // The relative time uses the stored restore timestamp when newest changes are
                // included and the savepoint's own last change otherwise, with minute resolution.
                BaseUtils.createDialogBuilder(activity).setTitle(R.string.action_restore_backup)
                                        .setMessage(Html.fromHtml(activity.getString(  R.string.confirm_restore_backup
                                                                                     , DateUtils.getRelativeTimeSpanString(  withNewestChanges ? me.restoreTimestamp : me.latestSavepoint.getLastChange()
                                                                                                                           , System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS))))
                                        .setPositiveButton(android.R.string.yes, new ConnectDialogClickListener(activity, googleApiClient, withNewestChanges))
                                        .setNegativeButton(android.R.string.no, null).show();
            }
        }
    }

    /**
     * As with the savepoint dialog, the activity must be a SettingsActivity, and both the historic
     * savepoint and the API client must be present.
     */
    public static void buildHistoricRestoreDialog(@NonNull final PreferenceActivity activity)
    {
        SettingsActivity me = (SettingsActivity)activity;
        if (me.historicSavepoint != null)
        {
            final GoogleApiClient googleApiClient = me.syncSession.getApiClient();
            if (googleApiClient != null)
            {
                // The historic restore confirms with a DisconnectDialogClickListener, not the
                // connect listener used for the latest savepoint.
                BaseUtils.createDialogBuilder(activity).setTitle(R.string.action_restore_backup)
                                        .setMessage(activity.getString( R.string.confirm_restore_backup
                                                                        , DateUtils.getRelativeTimeSpanString(  me.historicSavepoint.getLastChange()
                                                                                                               , System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)))
                                        .setPositiveButton(android.R.string.yes, new DisconnectDialogClickListener(activity, googleApiClient))
                                        .setNegativeButton(android.R.string.no, null).show();
            }
        }
    }

    /**
     * Public wrapper so that click listeners can open the dialog activity by type number.
     */
    public static void openDialogByType(@NonNull Context context, @Nullable PreferenceActivity activity, @Nullable PreferenceFragment fragment, int type)
    { startDialogActivityByType(context, activity, fragment, type); }

    /**
     * Prompts the user for the export target
     */
    public static void showExportTargetDialog(@NonNull Context context, @Nullable PreferenceActivity activity, @Nullable PreferenceFragment fragment)
    {
        // The export targets come from a string array resource; the chosen index goes to
        // ChoiceDialogClickListener along with both possible hosts.
        BaseUtils.createDialogBuilder(context).setTitle(R.string.title_select_export_target)
                                              .setItems(R.array.export_targets, new ChoiceDialogClickListener(context, activity, fragment))
                                              .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Populates the file chooser list with all importable files from the internal and external file directories
     * and lets the user choose one of them to start the import process.
     * @see android.os.Environment#getExternalStoragePublicDirectory(String)
     * @see Context#getFilesDir()
     */
    public static void showImportDialog(@NonNull Context context, @Nullable PreferenceActivity activity, @Nullable PreferenceFragment fragment)
    {
        // The public folder is created when missing, so that listing it returns an empty result
        // rather than null.
        File internalDirectory = new File(context.getFilesDir(), "exports"), externalDirectory = Environment.getExternalStoragePublicDirectory(documentsDirectory);
        if (!externalDirectory.exists())
        { externalDirectory.mkdirs(); }
        CsvFileFilter csvFileFilter = new CsvFileFilter();
        File[]  csvFiles = internalDirectory.listFiles(csvFileFilter)
              , csvFilesExternal = externalDirectory.listFiles(csvFileFilter);
        // A null listing counts as 0 files. Internal files take the first slots of the name list
        // and external files the following ones.
        int internalFiles = csvFiles == null ? 0 : csvFiles.length, externalFiles = csvFilesExternal == null ? 0 : csvFilesExternal.length
             , numberOfFiles = internalFiles + externalFiles;
        // With no files in either folder the user gets a toast naming both folder paths, and no
        // dialog opens.
        if (numberOfFiles == 0)
        { Toast.makeText(context, context.getString(R.string.toast_no_importable_files_found_in, internalDirectory, externalDirectory), Toast.LENGTH_LONG).show(); }
        else
        {
            // Only external files get a prefix, so entries from the two folders with the same name
            // can still be told apart.
            String externalPrefix = context.getString(R.string.external_path_name)+" ";
            String[] names = new String[numberOfFiles];
            if (csvFiles != null)
            {
                for (int i = 0; i < internalFiles; ++i)
                {
                    File file = csvFiles[i];
                    names[i] = file.getName()+" ("+ Formatter.formatShortFileSize(context, file.length())+')';
                }
            }
            if (csvFilesExternal != null)
            {
                // External entries start right after the internal ones. With 2 internal and 3
                // external files, slot 4 shows csvFilesExternal[2].
                for (int i = internalFiles; i < numberOfFiles; ++i)
                {
                    File file = csvFilesExternal[i-internalFiles];
                    names[i] = externalPrefix+file.getName()+" ("+ Formatter.formatShortFileSize(context, file.length())+')';
                }
            }
            // The click listener receives the internal count and both arrays, so it can map a
            // chosen slot back to its file with the same split.
            BaseUtils.createDialogBuilder(context).setTitle(R.string.title_import)
                                  .setItems(names, new FileChoiceDialogClickListener(internalFiles, csvFilesExternal, csvFiles, context, activity, fragment))
                                  .setNegativeButton(R.string.close, null).show();
        }
    }

    /**
     * Opens the export dialog activity
     * @param context the starting context
     * @param activity the activity to start it from, if no fragment is given
     * @param fragment the fragment to start it from, may be null
     */
    public static void showExportDialog(@NonNull Context context, @Nullable PreferenceActivity activity, @Nullable PreferenceFragment fragment)
    { startDialogActivityByType(context, activity, fragment, 4); }


    /**
     * Prompts the user which of the exported files in the internal and external export directories shall be deleted
     * and deletes these files
     * @param context the enclosing context
     * @see BaseUtils#createDialogBuilder(Context)
     */
    public static void showManageExportsDialog(@NonNull Context context, @NonNull Preference databaseInfo, @NonNull Preference restoreSavepoint, @NonNull Preference restoreSavepointWithNewestChanges, @NonNull Preference restoreHistoricSavepoint, @NonNull Preference exportButton, @NonNull Preference importButton, @NonNull Preference clearDatabase, @NonNull Preference manageExports)
    {
        // Like the import dialog, the public folder is created first so that it can be listed.
        File internalDirectory = new File(context.getFilesDir(), "exports"), externalDirectory = Environment.getExternalStoragePublicDirectory(documentsDirectory);
        if (!externalDirectory.exists())
        { externalDirectory.mkdirs(); }
        // CSV and HTML files are listed separately, and the CSV files come first among the names.
        CsvListFileFilter csvFileFilter = new CsvListFileFilter();
        FileFilter htmlFileFilter = createExtensionFilter("html");
        File[]  csvFiles = internalDirectory.listFiles(csvFileFilter)
              , csvFilesExternal = externalDirectory.listFiles(csvFileFilter)
              , htmlFiles = internalDirectory.listFiles(htmlFileFilter)
              , htmlFilesExternal = externalDirectory.listFiles(htmlFileFilter);
        // The slots follow a fixed order: internal CSV, external CSV, internal HTML and then
        // external HTML. With counts 1, 2, 1 and 1 they fill slots 0, 1–2, 3 and 4, with
        // numberOfImportableFiles equal to 3.
        int internalFiles = csvFiles == null ? 0 : csvFiles.length, externalFiles = csvFilesExternal == null ? 0 : csvFilesExternal.length
           , internalHTMLs = htmlFiles == null ? 0 : htmlFiles.length, externalHTMLs = htmlFilesExternal == null ? 0 : htmlFilesExternal.length
           , numberOfImportableFiles = internalFiles + externalFiles, numberOfFiles = numberOfImportableFiles + internalHTMLs + externalHTMLs;
        if (numberOfFiles == 0)
        {
            Log.e(TAG, "onImport() No importable/.html files found in directory " + internalDirectory + " or " + externalDirectory);
            Toast.makeText(context, R.string.import_no_exports_found, Toast.LENGTH_LONG).show();
        }
        else
        {
            // Both folders get a prefix here because every file can be selected for deletion.
            String internalPrefix = context.getString(R.string.internal_path_name)+" ", externalPrefix = context.getString(R.string.external_path_name)+" ";
            String[] names = new String[numberOfFiles];
            boolean[] checkedItems = new boolean[numberOfFiles];
            // A null CSV array has a count of 0, so these loops run zero times and never read from
            // it.
            for (int i = 0; i < internalFiles; ++i)
            {
                File file = csvFiles[i];
                names[i] = internalPrefix+file.getName()+" ("+ Formatter.formatShortFileSize(context, file.length())+')';
                checkedItems[i] = false;
            }
            for (int i = internalFiles; i < numberOfImportableFiles; ++i)
            {
                File file = csvFilesExternal[i-internalFiles];
                names[i] = externalPrefix+file.getName()+" ("+ Formatter.formatShortFileSize(context, file.length())+')';
                checkedItems[i] = false;
            }
            // Each HTML loop starts where the previous group ended and subtracts that start index
            // to get the array index.
            if (htmlFiles != null)
            {
                for (int i = numberOfImportableFiles; i < numberOfImportableFiles + internalHTMLs; ++i)
                {
                    File file = htmlFiles[i-numberOfImportableFiles];
                    names[i] = internalPrefix + file.getName() + " (" + Formatter.formatShortFileSize(context, file.length()) + ')';
                    checkedItems[i] = false;
                }
            }
            for (int i = numberOfImportableFiles + internalHTMLs; i < numberOfImportableFiles + internalHTMLs + externalHTMLs; ++i)
            {
                File file = htmlFilesExternal[i-numberOfImportableFiles-internalHTMLs];
                names[i] = externalPrefix +file.getName()+" ("+ Formatter.formatShortFileSize(context, file.length())+')';
                checkedItems[i] = false;
            }
            // The same checkedItems array goes to the multi-choice listener and the delete
            // listener, so the delete step sees the boxes the user ticked.
            BaseUtils.createDialogBuilder(context).setTitle(R.string.title_manage_exports).setMultiChoiceItems(names, checkedItems, new MultiChoiceListener2(checkedItems))
                                  .setPositiveButton(R.string.action_delete, new DeleteExportsDialogClickListener(csvFiles, checkedItems, csvFilesExternal, internalFiles, htmlFiles, numberOfImportableFiles, htmlFilesExternal, internalHTMLs, context, databaseInfo, restoreSavepoint, restoreSavepointWithNewestChanges, restoreHistoricSavepoint, exportButton, importButton, clearDatabase, manageExports)).setNegativeButton(android.R.string.cancel, null).show();
        }
    }

/**
 * Each page fragment assumes its host is a SettingsActivity and casts to it. When the screen is
 * single-pane, it also sets the toolbar title in onStart and reports the page name to the
 * application.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class AppearancePreferenceFragment extends PreferenceFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Load the appearance preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_appearance);

        // The preferences are bound after the XML resource is inflated, because findPreference
        // needs the inflated keys.
        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("theme"), activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsActivity activity = (SettingsActivity) getActivity();
        // In multi-pane mode the header list already shows the section, so the toolbar title is
        // left alone.
        if (!activity.onIsMultiPane() && activity.toolbar != null) {
            Resources activityRes = activity.getResources();
            activity.toolbar.setTitle(activityRes.getString(R.string.pref_header_appearance));
        }

        // The application object must be a TrackingApplication, because the cast fails otherwise.
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Appearance");
    }
}

/**
 * This fragment shows the blood sugar test reminder page of the settings screen.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class BloodsugarTestRemindersPreferenceFragment extends PreferenceFragment {
    /**
     * The preferences are loaded and bound in onCreate; the activity is already attached at this
     * point, so getActivity is not null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_bloodsugar_test_reminders);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("remind_bloodsugar_test_min_distance"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("remind_bloodsugar_test_after_meals"), activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (!activity.onIsMultiPane() && activity.toolbar != null) {
            activity.toolbar.setTitle(activity.getString(R.string.pref_header_bloodsugar_test_reminders));
        }
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Bloodsugar test reminders");
    }
}

/**
 * This fragment shows the stock preferences
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class ConsumptionPreferenceFragment extends PreferenceFragment {
	/**
	 * Binds only the two replacement-after-usages counters of this page.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_consumption);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("replace_insulin_pen_needle_after_usages"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("replace_lancet_after_usages"), activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.navigation_stock));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Consumption");
	}
}

/**
 * This fragment shows the general preferences screen which allows the user
 * to change general settings.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class GeneralPreferenceFragment extends PreferenceFragment {
	/**
	 * Binds the unit, food source and sync preferences; the food source and sync entries get the
	 * extra handling in bindPreferenceSummary.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Load the general preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_general);

		SettingsActivity activity = (SettingsActivity) getActivity();
		SettingsActivity.bindPreferenceSummary(findPreference("default_bloodsugar_unit"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("default_carbohydrates_unit"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("default_hba1c_unit"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("default_energy_unit"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("unit_system"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("nutrient_unit_system"), activity);
        SettingsActivity.bindContextClickPreference(findPreference("unit_system_options"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("food_database_source"), activity);
		SettingsActivity.bindPreferenceSummary(findPreference("sync_enabled"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("merge_strategy"), activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_header_general));
		}

        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: General");
	}
}

/**
 * This fragment shows the insulin preferences screen which allows the user to change
 * the insulin preferences.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class InsulinPreferenceFragment extends PreferenceFragment {
	/**
	 * Only the basal injection amount needs a summary binding on this page.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the insulin preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_insulin);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("basis_injection_amount"), activity);
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_header_insulin));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Insulin");
	}
}

/**
 * This fragment shows the insulin pump preferences screen which allows the user
 * to change insulin pump settings.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class InsulinPumpPreferenceFragment extends PreferenceFragment {
	/**
	 * The pump switch is bound in onCreate, while tinting waits for onActivityCreated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the insulin pump preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_pump);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("use_insulin_pump"), activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Tinting runs once the activity is fully created, so getActivity can serve as the context
		// for the info preference.
		TintDrawable.tintPreference(getActivity(), findPreference("insulin_pump_info"));
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_category_insulin_pump));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Insulin Pump");
	}
}

/**
 * This fragment shows the sync and database preferences screen which allows the user to change
 * sync, backup and export settings.
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class SyncAndDatabasePreferenceFragment extends PreferenceFragment implements GoogleApiClient.ConnectionCallbacks {
	/**
	 * Only the XML resource is loaded here; binding waits until the activity exists and can
	 * provide the connector.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the sync and database preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_sync_and_database);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        SettingsActivity activity = (SettingsActivity) getActivity();

        SettingsActivity.bindPreferenceSummary(findPreference("drive_sync_enabled"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("google_login_enabled"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("drive_merge_strategy"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("merge_strategy"), activity);

        // The fragment registers as the activity's connection callbacks before binding, so a
        // connection opened during binding reports back here.
        activity.setConnectionCallbacks(this);
        // The activity goes in as context and connector, with a null preference activity and this
        // fragment as the host, so dialog results return to this fragment.
        SettingsActivity.bindDataClickListeners(activity, activity.getConnector(), null, this,
                findPreference("database_info"),
                findPreference("delete_drive_files"),
                findPreference("restore_savepoint_button"),
                findPreference("restore_savepoint_with_latest_changes_button"),
                findPreference("restore_historic_savepoint_button"),
                findPreference("export_button"),
                findPreference("import_button"),
                findPreference("clear_database_button"),
                findPreference("manage_exports_button"));
	}

	/**
	 * Returns null when the host is not a SettingsActivity, which makes onConnected a no-op.
	 */
	@Nullable
	public GoogleApiConnector getSyncClient() {
		Activity activity = getActivity();
		return activity instanceof SettingsActivity ? ((SettingsActivity) activity).getConnector() : null;
	}

	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_header_sync_and_database));
		}
        // The data summary is refreshed on every start, without a connector, so counts stay
        // current when the user comes back to the page.
        updateDatabaseInfo();
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Database");
	}

    /**
     * Handles the same mask as the activity's own handler, but binds the restore preferences of
     * this fragment, and clears the mask afterwards.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        GoogleApiConnector connector = getSyncClient();
        if (connector != null) {
            final int requestedMode = connector.getRequestedMode();
            // Bit 1: restore buttons requested, bit 2: Google client connection requested
            if ((requestedMode & 1) == 1) {
                SettingsActivity.bindRestoreButtons(getActivity(), connector, findPreference("restore_savepoint_button"), findPreference("restore_savepoint_with_latest_changes_button"), findPreference("restore_historic_savepoint_button"));
            }
            if ((requestedMode & 2) == 2) {
                SettingsActivity.startGoogleConnect((SettingsActivity) getActivity(), getPreferenceManager());
            }
            // The mask is cleared even when neither bit was set.
            connector.setRequestedMode(0);
        }
    }

    /**
     * Suspension is ignored on this page.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Passing a null connector refreshes counts and button states without touching the remote
     * restore buttons.
     */
    private void updateDatabaseInfo() {
        SettingsActivity.configureDataPreferences(getActivity(), null,
                findPreference("database_info"),
                findPreference("restore_savepoint_button"),
                findPreference("restore_savepoint_with_latest_changes_button"),
                findPreference("restore_historic_savepoint_button"),
                findPreference("export_button"),
                findPreference("import_button"),
                findPreference("clear_database_button"),
                findPreference("manage_exports_button"));
    }


    /**
     * The dialog activities started from this fragment use request code 1, and any result leads to
     * a refresh of the data summary.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        updateDatabaseInfo();
	}
}

/**
 * This fragment shows the therapy preferences screen which allows the user
 * to change therapy settings.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class TherapyPreferenceFragment extends PreferenceFragment {
	/**
	 * Binds every threshold, factor, correction and day-begin preference. The per-carbohydrate
	 * keys only get their unit suffix and factor.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the therapy preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_therapy);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_very_low"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_low"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_target"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_high"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_very_high"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_input_type"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_morning"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_noon"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_evening"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_night"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("insulin_factor_precision"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_morning"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_morning"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_noon"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_noon"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_evening"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_evening"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_up_per_carbohydrate_gram_night"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("bloodsugar_down_per_insulin_unit_night"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("day_begin_morning"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("day_begin_noon"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("day_begin_evening"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("day_begin_night"), activity);
	}

	/**
	 * The toolbar title is set only in single-pane mode, like the other pages.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.pref_header_therapy));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Therapy");
	}
}

/**
 * This fragment shows the translation preferences screen which allows the user
 * to translate app to their language.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class TranslationPreferenceFragment extends PreferenceFragment {
	/**
	 * The target language is cast to LanguagePreference, so the XML resource must declare that
	 * type for the key.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Load the translation preferences from an XML resource
		addPreferencesFromResource(R.xml.pref_translation);

        SettingsActivity activity = (SettingsActivity) getActivity();
        SettingsActivity.bindTranslationRequest(
                (LanguagePreference) findPreference("translation_target_language"),
                findPreference("translation_submit_request"),
                activity);
	}

	/**
	 * Reports the translation page to the application once the toolbar title is handled.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SettingsActivity activity = (SettingsActivity) getActivity();
		if (!activity.onIsMultiPane() && activity.toolbar != null) {
			activity.toolbar.setTitle(activity.getString(R.string.help_translate_app));
		}
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: Translate");
	}
}

/**
 * This fragment shows the user data preferences screen which allows the user
 * to change the user's data
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public static class UserDataPreferenceFragment extends PreferenceFragment {
    /**
     * Binds the size and birthday summaries and the diary-backed weight preference.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load the user preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_user);

        SettingsActivity activity = (SettingsActivity) getActivity();

        SettingsActivity.bindPreferenceSummary(findPreference("user_body_size"), activity);
        SettingsActivity.bindPreferenceSummary(findPreference("user_birthday"), activity);
        // The weight value and summary come from the newest diary entry rather than from stored
        // settings.
        SettingsActivity.bindWeightPreference(activity, findPreference("user_body_weight"));

        // The privacy policy listener receives this fragment, whereas the legacy list builds its
        // listener from the activity.
        Preference preferencePrivacyPolicy = findPreference("privacy_policy");
        preferencePrivacyPolicy.setOnPreferenceClickListener(new PrivacyPolicyClickListener2(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (!activity.onIsMultiPane() && activity.toolbar != null) {
            activity.toolbar.setTitle(activity.getString(R.string.pref_header_user));
        }
        TrackingApplication application = (TrackingApplication) activity.getApplication();
        application.onSuccess(activity, "Preferences: User data");
    }

}
}
