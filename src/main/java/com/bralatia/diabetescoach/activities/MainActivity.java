/*
 * Runs the app's main screen: a navigation drawer whose items swap fragments into the
 * drawer_content container, a profile header showing the signed-in Google account and Drive
 * synchronization state, and the options menu. Sync requests go through showSyncPrompt, which
 * enforces a 90-second cooldown and connects the account client first when needed. The SyncHandler
 * callbacks then drive the status text, the countdown and the spinning sync icon. The drawer
 * selection lives in navigationManager, is saved as "navItemId" and is restored by
 * restoreFragment. The static accessors at the end give listener and runnable classes access to
 * private state.
 */
package com.bralatia.diabetescoach.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.view.SupportActionModeWrapper;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralatia.base.fragments.ViewPagerFragment;
import com.bralatia.base.support.drawables.RippleDrawableCompat;
import com.bralatia.base.widgets.CircleButton;
import com.bralatia.base.widgets.MyViewPager;
import com.bralatia.diabetescoach.BackgroundService;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.MainActivityBase;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.fragments.FoodPagerFragment;
import com.bralatia.diabetescoach.free.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import unnamed.BaseFragment;
import unnamed.ChangelogDialogFragment;
import unnamed.IntroductionFragment;
import unnamed.ExportDialogFragment;
import unnamed.TextInfoFragment;
import unnamed.TipsDialogFragment;
import unnamed.DriveSyncManager;
import unnamed.SyncErrorCode;
import unnamed.ConflictResolution;
import unnamed.SyncHandler;
import unnamed.SyncException;
import unnamed.SyncErrorType;
import unnamed.SyncResult;
import unnamed.DurationFormatter;
import unnamed.GoogleApiConnector;
import unnamed.ConnectorProvider;
import unnamed.NutratorSyncTask;
import unnamed.Flagged;
import unnamed.EmptyCursors;
import unnamed.Settings2;
import unnamed.ActionBarBackground;
import unnamed.ActionButtonHolder;
import unnamed.FragmentEventListener;
import unnamed.FeedbackDialogFragment;
import unnamed.FoodListHost;
import unnamed.TintDrawable;
import unnamed.BaseUtils;
import unnamed.DrawerHost;
import unnamed.DisplayInfo;
import unnamed.ViewGroupProvider;
import unnamed.SwipeOutHandler;
import unnamed.KeyboardUtils;
import unnamed.EffectManager;
import unnamed.ProRestrictions;
import unnamed.DataProvider;
import unnamed.RefreshCheckRunnable;
import unnamed.NavigationChildClickListener;
import unnamed.MainSetupRunnable;
import unnamed.DrawerCloseClickListener;
import unnamed.MainButtonClickListener;
import unnamed.ImageLoadTask;
import unnamed.ResetStateRunnable;
import unnamed.FragmentShowRunnable;
import unnamed.FragmentSwitchRunnable;
import unnamed.FoodSelectRunnable;
import unnamed.ExportFileFilter;
import unnamed.DriveSyncCallbackImpl;
import unnamed.PlayServicesDialogClickListener;
import unnamed.DismissDialogClickListener;
import unnamed.DriveConnectCallback;
import unnamed.CountdownRunnable;
import unnamed.SyncAnimationListener;
import unnamed.WindowInsetsMarginListener;
import unnamed.DrawerGroupClickListener;
import unnamed.CountProvider;
import unnamed.MainDrawerToggle;
import unnamed.HelpRegistry;
import unnamed.ItemList;
import unnamed.DrawerBuilder;
import unnamed.ExpandableItem;
import unnamed.SelectableItem;
import unnamed.GroupItem;
import unnamed.SubItem;
import unnamed.NonSelectableGroup;
import unnamed.ActivityImpact;

public class MainActivity extends MainActivityBase implements SyncHandler, ConnectorProvider, Flagged, FragmentEventListener, GoogleApiClient.ConnectionCallbacks, FoodListHost, DrawerHost {
	/**
	 * Matches a '#' followed by one or more word characters, so in "ate #lunch today" it finds
	 * "#lunch".
	 */
	public static final Pattern hashtagPattern = Pattern.compile("#\\w+");
	/**
	 * Stays at the int default, which equals ConnectionResult.SUCCESS, unless onCreate finds Play
	 * Services unavailable; hasPlayServicesError reads it.
	 */
	private int playServicesErrorCode;
	@Nullable private View drawerMainView;
	@Nullable private ExpandableListView drawerList;
	@Nullable private View profileView;
	/**
	 * syncButton and syncStateView are only assigned in updateDrawerProfile from the profile
	 * header, so every status and icon method below does nothing until a profile view has been set
	 * and shown.
	 */
	@Nullable private ImageView syncButton;
	@Nullable private TextView syncStateView;
	/**
	 * Non-null while the sync icon is spinning or waiting for a deferred stop; startSyncAnimation
	 * and setSyncIcon use it to decide whether to create, keep or cancel an animation.
	 */
	@Nullable private Animation syncAnimation;
	@Nullable private MainDrawerToggle drawerToggle;
	@Nullable private ItemList navigationManager;
	@Nullable private FeedbackDialogFragment feedbackDialog;
	/**
	 * Seconds left before another sync may be tried; CountdownRunnable reads and lowers it through
	 * the accessors at the end of the class.
	 */
	private int syncWaitSeconds = 0;
	/**
	 * Non-null exactly while a countdown is posted on syncStateView; showSyncPrompt refuses to
	 * start a sync while it is set.
	 */
	@Nullable private Runnable countdownRunnable = null;
	@NonNull private final Runnable clearStatusRunnable = new RefreshCheckRunnable(this);
	/**
	 * Back-press exit state: the first back press on the root sets exitPending and shows
	 * exitToast, and a second press within the window really exits.
	 */
	private boolean exitPending = false;
	private Toast exitToast = null;
	/**
	 * At most one of the introduction, tips, changelog or pro dialog is tracked here; each show
	 * method dismisses the previous one before replacing it.
	 */
	@Nullable private DialogFragment currentDialog = null;
	/**
	 * Created with the no-argument constructor while the activity is constructed, so it posts to
	 * the main thread's looper.
	 */
	@NonNull protected final Handler uiHandler = new Handler();
	/**
	 * Public so the sync callback classes can set and clear the running manager;
	 * hasCurrentOperation tells whether a sync is in flight.
	 */
	@Nullable public DriveSyncManager syncTask = null;
	/**
	 * Last sync error reported through onError, cleared by onSyncResult; showSyncPrompt uses it to
	 * decide between a fix dialog and a retry.
	 */
	@Nullable public SyncErrorCode syncError = null;
	@NonNull private final GoogleApiConnector accountController = new GoogleApiConnector(this);

	@Override
	@NonNull
	public GoogleApiConnector getConnector() {
		return accountController;
	}

	private void syncWithClient(@NonNull GoogleApiClient apiClient) {
		// The created manager is not kept here; the callback object reports back through this
		// activity.
		DriveSyncManager.getOrCreate(this, new DataProvider(this), apiClient, new DriveSyncCallbackImpl(this));
	}

	public void showSyncPrompt() {
		// Silently ignored while a cooldown countdown runs or a sync operation is already in
		// progress, so repeated taps do not queue extra syncs.
		if ((countdownRunnable == null) && ((syncTask == null) || !syncTask.hasCurrentOperation())) { // Abort when waiting or synchronizing
			if (syncError != null) {
				// Show a dialog for all other sync errors
				switch (syncError) {
					// Rate limits and lock timeouts are already handled by the countdown, and
					// NO_ERROR needs nothing, so these fall through to a normal retry.
					case DRIVE_SYNC_RATE_LIMIT_REACHED:
					case LOCK_TIMEOUT:
					case NO_ERROR:
						break;
					default:
						BaseUtils.createDialogBuilder(this)
								.setTitle(R.string.title_synchronization_problems)
								.setMessage(Html.fromHtml(getString(R.string.message_synchronization_problems_retry_or_fix)))
								.setNeutralButton(R.string.retry, new DismissDialogClickListener(this))
								.setPositiveButton(R.string.fix, new PlayServicesDialogClickListener(this))
								.setNegativeButton(android.R.string.cancel, null) // Do nothing
								.show();
						// Any other error stops here: the user must retry or fix from the dialog
						// rather than sync directly.
						return; // Show regular dialog only
				}
			}
			// Check whether cooldown period has not expired yet
			long lastSyncTime = Settings.getDriveLastSyncTime(this);
			long ellapsed = System.currentTimeMillis() - lastSyncTime;
			// Cooldown applies only when a real past sync time exists and less than 90 000 ms have
			// passed; a negative elapsed value from a clock moved backwards skips it.
			if ((ellapsed > 0) && (lastSyncTime > 0) && (ellapsed < 90000)) {
				// Was synced before, reject early after showing message
				if (syncStateView != null) {
					// Remaining time rounded up to whole seconds and clamped to 1..90; for example
					// 30 000 ms elapsed gives ceil(60 000 / 1000) = 60, and 89 500 ms elapsed
					// gives ceil(0.5) = 1.
					startCountdown( Math.max(1, Math.min(90, (int)Math.ceil((90000 - ellapsed) / 1000f))) );
				}
			} else if (!accountController.isConnected()) {
				// Adds bit 8 to the requested mode so that onConnected calls showSyncPrompt again
				// once the connection is up.
				accountController.connect(accountController.getRequestedMode() | 8); // Remember that synchronization was requested and start connecting again
			} else if (accountController.getApiClient() != null) {
				// Only reached when connected and no cooldown applies; the actual sync is started
				// by the manager with this callback.
				DriveSyncManager.getOrCreate(this, getIcon(this), accountController.getApiClient(), new DriveConnectCallback(this));
			}
		}
	}

	/**
	 * Starts, or extends, the visible "wait" countdown; the posted CountdownRunnable ticks once
	 * per second on syncStateView.
	 */
	private void startCountdown(int secondsBeforeRetry) {
		if (syncStateView != null) {
			// Remove old callback if applicable
			if (countdownRunnable != null) { // Another attempt to synchronize before the timeout ended
				// A running countdown is only replaced by a longer one: with 200 seconds left, a
				// new request for 60 returns here and leaves the 200-second timer running.
				if (syncWaitSeconds >= secondsBeforeRetry) {
					return; // Do not reset the timer to a lower value
				} else {
					// The old runnable must be removed before posting a new one, or two runnables
					// would each tick the shared counter.
					syncStateView.removeCallbacks(countdownRunnable);
				}
			}
			syncWaitSeconds = secondsBeforeRetry;
			// Initial state display
			showStatusInternal(buildWaitMessage(), 2000, true);
			// Set up new callback
			countdownRunnable = new CountdownRunnable(this);
			// First tick after one second; later ticks are posted by the runnable itself.
			syncStateView.postDelayed(countdownRunnable, 1000);
		}
	}

	/**
	 * Builds the localized "wait" text from syncWaitSeconds.
	 */
	private String buildWaitMessage() {
		int secondsToDisplay = syncWaitSeconds;
		if (secondsToDisplay > 60) { // Only round when displaying minutes or hours
			// Above one minute the value is floored to whole minutes, so 150 seconds becomes
			// floor(2.5) * 60 = 120 and displays as two minutes; 60 seconds or fewer stay exact.
			secondsToDisplay = (int) Math.floor(secondsToDisplay / 60f) * 60;
		}
		return getString(R.string.wait_duration, DurationFormatter.formatDuration(this, secondsToDisplay * 1000L));
	}

	/**
	 * Cancels a pending countdown tick; the field is only cleared when the view exists, since the
	 * callback can only be removed from that view.
	 */
	private void clearCountdown() {
		if (countdownRunnable != null) {
			if (syncStateView != null) {
				syncStateView.removeCallbacks(countdownRunnable);
				countdownRunnable = null;
			}
		}
	}

	/**
	 * Starts the endless spin of the sync button and disables it so no second sync can be
	 * triggered while it spins.
	 */
	private void startSyncAnimation() {
		ImageView syncButton = this.syncButton;
		if (syncAnimation != null) {
			// An animation still running from before is reused; removing its listener cancels any
			// deferred stop set by setSyncIcon, so it keeps spinning.
			syncAnimation.setAnimationListener(null);
		} else if (syncButton != null) {
			// Rotates from 360 to 0 degrees around the icon centre, once per second, repeating
			// without end.
			syncAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			syncAnimation.setRepeatCount(Animation.INFINITE);
			syncAnimation.setDuration(1000);
			syncButton.startAnimation(syncAnimation);
		}
		if (syncButton != null) {
			syncButton.setEnabled(false);
			syncButton.setImageResource(R.drawable.ic_sync);
		}
	}

	/**
	 * Ends the sync state by showing the given icon and re-enabling the button.
	 */
	private void setSyncIcon(@DrawableRes int resourceId) {
		Animation syncAnimation = this.syncAnimation;
		ImageView syncButton = this.syncButton;
		if (syncAnimation != null) {
			// Defer stopping the animation
			if (syncAnimation.getRepeatCount() == Animation.INFINITE) {
				// An endlessly repeating animation is not cut off mid-turn; SyncAnimationListener
				// swaps the icon once the animation stops and then calls clearSyncAnimation.
				syncAnimation.setAnimationListener(new SyncAnimationListener(this, syncButton, resourceId));
			} else {
				// A finite animation is cancelled at once and the icon is set right away.
				syncAnimation.cancel();
				this.syncAnimation = null;
				if (syncButton != null) {
					syncButton.setImageResource(resourceId);
				}
			}
			if (syncButton != null) {
				syncButton.setEnabled(true);
			}
		} else if (syncButton != null) { // No animation was started
			syncButton.setImageResource(resourceId);
			syncButton.setEnabled(true);
		}
	}

	/** Called by the deferred stop of the sync animation once it has stopped. */
	public void clearSyncAnimation() {
		// Lets the next startSyncAnimation create a fresh animation instead of reusing the
		// finished one.
		this.syncAnimation = null;
	}

	private void showStatusResource(@StringRes int textResourceId) {
		showStatus( getString(textResourceId) );
	}

	private void showStatus(@NonNull CharSequence text) {
		// Default display time for status messages is 5 seconds.
		showStatusTimed(text, 5000);
	}

	private void showStatusResourceTimed(@StringRes int textResourceId, long timeout) {
		showStatusTimed(getString(textResourceId), timeout);
	}

	private void showStatusTimed(@NonNull CharSequence text, long timeout) {
		showStatusInternal(text, timeout, false);
	}

	/**
	 * Every status message goes through here. Unless keepCountdown is set, showing any message
	 * ends a running sync countdown.
	 */
	private void showStatusInternal(@NonNull CharSequence text, long timeout, boolean keepCountdown) {
		TextView syncState = this.syncStateView;
		if (syncState != null) {
			if (!keepCountdown) {
				clearCountdown();
			}
			syncState.setText(text);
			// Drops the pending hide from an earlier message so only the timeout of the newest
			// message applies.
			syncState.removeCallbacks(clearStatusRunnable);
			BaseUtils.showView2(syncState);
			// A timeout of zero or less leaves the message on screen until something else hides
			// it.
			if (timeout > 0) {
				hideStatusAfter(timeout);
			}
		}
	}

	private void hideStatusAfter(long timeout) {
		TextView syncState = this.syncStateView;
		if (syncState != null) {
			syncState.removeCallbacks(clearStatusRunnable);
			// A non-positive timeout hides the status at once instead of scheduling it.
			if (timeout <= 0) {
				BaseUtils.hideView(syncState);
			} else {
				syncState.postDelayed(clearStatusRunnable, timeout);
			}
		}
	}

	@Override
	public void onSyncStarted() {
		showStatusResource(R.string.synchronizing);
		startSyncAnimation();
	}

	@Override
	public void onSyncResult(@NonNull SyncResult result) {
		// A successful result clears the last error, so the next showSyncPrompt syncs directly
		// instead of showing the fix dialog.
		syncError = null;
		String summary = result.getSummary(this);
		showStatus(summary);
		setSyncIcon(R.drawable.ic_sync);
		// The summary is shown both in the drawer header and as a long toast, since the drawer may
		// be closed.
		Toast.makeText(this, summary, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onError(@NonNull SyncErrorCode errorCode, @Nullable final String errorMessage) {
		// Stored for showSyncPrompt, which shows the problem dialog for errors other than rate
		// limit, lock timeout and NO_ERROR.
		syncError = errorCode;
		if (errorCode == SyncErrorCode.DRIVE_SYNC_RATE_LIMIT_REACHED) {
			// Rate limiting blocks retries for 300 seconds through the countdown instead of
			// showing the error text.
			startCountdown(300);
		} else if (!TextUtils.isEmpty(errorMessage)) {
			showStatusTimed(errorMessage, 10000);
		} else {
			showStatusResourceTimed(R.string.toast_out_of_sync, 10000);
		}
		// Show error icon
		setSyncIcon(errorCode == SyncErrorCode.CONNECTION_ERROR ? R.drawable.ic_sync_disabled : R.drawable.ic_sync_problem);
	}

	@Override
	@NonNull
	public ConflictResolution resolveConflict(@NonNull SyncException exception) {
		// Alert user that the local database is out of sync
		showStatusResourceTimed(R.string.toast_out_of_sync, 10000);
		// Set status bar icon
		setSyncIcon(R.drawable.ic_sync_problem);
		// An unreadable Drive file is deleted from Drive; every other conflict resets the local
		// data from the Drive copy.
		return ((exception.getErrorType() == SyncErrorType.INVALID_FILE_FORMAT) ? ConflictResolution.DELETE_ON_DRIVE : ConflictResolution.RESET_FROM_DRIVE);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Refreshes the header first so the account name and sync button are in place before any
		// status message is shown.
		updateDrawerProfile();
		// Check request
		int requestCode = accountController.getRequestedMode();
		// Bit 4 of the requested mode asks for an immediate sync with this client, skipping the
		// cooldown and error checks of showSyncPrompt.
		if ((requestCode & 4) == 4) {
		    final GoogleApiClient apiClient = accountController.getApiClient();
			if (apiClient != null) {
				syncWithClient(apiClient);
				return;
			}
		} else if ((requestCode & 8) == 8) {
			showSyncPrompt();
			return;
		}
		// Automatic synchronization
		// Check cool-down period
		long lastSyncTime = Settings.getDriveLastSyncTime(this);
		long ellapsed = System.currentTimeMillis() - lastSyncTime;
		// Automatic sync runs when no sync time is stored (a negative value) or at least 600 000
		// ms, ten minutes, have passed; showSyncPrompt still applies its own checks.
		if ((lastSyncTime < 0) || (ellapsed >= 600000)) {
			showSyncPrompt();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		updateDrawerProfile();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every activity result to the connector, which resolves sign-in and connection
		// problems.
		accountController.onActivityResult(requestCode, resultCode, data);
	}

	public static void openDiaryEntry(@NonNull Context context) {
		context.startActivity(new Intent(context, EditDiaryEntryActivity.class));
	}

	/**
	 * Handles clicks on the {@link R.id#action_add} and {@link R.id#action_show_add_button_again} menu items.
	 * @param menuItem The clicked menu item.
	 * @param activity The parent activity.
	 * @param addButtonHolder (Optional) Holds the add button that shall be shown again.
	 * @param animationParentProvider (Optional) Provides the parent ViewGroup to show the add button again.
	 * @return Whether the click event was handled.
	 */
	public static boolean handleDefaultOptionsItem(@NonNull MenuItem menuItem, @NonNull Activity activity, @Nullable ActionButtonHolder addButtonHolder, @Nullable ViewGroupProvider animationParentProvider) {
		// Returns false whenever the add button cannot be shown again, so the caller can fall back
		// to its own handling.
		boolean isConsumed = true;
		switch (menuItem.getItemId()) {
			case R.id.action_add:
				openDiaryEntry(activity);
				break;
			case R.id.action_show_add_button_again:
				// Both the holder and the animation parent are needed to animate the button back
				// in; without either the click is left unhandled.
				if (addButtonHolder == null) { // Not provided by fragment or activity
					Log.e("MainActivity", "onDefaultOptionsItemSelected() No AddButtonHolder given, but an options menu item R.id.action_show_add_button_again was selected");
					isConsumed = false;
				} else if (animationParentProvider == null) {
					// Cannot animate add button
					isConsumed = false;
				} else {
					// Show the add button
					CircleButton addButton = addButtonHolder.getActionButton(0);
					ViewGroup animationParent = animationParentProvider.getContainer();
					if ((addButton != null) && (animationParent != null)) {
						// The keyboard is hidden after the button returns so it does not cover the
						// button.
						SwipeOutHandler.showSwipedOutView2(addButton, animationParent);
						KeyboardUtils.hideKeyboard(activity);
					} else {
						isConsumed = false;
					}
				}
				break;
			default:
				isConsumed = false;
		}
		return isConsumed;
	}

	/**
	 * Both add entries are toggled together; either one may be absent from a given menu.
	 */
	public static void setAddButtonsVisible(@NonNull Menu menu, boolean visible) {
		MenuItem item1 = menu.findItem(R.id.action_add);
		if (item1 != null) {
			item1.setVisible(visible);
		}
		MenuItem item2 = menu.findItem(R.id.action_show_add_button_again);
		if (item2 != null) {
			item2.setVisible(visible);
		}
	}

	@Nullable
	@Override
	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}

	@Override
	public int getDrawerGravity() {
		return 0x99000000;
	}

	/**
	 * Shows the introduction once on first start, or again after the user turned it on in
	 * settings; returns whether it was shown.
	 */
	protected boolean showFirstStartDialog() {
		boolean shown = false;
		Settings settings = Settings.getInstance2(this);
		if (!settings.isFirstStartMessageLevelReached(1) || settings.isIntroductionEnabled()) { // Show on first start or when user requested it
			if (currentDialog != null) {
				currentDialog.dismiss();
			}
			DialogFragment firstStartDialog = new IntroductionFragment();
			firstStartDialog.show(getSupportFragmentManager(), "first_start");
			currentDialog = firstStartDialog;
			// Marking level 1 and clearing the flag keeps the introduction from reappearing on the
			// next start.
			settings.setFirstStartMessageLevel(1);
			// Ensure that preference is cleared after first show
			settings.setIntroductionEnabled(false);
			shown = true;
		}
		return shown;
	}

	protected boolean showTipsIfNeeded() {
		boolean shown = false;
		Settings settings = Settings.getInstance2(this);
		// Level 1 shows tips only every few starts, level 2 never, and every other level on each
		// call.
		switch (settings.getTipsLevel()) { // Show tips based on user preference
			case 1:
				// The counter grows on each call; once the returned count passes 4 it is reset and
				// the tips dialog is shown.
				if (settings.incrementTipsNotShownCount() > 4) {
					settings.resetTipsNotShownCount();
					break;
				}
				// Do not show now
				return shown;
			case 2:
				// Do nothing
				return shown;
			default:
				break;
		}
		showTipsDialog();
		return true;
	}

	protected void showTipsDialog() {
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		DialogFragment tipsDialog = new TipsDialogFragment();
		tipsDialog.show(getSupportFragmentManager(), "tips");
		currentDialog = tipsDialog;
	}

	protected void openHelpSubjects() {
		startActivity(new Intent(this, HelpSubjectListActivity.class));
	}

	protected void showChangelog(boolean lastChangesOnly) {
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		DialogFragment changelogDialog = ChangelogDialogFragment.newInstance(lastChangesOnly);
		changelogDialog.show(getSupportFragmentManager(), "changelog");
		currentDialog = changelogDialog;
	}

	protected void showSupportDialog() {
		DialogFragment currentDialog = this.currentDialog;
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		this.currentDialog = ProRestrictions.showProFeaturesDialog(getSupportFragmentManager());
	}

	@Override
	protected void onStart() {
		// connect(0) requests no sync bits, so onConnected only runs the automatic ten-minute
		// check.
		super.onStart();
		// Connect the account client
		accountController.connect(0);
		// Sync with Nutrator
		boolean nutratorFreeInstalled = SettingsActivity.isNutratorFreeInstalled2(this);
		String source;
		if (SettingsActivity.isNutratorProInstalled(this)) {
			source = "com.bralatia.nutrator.pro";
		} else if (nutratorFreeInstalled) {
			source = "com.bralatia.nutrator.free";
		} else {
			source = null;
		}
		// The sync task runs only when one of the two Nutrator packages is installed; the pro
		// package is checked first.
		if (source != null) {
			new NutratorSyncTask().execute(new Context[]{this});
		}
	}

	@Override
	protected void onStop() {
		// The client is disconnected before the activity stops, matching the connect in onStart.
		accountController.disconnectThen(this, null);
		super.onStop();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private void enableInsetsListener(@NonNull DrawerLayout drawerLayout) {
		// Applies window insets through WindowInsetsMarginListener; setOnApplyWindowInsetsListener
		// only exists from API 20, hence the version guard at the caller.
		drawerLayout.setOnApplyWindowInsetsListener(new WindowInsetsMarginListener(this));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Window features must be requested before setContentView, and the theme must be set
		// before super.onCreate so views are inflated with it.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		// Get settings including the theme and color scheme
		Settings settings = Settings.getInstance2(this);
		// Load theme id from settings
		setTheme(settings.getThemeId());
		super.onCreate(savedInstanceState);
		// Check Google Play Services
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int errorCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
		// On failure Play Services shows its own error dialog and the code is stored; the drawer,
		// menu and main fragment then stay disabled through hasPlayServicesError.
		if (errorCode != ConnectionResult.SUCCESS) {
			googleApiAvailability.showErrorDialogFragment(this, errorCode, 0);
			playServicesErrorCode = errorCode;
		}
		// Set up style based on theme
		TypedArray typedArray = getTheme().obtainStyledAttributes(settings.isShowTodoDrawer() ? R.style.MainActivityStyleWithTodoList : R.style.MainActivityStyle, R.styleable.MainActivity);
		int contentViewId = typedArray.getResourceId(0, R.layout.activity_main);
		typedArray.recycle();
		setContentView(contentViewId);

		// Enable the action bar
		setSupportActionBar((Toolbar) findViewById(R.id.action_bar)); // Set Toolbar to act as the ActionBar for this Activity window
		// Prepare views
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerMainView = findViewById(R.id.main_drawer);
		ExpandableListView drawerListView = (ExpandableListView) findViewById(R.id.drawer_list);
		// Disable expand/collapse indicator
		drawerListView.setGroupIndicator(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			enableInsetsListener(drawerLayout);
		}
		this.drawerLayout = drawerLayout;
		this.drawerList = drawerListView;
		// Set up drawer list
		this.navigationManager = buildNavigationItems(settings.shouldShowRateDialog());

		// Enable the action bar drawer toggle
		MainDrawerToggle drawerToggle = new MainDrawerToggle(this, this, drawerLayout);
		this.drawerToggle = drawerToggle;
		drawerLayout.setDrawerListener(drawerToggle);
		if (hasPlayServicesError()) {
			// With Play Services unavailable the drawer is locked closed so no navigation can
			// start.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		if (!Settings2.isKitKatWatch) {
			// Before API 20 a separate action bar background is set up, and the default drawable
			// is kept as the starting value for later changes.
			actionBarToggle = new ActionBarBackground(this);
			if (actionBarBackground == null) {
				actionBarBackground = actionBarToggle.getBackgroundDrawable(); // Use default action bar drawable as initial value
			}
			onProStateChanged();
		}

		// Initial actions/restore state from last resume
		if (savedInstanceState == null) {
			// Pro versions skip the first-start logic. On a fresh launch of the free version with
			// no introduction, ads resume and either the changelog (stored start version below 24)
			// or the tips are shown.
			if (!isProVersion() && !showFirstStartDialog()) {
				setAdsPaused(false);
				if (24 > settings.getLastStartedVersion()) {
					// Update, first start: show last changelog
					showChangelog(true);
					// Storing 24 makes the changelog appear only once per update.
					settings.setLastStartedVersion(24); // Store new version
				} else {
					showTipsIfNeeded();
				}
			} else {
				// Ads stay paused for pro users and while the introduction is shown.
				setAdsPaused(true);
			}
		} else {
			setAdsPaused(false);
		}

		// The custom food database source is reconsidered: value 2 checks the pro package, any
		// other the free one, and a version below 2 cannot serve as food database.
		if (settings.hasCustomFoodDatabase() && (EmptyCursors.getInfo(this, settings.getFoodDatabaseSource() == 2 ? "com.bralatia.nutrator.pro" : "com.bralatia.nutrator.free").getVersion() < 2)) {
			// Nutrator needs to be updated to be used as food database
			BaseUtils.createDialogBuilder(this)
					.setTitle(R.string.navigation_foods)
					.setMessage(R.string.update_nutrator_to_reenable_as_food_db_source)
					.setNegativeButton(android.R.string.ok, null)
					.show();
			// Disable food database access
			settings.getPreferences().edit().putString("food_database_source", "0").apply();
		}

		// Rate dialog
		BaseUtils.showRateAppIfEligible(this, "com.bralatia.diabetescoach.free");

		// Load an interstitial ad in the background
		loadInterstitialAd();

		// Listen to open/close events
		drawerListView.setOnGroupClickListener(new DrawerGroupClickListener(this, drawerLayout));
		// Drawer child clicks are routed to navigation handling; group clicks get their own
		// listener.
		drawerListView.setOnChildClickListener(new NavigationChildClickListener(this, drawerLayout));

		if (!Settings2.isKitKatWatch) {
			// Add hamburger (drawer toggle icon) to ActionBar
			ActionBar supportActionBar = getSupportActionBar();
			if (supportActionBar != null) {
				supportActionBar.setDisplayHomeAsUpEnabled(true);
				supportActionBar.setHomeButtonEnabled(true);
				// Syncs the hamburger icon with the current drawer state after the home button is
				// enabled.
				drawerToggle.syncState();
			}
		}

		// Must run after the drawer list and navigationManager exist, since it selects and shows a
		// navigation item.
		restoreFragment(savedInstanceState);
		accountController.connect(0);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onAppStop is invoked here at the end of creation, before the delayed setup.
		onAppStop();
		// Post delayed setup runnable
		uiHandler.postDelayed(new MainSetupRunnable(this), 1250);
		// Sync drawer toggle
		if (drawerToggle != null) {
			// Repeated after restore, when the drawer's open state is known.
			drawerToggle.syncState();
		}
	}

	/**
	 * Rebinds the drawer header views and fills them from the connected account, or resets them
	 * when disconnected.
	 */
	public void updateDrawerProfile() {
		View profile = profileView;
		if (profile != null) {
			final ImageView coverPhotoView = (ImageView) profile.findViewById(android.R.id.icon);
			final TextView nameView = (TextView) profile.findViewById(android.R.id.title);
			TextView emailView = (TextView) profile.findViewById(android.R.id.summary);
			final TextView syncState = (TextView) profile.findViewById(R.id.synchronization_state);
			View backButton = profile.findViewById(R.id.back_button);
			final ImageView syncButton = (ImageView) profile.findViewById(R.id.synchronize_button);
			// These fields are what all status and sync-icon methods use, so they are refreshed on
			// every header update.
			this.syncButton = syncButton;
			this.syncStateView = syncState;
			TintDrawable.tintView(this, backButton);
			RippleDrawableCompat.attachRippleAt(backButton,
					getResources().getDimensionPixelSize(R.dimen.icon_size) / 2f,
					getResources().getDimensionPixelSize(R.dimen.action_button_ripple_size) / 2f
			);
			backButton.setOnClickListener(new DrawerCloseClickListener(this));
			if (accountController.isConnected()) {
				GoogleApiClient apiClient = accountController.getApiClient();
				Person person = Plus.PeopleApi.getCurrentPerson(apiClient);
				// The name prefers the display name, then the nickname, then the given name, and
				// falls back to the app name when no profile is available.
				nameView.setText(( person == null ) ? getString(R.string.app_name) : (person.hasDisplayName() ? person.getDisplayName() : (person.hasNickname() ? person.getNickname() : person.getName().getGivenName())));
				nameView.setSelected(true);
				emailView.setText(Plus.AccountApi.getAccountName(apiClient));
				emailView.setSelected(true);
				long lastSyncTime = Settings.getDriveLastSyncTime(this);
				// A negative stored sync time means the account has never synced.
				if (lastSyncTime < 0) {
					showStatusResourceTimed(R.string.not_yet_synchronized, 10000);
				} else {
					// The last sync is shown as a relative span with minute resolution, for
					// example "5 minutes ago".
					showStatusTimed(getString(R.string.last_synchronization, DateUtils.getRelativeTimeSpanString(lastSyncTime, System.currentTimeMillis(), 60000)), 10000);
				}
				syncState.setSelected(true);
				TintDrawable.tintView(this, syncButton);
				RippleDrawableCompat.attachRippleAt(syncButton,
						getResources().getDimensionPixelSize(R.dimen.icon_size) / 2f,
						getResources().getDimensionPixelSize(R.dimen.action_button_ripple_size) / 2f
				);
				syncButton.setOnClickListener(new MainButtonClickListener(this));
				// The button is disabled while a sync operation is still running.
				syncButton.setEnabled( (syncTask == null) || !syncTask.hasCurrentOperation() );
				syncButton.setVisibility(View.VISIBLE);
				if ((person == null) || !person.hasImage()) {
					showAccountIcon(coverPhotoView);
				} else {
					// The avatar is loaded in the background at the drawer image size; see
					// buildAvatarUrl for the size rule.
					new ImageLoadTask(this, coverPhotoView).execute(new String[]{buildAvatarUrl(person.getImage().getUrl(), getResources().getDimensionPixelSize(R.dimen.drawer_profile_image_size))});
				}
			} else {
				// Clean up
				showAccountIcon(coverPhotoView);
				nameView.setText(R.string.app_name);
				// The summary line shows whether the client is still connecting or not connected
				// at all.
				emailView.setText(accountController.isConnecting() ? R.string.connecting : R.string.not_connected);
				syncButton.setVisibility(View.GONE);
			}
		}
	}

	private void showAccountIcon(ImageView coverPhotoView) {
		// Uses the cached account image if one was saved, otherwise the animated launcher icon.
		Bitmap accountIcon = loadAccountIconFile();
		if (accountIcon == null) {
			showDefaultAccountIcon(coverPhotoView);
		} else {
			coverPhotoView.setImageBitmap(accountIcon);
		}
	}

	@Nullable
	private Bitmap loadAccountIconFile() {
		File f = getAccountIconFile();
		if (f.exists()) {
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		return null;
	}

	private void saveAccountIconFile(@NonNull Bitmap bitmap) {
		File outputFile = getAccountIconFile();
		if (outputFile != null) {
			try {
				FileOutputStream fout = new FileOutputStream(outputFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
				fout.close();
			} catch (FileNotFoundException ignored) {
			} catch (IOException ignored) {}
		}
	}

	/**
	 * Returns the cached icon path "account_icon_cache.png" inside the app files directory, or
	 * null when that directory cannot be created.
	 */
	private File getAccountIconFile() {
		File dir = getFilesDir();
		if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
			return null;
		}
		return new File(dir.getPath() + File.separator + "account_icon_cache.png");
	}

	private void showDefaultAccountIcon(ImageView coverPhotoView) {
		Drawable d = getResources().getDrawable(R.drawable.ic_launcher_actionbar_animated);
		coverPhotoView.setImageDrawable(d);
		// The launcher icon may be an animation drawable, which only animates after start.
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	private String buildAvatarUrl(@NonNull String imageUrlString, int size) {
		// If a size parameter is already present in imageUrlString, remove it
		imageUrlString = imageUrlString.replaceFirst("\\?sz=\\d+", "");
		// The requested size is clamped to 32..512, so 20 becomes 32 and 800 becomes 512.
		return imageUrlString + "?sz=" + Math.max(32, Math.min(512, size)); // Sizes from 32 to 512
	}

	@Override
	public void onDestroy() {
		// Free resources
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this); // Unregister preference change listeners
		// Drops cached settings state together with the activity.
		Settings2.reset();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// was presenter.setVisible(true) and timeoutHandler.completePending(): neither exists; drop prognoses older than 5 s
		presenter.invalidate(false);
		// Asks the background service to refresh its notification whenever the main screen
		// returns.
		startService( new Intent(this, BackgroundService.class).setAction("update_notification") );
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismiss dialogs
		FeedbackDialogFragment dialogFragment = feedbackDialog;
		if (dialogFragment != null) {
			// The feedback dialog is dismissed when the activity pauses, so it is not shown over
			// another app.
			dialogFragment.dismiss();
			feedbackDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Handle this activity's back button presses first
		DrawerLayout drawerLayout = this.drawerLayout;
		// Back first closes either drawer, the main one or the one at the end edge.
		if ((drawerMainView != null) && (drawerLayout != null) && (drawerLayout.isDrawerOpen(drawerMainView) || drawerLayout.isDrawerOpen(Gravity.RIGHT|Gravity.END))) { // If a drawer is open, close them first
			drawerLayout.closeDrawers();
		} else {
			Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.drawer_content);
			// A pager fragment may consume back by moving to its previous page.
			if (!(currentFragment instanceof ViewPagerFragment) || !((ViewPagerFragment) currentFragment).selectPreviousPage()) {
				// When leaving the root fragment, exit this activity
				if (!exitPending && (getSupportFragmentManager().getBackStackEntryCount() <= 0)) {
					exitPending = true;
					exitToast = Toast.makeText(this, R.string.click_again_to_exit, Toast.LENGTH_SHORT);
					exitToast.show();
					new Handler().postDelayed(new ResetStateRunnable(this), 2000);
				} else {
					if (exitToast != null) {
						// The hint toast is removed when the activity really exits.
						exitToast.cancel();
					}
					// Exit (or go back to standard handling)
					try {
						// Exceptions from the default back handling are caught and printed instead
						// of crashing the activity.
						super.onBackPressed();
						supportInvalidateOptionsMenu();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onFragmentReady(@NonNull Fragment fragment) {
		// This activity does not inject fragments
	}

	@Override
	public void onFragmentViewReady(@NonNull Fragment fragment, @NonNull View view) {
		// Fragments report their view creation here; only then are they treated as attached.
		onFragmentAttached(fragment);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		// Update settings
		Settings2.reset();
		Settings.getInstance2(this).applyPreference(this, key);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Before API 14 the system never calls onTrimMemory, so low-memory cleanup is forwarded by
		// hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // onTrimMemory is not called before API 14
			onTrimMemory(0);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		// The super call is guarded because the base method only exists from API 14.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			super.onTrimMemory(level);
		}
		// Frees caches held by several helpers when memory runs low.
		ActivityImpact.clearCache();
		EffectManager.setGlobalState(level);
		HelpRegistry.clear();
	}

	@Override
	public void onSupportActionModeStarted(ActionMode mode) {
		super.onSupportActionModeStarted(mode);
		// Turn off the ViewPager swipe gesture and drawer sliding gesture
		DrawerLayout drawerLayout = this.drawerLayout;
		if (drawerLayout != null) {
			// During an action mode the drawer cannot be swiped open.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		// Inform current fragment
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.drawer_content);
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).setActionMode(new SupportActionModeWrapper(this, mode));
		}
		if (fragment instanceof ViewPagerFragment) {
			// Swiping between pages is turned off so a selection stays on its page.
			ViewPager pager = ((ViewPagerFragment) fragment).getPager();
			if (pager instanceof MyViewPager) {
				((MyViewPager) pager).setPagingEnabled(false);
			}
		}
		refreshActionBar();
		// Keeps the action bar hidden while the action mode bar is on top.
		setKeepActionBarHidden(true);
	}

	@Override
	public void onSupportActionModeFinished(ActionMode mode) {
		super.onSupportActionModeFinished(mode);
		// Turn on the ViewPager swipe gesture and drawer sliding gesture
		DrawerLayout drawerLayout = this.drawerLayout;
		if (drawerLayout != null) {
			// Reverses everything done in onSupportActionModeStarted.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
		// Inform current fragment
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.drawer_content);
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).setActionMode((android.view.ActionMode) null);
		}
		if (fragment instanceof ViewPagerFragment) {
			ViewPager pager = ((ViewPagerFragment) fragment).getPager();
			if (pager instanceof MyViewPager) {
				((MyViewPager) pager).setPagingEnabled(true);
			}
		}
		setKeepActionBarHidden(false);
		// The action bar is shown again once the action mode bar is gone.
		setActionBarVisible(true);
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inform drawer toggle
		if (drawerToggle != null) {
			drawerToggle.onConfigurationChanged(newConfig);
		}
		// Inform current Fragment
		ItemList navigationManager = this.navigationManager;
		if (navigationManager != null) {
			ExpandableItem currentNavigationItem = navigationManager.getSelectedItem();
			// Only the diary item (id 1) gets its fragment replaced, so it can adapt its layout to
			// the new configuration.
			if ((currentNavigationItem != null) && (currentNavigationItem.getId() == 1)) {
				((GroupItem) currentNavigationItem).replaceFragment(this, newConfig, getSupportFragmentManager(), false, null);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (hasPlayServicesError()) {
			// No options menu while Play Services are unavailable.
			return false;
		}
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_share).setVisible(isShareVisible());
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
		if (hasPlayServicesError() || !super.onPrepareOptionsMenu(menu)) {
			return false;
		}
		int numItems = menu.size();
		// Show items based on conditions
		for (int i = 0; i < numItems; i++) {
			MenuItem item = menu.getItem(i);
			switch (item.getItemId()) {
				case R.id.action_toggle_todo_drawer:
					if (Settings.getInstance2(this).isShowTodoDrawer()) {
						item.setVisible(true);
						item.setTitle(R.string.action_show_todo_list);
						item.setTitleCondensed(getString(R.string.action_show_todo_list_condensed));
					} else {
						item.setVisible(false);
					}
					break;
				case R.id.action_share:
					item.setVisible(isShareVisible());
					break;
				default:
					item.setVisible(true);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		boolean isConsumed = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				if ((drawerLayout != null) && (drawerMainView != null)) {
					if (drawerLayout.isDrawerOpen(drawerMainView)) {
						drawerLayout.closeDrawer(drawerMainView);
					} else {
						try {
							drawerLayout.closeDrawer(Gravity.RIGHT|Gravity.END);
						} catch (IllegalArgumentException ignored) {}
						drawerLayout.openDrawer(drawerMainView);
					}
				}
				break;
			case R.id.action_toggle_todo_drawer:
				if ((drawerLayout != null) && (drawerMainView != null)) {
					if (drawerLayout.isDrawerOpen(Gravity.RIGHT|Gravity.END)) {
						drawerLayout.closeDrawer(Gravity.RIGHT|Gravity.END);
					} else {
						drawerLayout.closeDrawer(drawerMainView);
						drawerLayout.openDrawer(Gravity.RIGHT|Gravity.END);
					}
				}
				break;
			case R.id.action_share:
				// Sharing an empty diary only shows a toast instead of the export dialog.
				boolean noEntriesFound = DiaryProvider.Diary.isEmpty(this);
				if (noEntriesFound) {
					Toast.makeText(this, R.string.diary_empty, Toast.LENGTH_LONG).show();
				} else {
					ExportDialogFragment.sharePerMailDialog(this).show(getSupportFragmentManager(), "share");
				}
				break;
			case R.id.action_settings:
				// Launch settings activity
				ExpandableItem settingsNavigationItem = (navigationManager == null) ? null : navigationManager.findItem(6);
				if (settingsNavigationItem != null) {
					startActivity( settingsNavigationItem.createIntent(this) );
				}
				// After launching settings the click is still reported as unhandled.
				isConsumed = false;
				break;
			default:
				isConsumed = super.onOptionsItemSelected(item);
		}
		return isConsumed;
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		if (navigationManager != null) {
			int selectedItemId = navigationManager.getSelectedId();
			// A negative id means nothing is selected, and then no id is saved; restoreFragment
			// falls back to id 0.
			if (selectedItemId >= 0) {
				outState.putInt("navItemId", selectedItemId);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (navigationManager != null) {
			// Finish current ActionMode
			ExpandableItem selectedItem = navigationManager.getSelectedItem();
			if (selectedItem instanceof SelectableItem) {
				// The cached fragment is held weakly and may already be gone.
				Fragment fragment = ((SelectableItem) selectedItem).getCachedFragment() == null ? null : ((SelectableItem) selectedItem).getCachedFragment().get();
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).finishActionMode2();
				}
			}
		}
	}

	@Override
	public void onResult(int requestCode, @Nullable Bundle result, boolean resultCode) {
		// Redirect result to local handler, ignore resultCode
		onDrawerItemSelected(requestCode);
	}

	protected void showMainFragment(@NonNull Fragment fragment) {
		// Marks the fragment attached right away; the actual show is posted after 50 ms.
		onFragmentAttached(fragment);
		// Display the fragment after 50ms delay
		uiHandler.postDelayed(new FragmentShowRunnable(this, fragment), 50);
		EffectManager.invalidateAll();
		// Update/restore item state and selection
		int fragmentCount = (fragment instanceof CountProvider) ? ((CountProvider) fragment).getCount() : -1;
		if (fragmentCount >= 0) {
			SelectableItem navItem = getNavigationItem(fragmentCount);
			if (navItem != null) {
				// A sub item of a non-selectable group shows its parent as selected in the drawer.
				SelectableItem parentItem = (navItem.getParent() instanceof NonSelectableGroup) ? navItem.getParent() : navItem;
				// Update action bar
				boolean isNewItem = true;
				WeakReference fragmentRef = navItem.getCachedFragment();
				if ((fragmentRef != null) && (fragment == fragmentRef.get())) {
					isNewItem = false;
				}
				// Attach fragment to drawer item
				if (((fragmentRef == null) || (fragmentRef.get() == null)) && (fragment.getId() == R.id.drawer_content)) {
					navItem.setCachedFragment(fragment);
				}
				// Update selection
				// Redirect SubItem clicks to parent group item
				int navigationItemId = (parentItem instanceof SubItem) ? parentItem.getIndexInParent() : fragmentCount;
				if ((navigationManager != null) && (navigationManager.getSelectedId() != navigationItemId)) {
					navigationManager.setSelectedId(navigationItemId);
					// A selection change always refreshes the action bar, even when the fragment
					// was already cached.
					isNewItem = true; // Force ActionBar refresh
				}
				if (isNewItem) {
					updateActionBarFor(fragment, navItem);
					supportInvalidateOptionsMenu();
				}
			}
		}
	}

	public void updateNavigationFragment() {
		ExpandableItem currentNavItem = (navigationManager == null) ? null : navigationManager.getSelectedItem();
		if (currentNavItem instanceof SelectableItem) {
			((SelectableItem) currentNavItem).replaceFragment(this, getResources().getConfiguration(), getSupportFragmentManager(), true, null);
		}
	}

	@NonNull
	public ItemList getNavigationItems() {
		ItemList navigationManager = this.navigationManager;
		if (navigationManager == null) {
			// Built lazily with the rate item, for callers that arrive before onCreate has built
			// the list.
			navigationManager = buildNavigationItems(true);
			this.navigationManager = navigationManager;
		}
		return navigationManager;
	}

	@NonNull
	private ItemList buildNavigationItems(boolean showRateItem) {
		// Get resources
		TypedArray typedArray = obtainStyledAttributes(new int[] {
				R.attr.iconLauncher, R.attr.iconLauncherInActionBar
				, R.attr.iconDiary, R.attr.iconDiaryInActionBar
				, R.attr.iconFood, R.attr.iconFoodInActionBar
				, R.attr.iconChart, R.attr.iconChartInActionBar
				, R.attr.iconStatistics, R.attr.iconStatisticsInActionBar
				, R.attr.iconStock, R.attr.iconStockInActionBar
				, R.attr.iconSmallSettings, R.attr.iconSettingsInActionBar
				, R.attr.iconSmallInfo, R.attr.iconInfoInActionBar
				, R.attr.iconSmallHelp, R.attr.iconHelpInActionBar
				, R.attr.iconSmallRate
				, R.attr.iconSmallSend
				, R.attr.iconSmallPro
		});
		// The indices must match the order of the attribute array above; a missing attribute gives
		// 0.
		int iconHome = typedArray.getResourceId(0, 0);
		int iconHomeInActionBar = typedArray.getResourceId(1, 0);
		int iconDiary = typedArray.getResourceId(2, 0);
		int iconDiaryInActionBar = typedArray.getResourceId(3, 0);
		int iconFood = typedArray.getResourceId(4, 0);
		int iconFoodInActionBar = typedArray.getResourceId(5, 0);
		int iconChart = typedArray.getResourceId(6, 0);
		int iconChartInActionBar = typedArray.getResourceId(7, 0);
		int iconStatistics = typedArray.getResourceId(8, 0);
		int iconStatisticsInActionBar = typedArray.getResourceId(9, 0);
		int iconStock = typedArray.getResourceId(10, 0);
		int iconStockInActionBar = typedArray.getResourceId(11, 0);
		int iconSettings = typedArray.getResourceId(12, 0);
		int iconSettingsInActionBar = typedArray.getResourceId(13, 0);
		int iconInfo = typedArray.getResourceId(14, 0);
		int iconInfoInActionBar = typedArray.getResourceId(15, 0);
		int iconHelp = typedArray.getResourceId(16, 0);
		int iconHelpInActionBar = typedArray.getResourceId(17, 0);
		int iconRate = typedArray.getResourceId(18, 0);
		int iconFeedback = typedArray.getResourceId(19, 0);
		int iconPro = typedArray.getResourceId(20, 0);
		typedArray.recycle();
		// Set up navigation items
		DrawerBuilder builder = new DrawerBuilder(this, this)
				.addItem(0, R.string.navigation_home, iconHome, iconHomeInActionBar)
				.addItem(1, R.string.navigation_diary, iconDiary, iconDiaryInActionBar)
				.addItem(2, R.string.navigation_chart, iconChart, iconChartInActionBar)
				.addItem(3, R.string.navigation_statistics, iconStatistics, iconStatisticsInActionBar)
				.addGroup(4, R.string.navigation_stock, iconStock, iconStockInActionBar,
						new SubItem(this, 13, R.string.navigation_in_stock, iconStock, iconStockInActionBar, false, this),
						new SubItem(this, 14, R.string.navigation_consumption, iconStock, iconStockInActionBar, false, this)
				)
				.addItem(5, R.string.navigation_foods, iconFood, iconFoodInActionBar)
				.addSecondaryItem(6, R.string.navigation_settings, iconSettings, iconSettingsInActionBar);
		// Add secondary optional/visible items
		builder.addSecondaryItem(7, R.string.title_tips, iconInfo, iconInfoInActionBar);
		builder.addSecondaryItem(8, R.string.help, iconHelp, iconHelpInActionBar);
		int proFeaturesTitle = getProFeaturesTitle();
		// The pro item is added only when getProFeaturesTitle returns a title resource.
		if (proFeaturesTitle != 0) {
			builder.addSecondaryItem(9, proFeaturesTitle, iconPro, iconPro);
		}
		builder.addSecondaryItem(10, R.string.title_feedback, iconFeedback, iconFeedback);
		if (showRateItem) {
			builder.addLabeledItem(11, getString(R.string.title_rate), iconRate, iconRate);
		}
		// Add bottom version info
		builder.addVersionInfo(iconPro);

		return new ItemList(this, builder.getItems());
	}

	/**
	 * Restores the fragment last visible in the drawer and sets the appropriate navigation item as selected automatically.
	 * @param savedInstanceState A bundle containing the id of the currently selected navigation item.
	 */
	private void restoreFragment(@Nullable Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment oldFragment = fm.findFragmentById(R.id.drawer_content);
		ItemList navItemsManager = navigationManager;
		// Without Play Services an error text fragment takes the content area instead of any
		// navigation item.
		if (hasPlayServicesError()) { // Google Play Services are not available
			TextInfoFragment errorInfo = TextInfoFragment.newInstance(GoogleApiAvailability.getInstance().getErrorString(playServicesErrorCode), R.attr.iconBug, 1);
			fm.beginTransaction()
					.add(R.id.drawer_content, errorInfo, "Google API unavailable")
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		} else {
			Fragment fragment;
			SelectableItem selectedItem;
			if (savedInstanceState == null) { // === Initial ===
				selectedItem = getNavigationItem(0); // Initially select first item
				if (selectedItem == null) {
					// Item 0 must exist, since the first launch always starts on it.
					throw new IllegalStateException("Initial item not found by ID 0");
				}
				fragment = selectedItem.attachFragment(this, getResources().getConfiguration(), fm);
			} else { // Get last active fragment
				int newItemId = savedInstanceState.getInt("navItemId", 0);
				// A negative saved id falls back to item 0; an unknown id leaves the screen as the
				// system restored it.
				ExpandableItem selected = (navItemsManager == null) ? null : navItemsManager.findItem( (newItemId >= 0) ? newItemId : 0 );
				if (selected == null) {
					return;
				}
				selectedItem = selected.getParent();
				// Children of a non-selectable group show their parent's fragment; any other item
				// that is not selectable gets no fragment.
				if (!(selectedItem instanceof NonSelectableGroup) && !(selected instanceof SelectableItem)) {
					fragment = null;
					selectedItem = null;
				} else {
					if (!(selectedItem instanceof NonSelectableGroup)) {
						selectedItem = (SelectableItem) selected;
					}
					// The saved id, not the parent id, is marked as selected.
					navItemsManager.setSelectedId(newItemId); // Update selected ID
					fragment = selectedItem.createFragment(this);
				}
			}
			if (fragment == null) {
				Log.e("MainActivity", "No initial fragment found!");
			} else {
				// Update respective action bar
				updateActionBarFor(fragment, selectedItem);
				// Replace a restored fragment of another class
				if ((oldFragment != null) && (!oldFragment.getClass().equals(fragment.getClass()))) {
					if (selectedItem == null) {
						Toast.makeText(this, R.string.failed_to_initialize, Toast.LENGTH_LONG).show();
					} else {
						selectedItem.replaceFragment(this, getResources().getConfiguration(), fm, false, null);
					}
				}
				onFragmentAttached(fragment);
			}
		}
	}

	private boolean hasPlayServicesError() {
		// A limited build, success and NETWORK_ERROR never count as an error; every other result
		// code does.
		return !ProRestrictions.isLimited() && (playServicesErrorCode != ConnectionResult.SUCCESS) && (playServicesErrorCode != ConnectionResult.NETWORK_ERROR);
	}

	@Override
	public boolean isDrawerOpen() {
		// False until the drawer toggle exists.
		return (drawerToggle != null) && drawerToggle.isDrawerOpen();
	}

	private boolean isShareVisible() {
		if (navigationManager == null) {
			return false;
		}
		// Sharing is offered only for items 0 and 1, home and diary.
		switch (navigationManager.getSelectedId()) {
			case 0:
			case 1:
				return true;
			default:
				return false;
		}
	}

	public static void showFragmentIn(Activity activity, Fragment fragment) {
		// Calls from any other activity are ignored.
		if (activity instanceof MainActivity) {
			((MainActivity) activity).showMainFragment(fragment);
		}
	}

	@Nullable
	public SelectableItem getNavigationItem(int id) {
		int selectedIndex = -1;
		ExpandableListView drawerList = this.drawerList;
		// Besides returning the item, this marks its row as checked in the drawer list, once the
		// list has an adapter.
		SelectableItem navigationItem = (navigationManager == null) ? null : (SelectableItem) navigationManager.findItem(id);
		if ((navigationItem != null) && (drawerList != null) && (drawerList.getAdapter() != null)) {
			// Manage selection state of list items
			if (navigationItem.getParent() == null) { // No parent > group
				// Set group item as selected
				selectedIndex = drawerList.getFlatListPosition( ExpandableListView.getPackedPositionForGroup(id) );
			} else if (navigationItem.getParent() instanceof NonSelectableGroup) {
				// Set parent group item as selected
				selectedIndex = drawerList.getFlatListPosition( ExpandableListView.getPackedPositionForGroup(navigationItem.getParent().getId()) );
			} else { // Sub item
				// The group is expanded first, since collapsed children have no flat list
				// position.
				drawerList.expandGroup(navigationItem.getParent().getId());
				int positionInGroup = -1;
				// Counts children up to the one with a matching id; that count is the child
				// position.
				for (SelectableItem childItem : navigationItem.getParent().getSubItems()) {
					positionInGroup++;
					if (childItem.getId() == id) {
						break;
					}
				}
				// Set sub item as selected
				if (positionInGroup != -1) {
					selectedIndex = drawerList.getFlatListPosition( ExpandableListView.getPackedPositionForChild(navigationItem.getParent().getId(), positionInGroup) );
				}
			}
			// Update selection
			if (selectedIndex >= 0) {
				// Only valid flat positions are checked; setItemChecked clears the previous row in
				// single-choice mode.
				drawerList.setItemChecked(selectedIndex, true);
			}
		}
		return navigationItem;
	}

	@Override
	public void onFragmentChanged(@Nullable Fragment newFragment) {
		if (newFragment == null) {
			return;
		}
		Fragment fragment;
		// The food pager itself represents the foods item; when it has no current page yet, a
		// switch is posted to run after the pending layout.
		if (newFragment instanceof FoodPagerFragment) {
			fragment = newFragment;
			if (((FoodPagerFragment) fragment).getCurrentFragment() == null) {
				uiHandler.post(new FragmentSwitchRunnable(this, (FoodPagerFragment) fragment));
			}
		} else if (newFragment instanceof DisplayInfo) {
			// DisplayInfo fragments are ignored here, since their title comes through the food
			// pager path in updateActionBarFor.
			return;
		} else if (newFragment instanceof CountProvider) {
			fragment = newFragment;
		} else {
			// Other fragments use their parent when the parent is a CountProvider, so a page
			// inside a pager updates the pager's item.
			fragment = newFragment.getParentFragment();
			if (!(fragment instanceof CountProvider)) {
				fragment = newFragment;
			}
		}
		// Update ActionBar when fragment with CountProvider was replaced
		if (fragment instanceof CountProvider) {
			ItemList navigationManager = this.navigationManager;
			if (navigationManager != null) {
				// The count is looked up as a navigation id; only selectable items update the
				// action bar.
				ExpandableItem navigationItem = navigationManager.findItem(((CountProvider) fragment).getCount());
				if (navigationItem instanceof SelectableItem) {
					updateActionBarFor(fragment, (SelectableItem) navigationItem);
				}
			}
		}
	}

	/**
	 * Updates the title, icon and subtitle of the support ActionBar.
	 * @param fragment The fragment which implements {@link CountProvider}.
	 * @param navigationItem The navigation item whose descriptive attributes shall be set.
	 */
	private void updateActionBarFor(@NonNull Fragment fragment, @Nullable SelectableItem navigationItem) {
		if ((navigationItem == null) || !navigationItem.isAvailable()) {
			return; // Skip updating action bar when there is no item
		}
		ActionBar actionBar = getSupportActionBar();
		ItemList navigationManager = this.navigationManager;
		if (navigationManager == null) {
			return;
		}
		int navigationItemCount = navigationManager.getSelectedId();
		// Fragments whose count differs from the selected id are stale and must not overwrite the
		// bar.
		if (!(fragment instanceof CountProvider) || (((CountProvider) fragment).getCount() == navigationItemCount)) {
			// Get the navigation item's content
			CharSequence title;
			Drawable actionBarIcon;
			String subtitle;
			switch (navigationItemCount) {
				case 5:
					Fragment contentFragment;
					if (fragment instanceof FoodPagerFragment) {
						FoodPagerFragment pagerFragment = (FoodPagerFragment) fragment;
						contentFragment = pagerFragment.getCurrentFragment();
						// With no current page the title cannot be read yet, so the update is
						// posted again through FoodSelectRunnable.
						if (contentFragment == null) {
							// Needs fragment to be refreshed later
							uiHandler.post(new FoodSelectRunnable(this, pagerFragment, navigationItem));
							return;
						}
					} else {
						// Do not override title from other fragments inside FoodPagerFragment
						if ((fragment.getParentFragment() instanceof FoodPagerFragment) && (fragment instanceof DisplayInfo)
								&& (((FoodPagerFragment) fragment.getParentFragment()).getCurrentPosition() != ((DisplayInfo) fragment).getSortOrder())) {
							// Only the page at the pager's current position may set the title, so
							// off-screen pages that load later do not overwrite it.
							return;
						}
						contentFragment = fragment;
					}
					// Read values from fragment
					int iconNormal;
					int iconInActionBar;
					// Pages with DisplayInfo supply their own title, subtitle and icon attributes;
					// otherwise the generic foods title and icon are used.
					if (contentFragment instanceof DisplayInfo) {
						DisplayInfo displayInfo = (DisplayInfo) contentFragment;
						title = displayInfo.getTitle(this);
						subtitle = displayInfo.getSubtitle(this);
						iconNormal = displayInfo.getIconAttr(this);
						iconInActionBar = displayInfo.getActionBarIconAttr(this);
					} else {
						title = getString(R.string.navigation_foods);
						iconNormal = R.attr.iconFood;
						iconInActionBar = R.attr.iconFoodInActionBar;
						subtitle = null;
					}
					// The icon attributes are resolved against the current theme; index 1 is the
					// action bar icon.
					TypedArray typedArray = obtainStyledAttributes(new int[] { iconNormal, iconInActionBar });
					typedArray.getDrawable(0);
					actionBarIcon = typedArray.getDrawable(1);
					typedArray.recycle();
					break;
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					// Settings, dialogs, help and the other non-content items leave the action bar
					// as it is.
					return;
				default:
					title = navigationItem.getTitle();
					navigationItem.getIcon();
					actionBarIcon = navigationItem.getSecondaryIcon();
					subtitle = null;
			}
			// The activity title is always set, even on home where the bar hides it.
			setTitle(title);
			if (actionBar != null) {
				// Modify action bar
				if (navigationItemCount == 0) {
					// Home item selected: Hide title and subtitle
					actionBar.setTitle(null);
					actionBar.setSubtitle(null);
				} else {
					actionBar.setTitle(title);
					actionBar.setSubtitle(subtitle);
				}
				actionBar.setIcon(actionBarIcon);
				actionBar.setLogo(actionBarIcon);
				// Clearing DISPLAY_USE_LOGO makes the bar show the icon rather than the logo.
				actionBar.setDisplayOptions(actionBar.getDisplayOptions() & ~ActionBar.DISPLAY_USE_LOGO);
				// Resets any tab or list navigation a previous fragment may have set.
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				// Start animations
				if (actionBarIcon instanceof AnimationDrawable) {
					((AnimationDrawable) actionBarIcon).start();
				}
			}
		}
	}

	@Override
	public void onDrawerItemSelected(int itemId) {
		if (navigationManager == null) return;
		// Get navigation item
		final ExpandableItem selectedItem = navigationManager.findItem(itemId);
		if (selectedItem == null) {
			Log.e("MainActivity", "setCurrentMainFragment( "+itemId+" ) No such fragment found");
		} else {
			setMainFragmentFromItem(true, selectedItem);
		}
	}

	public void setMainFragmentFromItem(boolean manageDrawer, @Nullable ExpandableItem selectedItem) {
		// Nothing happens while Play Services are unavailable, or for type-0 items.
		if (hasPlayServicesError() || (selectedItem == null) || (selectedItem.getType() == 0)) {
			return;
		}
		if (manageDrawer) {
			// Close drawer
			if (drawerLayout != null) {
				drawerLayout.closeDrawers();
			}
			switch (selectedItem.getId()) {
				case 0: // Home
				case 1: // Diary
				case 2: // Charts
				case 3: // Statistics
				case 4: // Stock
				// Content items show their fragment; the drawer was already closed above.
				case 5: // Foods
					((SelectableItem) selectedItem).showFragment(this, getResources().getConfiguration(), getSupportFragmentManager());
					break;
				case 6: // Settings
					startActivity( ((SelectableItem) selectedItem).createIntent(this) );
					// Set a fragment active after showing settings
					selectedItem = (navigationManager == null) ? null : navigationManager.getSelectedItem();
					if (selectedItem == null || selectedItem.getType() != 1) {
						return;
					}
					selectedItem = (SelectableItem) selectedItem;
					break;
				case 7: // Tips
					showTipsDialog();
					selectedItem = (navigationManager == null) ? null : navigationManager.getSelectedItem();
					if (selectedItem == null || selectedItem.getType() != 1) {
						return;
					}
					break;
				case 8: // Help subject list
					openHelpSubjects();
					selectedItem = (navigationManager == null) ? null : navigationManager.getSelectedItem();
					if (selectedItem == null || selectedItem.getType() != 1) {
						return;
					}
					break;
				case 9: // Support dialog
					showSupportDialog();
					selectedItem = (navigationManager == null) ? null : navigationManager.getSelectedItem();
					if (selectedItem == null || selectedItem.getType() != 1) {
						return;
					}
					break;
				case 10: // Feedback
					// A feedback dialog that is already showing is not opened a second time.
					if ((feedbackDialog != null) && (feedbackDialog.getDialog() != null) && feedbackDialog.getDialog().isShowing()) {
						break;
					}
					feedbackDialog = new FeedbackDialogFragment();
					feedbackDialog.show(getSupportFragmentManager(), "feedback");
					break;
				case 11: // Rate
					// Opens the store page of this app.
					BaseUtils.startGooglePlay2(this, "com.bralatia.diabetescoach.free");
					break;
				case 12: // Changelog
					showChangelog(false);
					selectedItem = (navigationManager == null) ? null : navigationManager.getSelectedItem();
					if (selectedItem == null || selectedItem.getType() != 1) {
						return;
					}
					selectedItem = (SelectableItem) selectedItem;
					break;
				case 13: // In stock
				case 14: // Consumption
					// The stock pager is shown through the parent group.
					ViewPagerFragment stockPager = (ViewPagerFragment) ((SelectableItem) selectedItem).getParent().showFragment(this, getResources().getConfiguration(), getSupportFragmentManager());
					// Pending transactions are run so the pager's view exists before its page is
					// set.
					getSupportFragmentManager().executePendingTransactions();
					// The sub item's index in its group selects the page, so "Consumption" opens
					// the second page.
					stockPager.setCurrentPosition(((SelectableItem) selectedItem).getIndexInParent());
					break;
				default:
					return;
			}
		}
		// Refresh fragment and ActionBar
		if (selectedItem instanceof SelectableItem) {
			// Refreshes the bar and menu only when the item already has a fragment.
			Fragment fragment = ((SelectableItem) selectedItem).getFragment(this);
			if (fragment != null) {
				setActionBarVisible(true);
				// The top-level item is used, so sub items show their group's title and icon.
				updateActionBarFor(fragment, ((SelectableItem) selectedItem).getTopLevel());
				// Hides any progress shown by the previous fragment.
				setSupportProgressBarVisibility(false);
				setSupportProgressBarIndeterminateVisibility(false);
				supportInvalidateOptionsMenu();
			}
		}
	}

	/**
	 * Deletes the files in the cache directory that ExportFileFilter accepts.
	 */
	private void closeCacheDirectory() {
		File cacheDir = getCacheDir();
		if (cacheDir != null) {
			FileFilter fileFilter = MainActivity.cacheFileFilter();
			File[] fileList = cacheDir.listFiles(fileFilter);
			// listFiles returns null when the directory cannot be read, so then nothing is
			// deleted.
			if (fileList != null) {
				for (File file : fileList) {
					if (file != null) {
						file.delete();
					}
				}
			}
		}
	}

	private static FileFilter cacheFileFilter() {
		return new ExportFileFilter();
	}

	// Accessors for the listeners and runnables of this activity (package unnamed)
	@Nullable private Drawable accountDrawable;
	/**
	 * Static accessors let the listener and runnable classes reach this activity's private state
	 * without making the fields public.
	 */
	public static int getSyncWaitSeconds(MainActivity a) { return a.syncWaitSeconds; }
	/**
	 * Returns the value before the decrement, so a caller seeing 1 has just brought the counter to
	 * 0.
	 */
	public static int decrementSyncWait(MainActivity a) { return a.syncWaitSeconds--; }
	public static void setCountdownRunnable(MainActivity a, @Nullable Runnable r) { a.countdownRunnable = r; }
	public static void showStatusFromResource(MainActivity a, @StringRes int textResourceId) { a.showStatusResource(textResourceId); }
	/**
	 * Lets the countdown runnable refresh the wait text with keepCountdown set, so it does not
	 * cancel itself.
	 */
	public static void showStatusMessage(MainActivity a, CharSequence text, long timeout, boolean keepCountdown) { a.showStatusInternal(text, timeout, keepCountdown); }
	public static String getWaitMessage(MainActivity a) { return a.buildWaitMessage(); }
	@Nullable public static TextView getSyncStateView(MainActivity a) { return a.syncStateView; }
	@Nullable public static View getProfileView(MainActivity a) { return a.profileView; }
	public static void setProfileView(MainActivity a, @Nullable View v) { a.profileView = v; }
	public static void setAccountDrawable(MainActivity a, @Nullable Drawable d) { a.accountDrawable = d; }
	@Nullable public static ExpandableListView getDrawerList(MainActivity a) { return a.drawerList; }
	@Nullable public static ItemList getNavigationManager(MainActivity a) { return a.navigationManager; }
	public static void clearCache(MainActivity a) { a.closeCacheDirectory(); }
	public static void enableExpandableList(MainActivity a) { if (a.drawerList != null) a.drawerList.setEnabled(true); }
	/**
	 * Despite the name, this only updates the action bar for the fragment and item.
	 */
	public static void replaceFragmentWithItem(MainActivity a, @NonNull Fragment fragment, @Nullable SelectableItem item) { a.updateActionBarFor(fragment, item); }
	public static void loadAccountIcon(MainActivity a, ImageView view) { a.showAccountIcon(view); }
	public static void saveAccountIcon(MainActivity a, @NonNull Bitmap bitmap) { a.saveAccountIconFile(bitmap); }
	public static void setExitPending(MainActivity a, boolean pending) { a.exitPending = pending; }
	public static void setExitToast(MainActivity a, @Nullable Toast toast) { a.exitToast = toast; }
	public static void syncWithClientOf(MainActivity a, @NonNull GoogleApiClient client) { a.syncWithClient(client); }
	@Nullable public static View getDrawerMainView(MainActivity a) { return a.drawerMainView; }
	@Nullable public static MainDrawerToggle getDrawerToggle(MainActivity a) { return a.drawerToggle; }

}
