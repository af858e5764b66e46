package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.bralatia.diabetescoach.DiaryEntry;
import com.bralatia.diabetescoach.DiaryProvider;
import com.bralatia.diabetescoach.Settings;
import com.bralatia.diabetescoach.free.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;

/**
 * Manager for Google Drive synchronization. Makes use of data provided by {@link GoogleApiClient}.
 * <p>
 *     Supports the following operations:
 *     <ul>
 *         <li>Complete bi-directional synchronization {@link #requestSynchronize}</li>
 *         <li>Request information about savepoints {@link #requestSavepointInfo(BackupListener)}</li>
 *         <li>Restore database from the latest savepoint {@link #restoreSavepoint(boolean)}</li>
 *         <li>Restore database from the historic savepoint {@link #requestHistoricRestore()}</li>
 *         <li>Delete all files that this application has put on Drive {@link #requestDeleteExternalFiles}</li>
 *     </ul>
 * </p>
 * <p>
 *     Has a notion of a current operation, which is the operation currently being worked on,
 *     and a queue of operations to perform (in order). A bi-directional synchronization is
 *     composed of the following operations:
 *     <ul>
 *         <li>SYNCHRONIZE</li>
 *         <li>SYNCHRONIZE_CONFIGURATION</li>
 *         <li>SYNCHRONIZE_CHANGES</li>
 *         <li>SYNCHRONIZE_SAVEPOINTS</li>
 *     </ul>
 *     or, for a first synchronization, SYNCHRONIZE_CONFIGURATION and SYNCHRONIZE_INIT.
 * </p>
 */
public class DriveSyncManager {
  /**
   * Time, in milliseconds, after which waiting for the lock fails. This is currently set to 15 seconds.
   */
  private static final int LOCK_TIMEOUT = 15*1000;
  /** The period, in milliseconds, of 7 days. */
  private static final long A_WEEK = 7L*24*3600*1000L;
  /** The period, in milliseconds, of 1 day. */
  private static final long A_DAY = 1L*24*3600*1000L;
  /** The period, in milliseconds, of 14 days. */
  private static final long TWO_WEEKS = 14L*24*3600*1000L;

  /**
   * The period, in milliseconds, of 30 days. Used both as the age after which a full synchronization
   * is done and as the maximal age of records kept in the changes file.
   */
  private static final long A_MONTH = 30L*24*3600*1000L;
  /**
   * List of states that do not require making changes to the state.
   */
  public static final EnumSet<SyncState> settledStates = EnumSet.range(SyncState.IDLE, SyncState.ERROR);

  /**
   * Name of the file that stores changes in the database since the last savepoint. The file
   * is kept in the application folder.
   */
  private final static String DRIVE_FILE_CHANGES = "diary_changes";
  /**
   * Name of the file that stores configuration items that are kept consistent between the
   * devices with the synchronization.
   */
  private final static String DRIVE_FILE_CONFIGURATION = "configuration";
  /**
   * Name of the file that stores the current savepoint.
   */
  private final static String DRIVE_FILE_SAVEPOINT = "diary_savepoint";
  /**
   * Name of the file that stores the historic savepoint.
   */
  private final static String DRIVE_FILE_HISTORIC_SAVEPOINT = "diary_savepoint_historic";
  /**
   * Name of the file that stores the savepoint that is to become the next historic savepoint.
   */
  private final static String DRIVE_FILE_NEXT_HISTORIC_SAVEPOINT = "diary_savepoint_next_historic";
  /**
   * Name of the lock file, indicating that one of the participating devices is currently writing
   * to the files under synchronization.
   */
  private final static String DRIVE_FILE_LOCK = "lock";

  /** flag indicating the need to report the results of a synchronization. */
  private final static int PENDING_SYNC = 1;
  /** flag indicating the need to report the results of a savepoint information listing. */
  private final static int PENDING_SAVEPOINTS = 2;
  /** flag indicating the need to report the results of a deletion process. */
  private final static int PENDING_DELETE = 4;

  /**
   * Whether the next synchronization starts from the savepoint, which is the case if there has
   * been no synchronization yet or the last one is older than 30 days.
   */
  protected boolean firstSync;
  /** Holder for the application context, to access content providers and settings. */
  @NonNull
  protected final Context context;
  /** Holder for the API client needed for all operations. */
  @NonNull
  protected final GoogleApiClient apiClient;
  /** Sink where data read from Drive should be written to. */
  @NonNull
  protected final DataProvider changeSink;

  @NonNull
  protected SyncState syncState = SyncState.IDLE;
  @NonNull
  protected SyncErrorCode syncError = SyncErrorCode.NO_ERROR;
  @NonNull
  protected final EnumSet<ConflictType> syncWarnings = EnumSet.noneOf(ConflictType.class);
  /**
   * This flag is a safeguard against repeated handling in {@link #handleOutOfSync(SyncException)}.
   */
  protected boolean outOfSyncHandled = false;
  /**
   * Guard against reentrant calls of the main processing method of the manager.
   */
  protected boolean reentrant = false;
  @Nullable
  protected String errorMessage = null;
  protected int pendingFlags = 0;
  @Nullable
  protected SyncResult pendingResult;
  /** list of operations pending. */
  @NonNull
  protected final Queue<SyncOperation> pendingOperations = new LinkedList<>();
  @Nullable
  protected List<Runnable> completionCallbacks = null;
  /** current operation, may be null if none is active. */
  @Nullable
  protected SyncOperation currentOperation = null;
  protected boolean needsWrite = false;
  /**
   * Counter for the number of savepoint file operations still outstanding.
   */
  protected int pendingReads = 0;
  /**
   * Counter for the number of file operations of a deletion still outstanding.
   */
  protected int lockRetries = 0;

  /** handler to which tasks are posted. */
  @NonNull
  protected final Handler handler = new Handler();
  /**
   * Flag holding whether this device is currently holding the lock or not.
   */
  protected boolean lockHeld = false;
  /**
   * Counter for the number of attempts to obtain the lock before an error is reported.
   */
  protected int lockAttempts = 0;

  @NonNull
  protected final
  Runnable lockRetryTask = new DriveSyncTask(DriveSyncManager.this);

  @Nullable
  protected SyncHandler syncListener = null;
  @Nullable
  protected BackupListener savepointListener;
  @Nullable
  protected BooleanCallback deleteListener;

  @Nullable
  protected DriveId lockFileId;
  @Nullable
  protected DriveId configFileId;
  @Nullable
  protected DriveId changesFileId;
  @Nullable
  protected DriveId savepointFileId;
  @Nullable
  protected DriveId historicFileId;
  @Nullable
  protected DriveId nextHistoricFileId;
  @Nullable
  protected DiaryCountItem historicHeader;
  @Nullable
  protected DiaryCountItem nextHistoricHeader;
  @Nullable
  protected DiaryCountItem savepointHeader;
  @Nullable
  protected ChangesFileHeader changesHeader;
  private final ResultCallback<Status> commitDoneCallback = new SavepointWriteCallback(this);
  private final ResultCallback<Status> configWrittenCallback = new SavepointUploadCallback(this);
  private final ResultCallback<Status> mergeCommitCallback = new SyncFinishCallback(this);
  private final ResultCallback<Status> lockCommitCallback = new UriCallback(this);
  private final ResultCallback<Status> statusCallback = new ExternalFilesCreatedCallback(this);
  protected final ResultCallback<Status> requestSyncCallback = new SyncRateLimitCallback(this);
  private final ResultCallback<DriveApi.MetadataBufferResult> lockQueryCallback = new LockFileQueryCallback(this);
  final ResultCallback<DriveApi.DriveContentsResult> localWriteCallback = new LockFileCreateCallback(this);
  final ResultCallback<DriveFolder.DriveFileResult> lockFileCreatedCallback = new LockFileResultCallback(this);
  private final ResultCallback<DriveApi.MetadataBufferResult> appFolderListCallback = new SyncFileQueryCallback(this);
  final ResultCallback<DriveFolder.DriveFileResult> configCreatedCallback = new ConfigurationFileCallback(this);
  final ResultCallback<DriveFolder.DriveFileResult> changesCreatedCallback = new DiaryChangesFileCallback(this);
  final ResultCallback<DriveFolder.DriveFileResult> savepointCreatedCallback = new DiarySavepointFileCallback(this);
  final ResultCallback<DriveFolder.DriveFileResult> historicCreatedCallback = new DiarySavepointHistoricFileCallback(this);
  final ResultCallback<DriveApi.DriveContentsResult> headerOpenCallback = new ConfigurationCreateCallback(this);
  final ResultCallback<DriveApi.DriveContentsResult> configReadCallback = new DiaryChangesCreateCallback(this);
  final ResultCallback<DriveApi.DriveContentsResult> historicOpenCallback = new DiarySavepointHistoricCreateCallback(this);
  final ResultCallback<DriveApi.DriveContentsResult> savepointOpenCallback = new DiarySavepointCreateCallback(this);
  final ResultCallback<DriveApi.DriveContentsResult> nextHistoricOpenCallback = new DiarySavepointNextHistoricCreateCallback(this);
  final ResultCallback<DriveFolder.DriveFileResult> nextHistoricCreatedCallback = new DiarySavepointNextHistoricFileCallback(this);
  final ResultCallback<DriveApi.DriveContentsResult> contentsProcessCallback = new DriveContentsProcessCallback(this);
  final ResultCallback<DriveApi.DriveContentsResult> configOpenCallback = new DriveContentsLoadCallback(this);

  /**
   * Obtains the manager through {@link DriveSyncHolder}.
   */
  public static void getOrCreate(@NonNull Context context, @NonNull DataProvider changeSink, @NonNull GoogleApiClient apiClient, @NonNull BackupVisitor callback) {
    DriveSyncHolder.getOrCreate(context, changeSink, apiClient, callback);
  }

  public static void release(@NonNull Activity activity, @NonNull Runnable callback) {
    DriveSyncHolder.release(activity, callback);
  }

  protected DriveSyncManager(@NonNull Context context, @NonNull DataProvider changeSink, @NonNull GoogleApiClient apiClient) {
    this.context = context;
    this.changeSink = changeSink;
    this.apiClient = apiClient;
    long lastSync = Settings.getLastSyncTime(context);
    this.firstSync = lastSync <= 0 || System.currentTimeMillis() - lastSync > A_MONTH;
  }

  /**
   * Indicates whether there is a pending operation wanting to cancel the current
   * sequence of operations and clear the task queue.
   *
   * @return whether there is a cancellation pending
   */
  public boolean isCancelPending() {
    return !pendingOperations.isEmpty() && (pendingOperations.peek() == SyncOperation.CANCEL);
  }

  /**
   * Indicates whether there currently is an operation being worked off.
   *
   * @return whether there is a current operation
   */
  public boolean hasCurrentOperation() {
    return currentOperation != null;
  }

  /**
   * Indicates whether synchronization is allowed; it always is.
   *
   * @return {@code true}
   */
  public boolean isSyncAllowed() {
    return true;
  }

  public boolean hasError() {
    return syncState == SyncState.ERROR && syncError != SyncErrorCode.NO_ERROR;
  }

  public boolean hasErrorType(@NonNull SyncErrorCode error) {
    return syncState == SyncState.ERROR && syncError == error;
  }

  public void setSyncListener(@Nullable SyncHandler listener) {
    this.syncListener = listener;
  }

  public void requestSynchronize() {
    pendingFlags |= PENDING_SYNC;
    if (startOperation(SyncOperation.SYNCHRONIZE)) {
      if (syncListener != null) {
        syncListener.onSyncStarted();
      }

      enqueue(SyncOperation.SYNCHRONIZE);
    }
  }

  public void cancelSync(@Nullable Runnable runnable) {
    if (runnable != null) {
      if (completionCallbacks == null) {
        completionCallbacks = new ArrayList<>(1);
      }
      completionCallbacks.add(runnable);
    }
    if (!isCancelPending()) {
      pendingOperations.clear();
      if (isSyncAllowed() && hasAllIds() && hasCurrentOperation()) {
        enqueue(SyncOperation.CANCEL);
      }
    }
  }

  public boolean requestDeleteExternalFiles(@Nullable BooleanCallback listener) {
    boolean isStarted;
    if (this.deleteListener == null) {
      pendingFlags |= PENDING_DELETE;
      isStarted = startOperation(SyncOperation.DELETE_EXTERNAL_FILES);
      if (isStarted) {
        this.deleteListener = listener;
        this.pendingFlags |= PENDING_DELETE;
        enqueue(SyncOperation.DELETE_EXTERNAL_FILES);
      }
    } else {
      isStarted = false;
    }
    return isStarted;
  }

  public void requestSavepointInfo(@Nullable BackupListener listener) {
    pendingFlags |= PENDING_SAVEPOINTS;
    if (startOperation(SyncOperation.REQUEST_SAVEPOINT_INFO)) {
      this.savepointListener = listener;
      enqueue(SyncOperation.REQUEST_SAVEPOINT_INFO);
    }
  }

  public void restoreSavepoint(boolean applyChanges) {
    SyncOperation operation = (applyChanges ? SyncOperation.RESTORE_SAVEPOINT_APPLY_CHANGES : SyncOperation.RESTORE_SAVEPOINT);
    if (startOperation(operation)) {
      enqueue(operation);
    }
  }

  public void requestHistoricRestore() {
    if (startOperation(SyncOperation.RESTORE_HISTORIC_SAVEPOINT)) {
      enqueue(SyncOperation.RESTORE_HISTORIC_SAVEPOINT);
    }
  }

  /**
   * Starts an operation after checking that there is a connection. This method needs to be
   * called before queuing an operation. Without network the operation fails, without a
   * connected client a connection is started.
   *
   * @param operation operation to start
   *
   * @return whether there is a connection
   */
  private boolean startOperation(@NonNull SyncOperation operation) {
    if (!checkNetwork()) {
      pendingOperations.clear();
      handleFailedOperation(operation);
      return false;
    }
    if (syncError == SyncErrorCode.CONNECTION_ERROR) {
      setState(SyncState.IDLE);
    }
    if (!apiClient.isConnected()) {
      apiClient.registerConnectionCallbacks(new DriveConnectionCallbacks(this));
      apiClient.connect();
      return false;
    }
    return true;
  }

  /**
   * Makes sure that there is a connection, possibly failing with an error.
   * If there is a connection then true is returned otherwise the current operation is
   * failed accordingly and {@code false} is returned.
   *
   * @return whether there is a connection
   */
  final boolean ensureConnected() {
    if (!hasErrorType(SyncErrorCode.CONNECTION_ERROR)) {
      if (apiClient.isConnected() && checkNetwork()) {
        return true;
      }
      pendingOperations.clear();
      resumeFromCurrent();
    }

    return false;
  }

  /**
   * Checks whether the system is currently able to access the network. If there is no connection,
   * then the error state is set accordingly and false is returned.
   *
   * @return whether there is a network connection available
   */
  private boolean checkNetwork() {
    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = connManager.getActiveNetworkInfo();
    if (info != null) {
      if (info.isConnected()) {
        return true;
      }
      if (!info.isConnectedOrConnecting() && info.isAvailable()) {
        Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
      }
    }
    setError(SyncErrorCode.CONNECTION_ERROR, context.getString(R.string.not_connected));

    return false;
  }

  /**
   * Appends and if there is not current operation starts processing
   * the given operations.
   *
   * @param additional additional operations to process
   */
  private void enqueue(@NonNull SyncOperation... additional) {
    pendingOperations.addAll(Arrays.asList(additional));
    if (currentOperation == null) {
      processQueue();
    }
  }

  /**
   * This just appends operations to the pending queue without starting operations.
   *
   * @param additional operations to append
   */
  private void enqueueWithoutStart(@NonNull SyncOperation... additional) {
    pendingOperations.addAll(Arrays.asList(additional));
  }

  /**
   * Reports the error state to the pending listeners and then clears the pending flags and the
   * current operation.
   */
  private void reportAndReset() {
    int pendings = pendingFlags;
    if (pendings != 0) {
      if ((pendings & PENDING_SYNC) == PENDING_SYNC && syncListener != null) {
        syncListener.onError(syncError, errorMessage);
      }
      if ((pendings & PENDING_SAVEPOINTS) == PENDING_SAVEPOINTS && savepointListener != null) {
        savepointListener.onMessage(errorMessage);
        savepointListener = null;
      }
      if ((pendings & PENDING_DELETE) == PENDING_DELETE && deleteListener != null) {
        deleteListener.onComplete(false);
        deleteListener = null;
      }
      pendingFlags = 0;
      currentOperation = null;
    }
  }

  /**
   * Picks up the next operation in the queue, optionally reports results, then starts processing.
   * First, the device is made sure to be connected to the Google Drive API to access API features.
   * If the queue is empty, the results are reported to the listeners.
   *
   * @return whether a callback has been scheduled
   */
  final boolean processQueue() {
    // this code is not allowed to be executed during a run to prevent infinite recursion
    boolean callbackScheduled = false;
    SyncOperation previous = currentOperation;
    if (!reentrant && syncError != SyncErrorCode.CONNECTION_ERROR) {
      this.reentrant = true;
      boolean connected = ensureConnected();
      this.reentrant = false;
      if (connected) {
        currentOperation = null;
        SyncOperation next = pendingOperations.peek();
        if (next == null) {
          if (needsWriteCheck() && syncState.isActive()) {
            needsWrite = false;
            requestDriveSync();
            return callbackScheduled;
          }
          if (!settledStates.contains(syncState)) {
            setState(SyncState.SUCCESS);
          }
          // report the pending result message and close operation
          if (completionCallbacks != null) {
            for (Runnable runnable: completionCallbacks) {
              runnable.run();
            }
            completionCallbacks = null;
          }
          int pendings = pendingFlags;
          boolean error = hasError();
          if ((pendings & PENDING_SYNC) == PENDING_SYNC && syncListener != null) {
            if (error) {
              syncListener.onError(syncError, errorMessage);
            } else {
              syncListener.onSyncResult(pendingResult == null ? new SyncResult() : pendingResult);
            }
          }
          if ((pendings & PENDING_SAVEPOINTS) == PENDING_SAVEPOINTS && savepointListener != null) {
            if (!error && changesHeader != null && savepointHeader != null && historicHeader != null) {
              savepointListener.onProgress(Settings.getLastSyncTime(context), changesHeader, savepointHeader, historicHeader);
            } else {
              savepointListener.onMessage(errorMessage);
            }
            savepointListener = null;
          }
          if ((pendings & PENDING_DELETE) == PENDING_DELETE && deleteListener != null) {
            deleteListener.onComplete(! error);
            deleteListener = null;
          }
          pendingFlags = 0;
          return callbackScheduled;
        }
        if (hasError() && syncError == SyncErrorCode.DRIVE_SYNC_RATE_LIMIT_REACHED) {
          pendingOperations.clear();
          resumeFromCurrent();
          return callbackScheduled;
        }
        if (previous == null && settledStates.contains(syncState)) {
          pendingResult = null;
          syncError = SyncErrorCode.NO_ERROR;
          errorMessage = null;
          syncWarnings.clear();
          outOfSyncHandled = false;
          needsWrite = false;
          lockFileId = null;
          configFileId = null;
          changesFileId = null;
          savepointFileId = null;
          historicFileId = null;
          nextHistoricFileId = null;
          long driveSync = Settings.getDriveLastDriveSyncTime(context);
          if (System.currentTimeMillis() - driveSync > 30*1000) {
            requestSyncIfStale();
            return true;
          }
        } else if (needsWriteCheck() && previous != null && previous.isDriveOperation() &&
                pendingOperations.peek().isSavepointOperation() && syncState.isActive()) {
          needsWrite = false;
          requestDriveSync();
          return true;
        }
        if (!hasAllIds()) {
          syncState = SyncState.FETCHING_DRIVE_IDS;

          queryAppFolderFiles();
          callbackScheduled = true;
        } else {
          syncState = SyncState.WORKING;
          currentOperation = pendingOperations.poll();
          // there is a new current operation that needs to be processed
          switch (currentOperation) {
            case SYNCHRONIZE:
              pendingFlags |= PENDING_SYNC;
              queueSynchronizeSteps();
              break;
            case SYNCHRONIZE_INIT:
              readSavepointFile();
              break;
            case SYNCHRONIZE_CONFIGURATION:
              readConfiguration(configFileId);
              break;
            case SYNCHRONIZE_RESET_FROM_SAVEPOINT:
              restoreFromSavepoint(true);
              break;
            case SYNCHRONIZE_SAVEPOINTS:
              decideSavepointUpdates(savepointFileId, historicFileId, nextHistoricFileId);
              break;
            case SYNCHRONIZE_CHANGES:
              try {
                Drive.DriveApi.getFile(apiClient, changesFileId)
                        .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                        .setResultCallback(contentsProcessCallback);
              } catch (Exception ex) {
                failAndDiscardResult(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, ex.getLocalizedMessage());
              }
              break;
            case RESTORE_SAVEPOINT_APPLY_CHANGES:
              restoreFromSavepoint(true);
              break;
            case RESTORE_SAVEPOINT:
              restoreFromSavepoint(false);
              break;
            case RESTORE_HISTORIC_SAVEPOINT:
              readHistoricSavepoint();
              break;
            case REQUEST_SAVEPOINT_INFO:
              refreshSavepoints();
              break;
            case DELETE_EXTERNAL_FILES:
              lockRetries = 5;
              openFileForWrite(changesFileId);
              openFileForWrite(configFileId);
              openFileForWrite(savepointFileId);
              openFileForWrite(historicFileId);
              openFileForWrite(nextHistoricFileId);
              break;
            case CANCEL:
              syncState = SyncState.CANCELLED;
              processQueue();
              break;
          }
          callbackScheduled = true;
        }
      } else {
        reportAndReset();
      }
    } else {
      reportAndReset();
    }
    return callbackScheduled;
  }

  /**
   * Determines whether Drive should be asked to synchronize before the operation is concluded,
   * because files have been written.
   *
   * @return whether a Drive synchronization is needed
   */
  private boolean needsWriteCheck() {
    return needsWrite;
  }

  /**
   * Returns whether all needed ids are available. This indicates that the folder content has
   * been read successfully.
   *
   * @return {@code true} iff the ids of the configuration, changes and savepoint files are not null.
   */
  final boolean hasAllIds() {
    return configFileId != null && changesFileId != null && savepointFileId != null
            && historicFileId != null && nextHistoricFileId != null;
  }

  /**
   * Enqueues all operations needed for synchronization. In case of the first synchronization
   * the additional operation of SYNCHRONIZE_INIT is added. In all other cases, the
   * configuration, changes and savepoints are synchronized in subsequent operations.
   */
  private void queueSynchronizeSteps() {
    currentOperation = null;
    if (firstSync) {
      enqueue(SyncOperation.SYNCHRONIZE_CONFIGURATION, SyncOperation.SYNCHRONIZE_INIT);
    } else {
      enqueue(SyncOperation.SYNCHRONIZE_CONFIGURATION, SyncOperation.SYNCHRONIZE_CHANGES, SyncOperation.SYNCHRONIZE_SAVEPOINTS);
    }
  }

  /**
   * Opens the configuration file to start loading the configuration.
   *
   * @param configFileId drive id of the configuration file on Drive
   */
  private void readConfiguration(@NonNull DriveId configFileId) {
      try {
          Drive.DriveApi.getFile(apiClient, configFileId)
                  .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                  .setResultCallback(configOpenCallback);
      } catch (Exception ex) {
          failAndReset(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, ex.getLocalizedMessage());
      }
  }

  /**
   * Opens a file for writing (overwriting any previous content).
   *
   * @param fileId file id to open
   */
  private void openFileForWrite(@NonNull DriveId fileId) {
    try {
      Drive.DriveApi.getFile(apiClient, fileId)
              .open(apiClient, DriveFile.MODE_WRITE_ONLY, null)
              .setResultCallback(new OpenForWriteCallback(this));
    } catch (Exception ex) {
      setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
      retryLock(false);
    }
  }

  /**
   * Just calls {@link #processQueue()}.
   * Used during processing of the synchronize cycle to mark that a step has completed successfully.
   *
   * @param result the result of the step
   */
  final void continueAfterResult(SyncResult result) {
    processQueue();
  }

  /**
   * Checks whether the given operation is pending or not.
   *
   * @param operation operation to look for
   * @return whether the operation is pending or not
   */
  private boolean hasPending(@NonNull SyncOperation operation) {
    return pendingOperations.contains(operation);
  }

  /**
   * Checks whether any of the given operations are pending.
   *
   * @param operations set of operations to check against the queue
   *
   * @return whether any operation is pending
   */
  private boolean hasAnyPending(@NonNull EnumSet<SyncOperation> operations) {
    Queue<SyncOperation> pending = this.pendingOperations;
    for (SyncOperation operation: operations) {
      if (pending.contains(operation)) {
        return true;
      }
    }
    return false;
  }

  /**
   * If there are no sync steps pending, calls {@link #onSyncSuccess(SyncResult)}, otherwise
   * {@link #processQueue()} is called which processes the next operation in the queue.
   *
   * @param result result of the synchronization
   */
  final void finishOrContinue(SyncResult result) {
    if (! hasAnyPending(SyncOperation.syncSteps)) {
      onSyncSuccess(result);
    } else {
      processQueue();
    }
  }

  /**
   * Fails the current operation with the given error, clears the queue and discards the pending
   * result.
   *
   * @param error error that occurred
   */
  final void failAndReset(@NonNull SyncErrorCode error, @Nullable String message) {
    failAndFinish(error, message);
    pendingResult = null;
  }

  final void failAndDiscardResult(@NonNull SyncErrorCode error, @Nullable String message) {
    failAndFinish(error, message);
    pendingResult = null;
  }

  /**
   * Fails the current operation with the given error and clears the queue, keeping the
   * pending result.
   *
   * @param error error that occurred
   */
  private void failKeepingState(@NonNull SyncErrorCode error, @Nullable String message) {
    failAndFinish(error, message);
  }

  final void setError(@NonNull SyncErrorCode syncError, @Nullable String message) {
    this.syncState = SyncState.ERROR;
    this.syncError = syncError;
    errorMessage = message;
  }

  private void setState(@NonNull SyncState state) {
    this.syncState = state;
    this.syncError = SyncErrorCode.NO_ERROR;
    this.errorMessage = null;
  }

  /**
   * Handles the given exception indicating an out of sync synchronization.
   * A flag is set to prevent multiple calls to do the same work. Afterwards, the
   * listener is used to resolve the problem. Depending on the chosen conflict resolution
   * either the queue is cleared (for DELETE_ON_DRIVE and DO_NOTHING) or a restoration
   * of the drive state is queued (RESET_FROM_DRIVE).
   *
   * @param error error state
   */
  final void handleOutOfSync(@NonNull SyncException error) {
    if (syncState != SyncState.ERROR && !outOfSyncHandled) {
      outOfSyncHandled = true;
      if (!hasError()) {
        setError(SyncErrorCode.OUT_OF_SYNC, error.withDefaultMessage(context).getLocalizedMessage());
      }
      Toast.makeText(context, R.string.toast_out_of_sync, Toast.LENGTH_SHORT).show();
      Settings.getInstance(context).setLastSyncTime(-1);
      if (syncListener == null) {
        pendingOperations.clear();
      } else {
        ConflictResolution result = syncListener.resolveConflict(error);
        switch (result) {
          case DO_NOTHING:
            pendingOperations.clear();
            break;
          case RESET_FROM_DRIVE:
            currentOperation = null;
            enqueueWithoutStart(SyncOperation.RESTORE_SAVEPOINT_APPLY_CHANGES);
            break;
          case DELETE_ON_DRIVE:
            pendingOperations.clear();
            break;
        }
      }
      processQueue();
    } else {
      if (hasPending(SyncOperation.SYNCHRONIZE_CHANGES)) {
        failAndDiscardResult(syncError, errorMessage);
      }
      if (hasPending(SyncOperation.SYNCHRONIZE_SAVEPOINTS)) {
        completeWithFlag(false);
      }
      if (hasPending(SyncOperation.SYNCHRONIZE_RESET_FROM_SAVEPOINT)) {
        completeConfig(false);
      }
      if (hasPending(SyncOperation.SYNCHRONIZE_INIT)) {
        completeSimple(false);
      }
      currentOperation = null;
      pendingOperations.clear();
      processQueue();
    }
  }

  private void handleSyncOutcome(boolean success) {
    if (! hasAnyPending(SyncOperation.syncSteps)) {
      if (success) {
        onSyncSuccess(pendingResult);
      } else {
        if (!hasError()) {
          setError(SyncErrorCode.INTERNAL_ERROR, null);
        }
        failAndFinish(syncError, errorMessage);
      }
    } else {
      processQueue();
    }
  }

  final void completeWithFlag(boolean flag) {
    if (! hasAnyPending(SyncOperation.syncSteps)) {
      completeSimple(flag);
    } else {
      handleSyncOutcome(flag);
    }
  }

  final void completeConfig(boolean flag) {
    if (currentOperation == SyncOperation.SYNCHRONIZE_INIT) {
      completeSimple(flag);
    } else {
      handleSyncOutcome(flag);
    }
  }

  final void completeSimple(boolean flag) {
    handleSyncOutcome(flag);
  }

  private void onSyncSuccess(SyncResult result) {
    setState(SyncState.SUCCESS);
    firstSync = false;
    Settings c = Settings.getInstance(context);
    c.setLastSyncTime(System.currentTimeMillis());
    processQueue();
  }

  /**
   * Fails the current operation and clears the queue. Then calls {@link #processQueue()}
   * to continue with waiting operations.
   *
   * @param error error encountered
   */
  private void failAndFinish(@NonNull SyncErrorCode error, @Nullable String message) {
    setError(error, message);
    currentOperation = null;
    pendingOperations.clear();
    processQueue();
  }

  /**
   * Clears the queue after one of the creation steps failed to complete successfully. A
   * synchronization fails with {@link SyncErrorCode#FAILED_TO_CREATE_EXTERNAL_FILES}.
   */
  final void clearAfterCreateFailure() {
    if (currentOperation != null) {
      switch (currentOperation) {
        case SYNCHRONIZE:
          failKeepingState(SyncErrorCode.FAILED_TO_CREATE_EXTERNAL_FILES, null);
          currentOperation = null;
          break;
        default:
          return;
      }
    }
    pendingOperations.clear();
  }

  /**
   * Processes the queue of pending operations and and starts with the next
   * action to perform.
   */
  final void resumeProcessing() {
    processQueue();
  }

  /**
   * Called when one of the file operations of a deletion has finished. It is necessary that the
   * {@link #lockRetries} counter is greater than 0 otherwise this method does nothing. When the
   * counter reaches 0, the queue is processed.
   *
   * @param decrement if {@code true}, then the counter is decremented, otherwise it is set
   *                  to 0 immediately
   */
  final void retryLock(boolean decrement) {
    if (lockRetries > 0) {
      if (decrement) {
        lockRetries--;
        if (lockRetries != 0) {
          return;
        }
      } else {
        lockRetries = 0;
      }
      needsWrite = true;
      processQueue();
    }
  }

  /**
   * Sets the status to <code>lockHeld</code>, clears the headers and processes the queue.
   */
  final void enterLocked() {
    lockHeld = true;
    changesHeader = null;
    savepointHeader = null;
    historicHeader = null;
    nextHistoricHeader = null;
    processQueue();
  }

  final void exitLocked() {
    if (lockHeld) {
      lockHeld = false;
      changesHeader = null;
      savepointHeader = null;
      historicHeader = null;
      nextHistoricHeader = null;
      processQueue();
    }
  }

  /**
   * Requests a synchronization with Drive.
   */
  private void requestDriveSync() {
    if (ensureConnected()) {
      setState(SyncState.SYNCHRONIZING_WITH_DRIVE);

      Drive.DriveApi.requestSync(apiClient).setResultCallback(requestSyncCallback);
    }
  }

  /**
   * Requests a synchronization with Drive, but only if the last one was requested more than
   * 30 seconds ago.
   */
  private void requestSyncIfStale() {
    if (ensureConnected()) {
      long driveSync = Settings.getDriveLastDriveSyncTime(context);
      long now = System.currentTimeMillis();
      long timeSinceSync = now - driveSync;
      setState(SyncState.SYNCHRONIZING_WITH_DRIVE);
      if (timeSinceSync > 30*1000) {
        Drive.DriveApi.requestSync(apiClient).setResultCallback(requestSyncCallback);
      } else {
        // continue processing the queue
        processQueue();
      }
    }
  }

  // ----------------------------------------------------------------------------------- processing

  /**
   * Fails the current operation and continues processing the queue.
   */
  final void resumeFromCurrent() {
    handleFailedOperation(null);
  }

  /**
   * Fails the given operation. Call this with {@code null} to fail the current operation.
   * Afterwards the queue is processed.
   *
   * @param operation the operation that failed
   */
  private void handleFailedOperation(@NonNull SyncOperation operation) {
    if (operation == null) {
      operation = currentOperation;
    }
    if (operation != null) {
      switch (operation) {
        case SYNCHRONIZE:
          if (syncError == SyncErrorCode.NO_ERROR) {
            syncError = SyncErrorCode.INTERNAL_ERROR;
          }
          failKeepingState(syncError, errorMessage);
          break;
        case RESTORE_SAVEPOINT_APPLY_CHANGES:
        case RESTORE_SAVEPOINT:
        case RESTORE_HISTORIC_SAVEPOINT:
          completeConfig(false);
          break;
        default:
          break;
      }
    }
    processQueue();
  }

  /**
   * Releases the lock state and fails with the given error.
   *
   * @param error error that occurred
   * @param message error message
   */
  final void abortLock(@NonNull SyncErrorCode error, @Nullable String message) {
    lockHeld = false;
    setError(error, message);
    if (currentOperation == SyncOperation.SYNCHRONIZE) {
      failKeepingState(error, message);
    } else {
      currentOperation = null;
      pendingOperations.clear();
      processQueue();
    }
  }

  /**
   * Releases the lock state and sets the given error without message.
   *
   * @param error error that occurred
   */
  private void setErrorNoMessage(@NonNull SyncErrorCode error) {
    lockHeld = false;
    setError(error, null);
  }

  /**
   * Tries to lock the database by first searching for the lock file.
   */
  final void queryLockFile() {
    if (ensureConnected()) {
      Drive.DriveApi.getAppFolder(apiClient)
              .queryChildren(apiClient, new Query.Builder()
                      .addFilter(Filters.eq(SearchableField.TITLE, DRIVE_FILE_LOCK))
                      .build())
              .setResultCallback(lockQueryCallback);
    }
  }

  /**
   * Increases the attempts counter and schedules the {@link #lockRetryTask} if there is time
   * left, otherwise the operation ends in a lock timeout error.
   */
  final void scheduleLockRetry() {
    lockAttempts++;
    if (lockAttempts * 500L > LOCK_TIMEOUT) {
      // at some point this operation needs to stop otherwise it fails with a lock timeout
      abortLock(SyncErrorCode.LOCK_TIMEOUT, null);
    } else {
      // if there is still time left then the next refresh is scheduled
      handler.postDelayed(lockRetryTask, 500);
    }
  }

  /**
   * Writes the lock file with the device id and the current time. The contents are
   * then committed.
   *
   * @param contents Drive file contents
   */
  final void writeLockFile(@NonNull DriveContents contents) {
    ParcelFileDescriptor descriptor = contents.getParcelFileDescriptor();
    DataOutputStream out = new DataOutputStream(new FileOutputStream(descriptor.getFileDescriptor()));
    try {
      out.writeInt(1);
      out.writeBoolean(true);
      String deviceId = getDeviceId2();
      out.writeUTF(deviceId == null ? "" : deviceId);
      out.writeLong(System.currentTimeMillis());

      out.close();

      contents.commit(apiClient, new MetadataChangeSet.Builder().setPinned(true).build())
              .setResultCallback(lockCommitCallback);
    } catch (IOException e) {
      try {
        contents.discard(apiClient);
      } catch (Exception ex) {
        // ignore any exception here
      }
      abortLock(SyncErrorCode.FAILED_TO_CREATE_LOCK_FILE, null);
    }
  }

  /**
   * Opens the file with the given id and hands it to a {@link HeaderReadCallback}.
   *
   * @param id file to open
   */
  final void readFileForDownload(@NonNull DriveId id) {
    if (ensureConnected()) {
      try {
        Drive.DriveApi.getFile(apiClient, id)
                .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                .setResultCallback(new HeaderReadCallback(this));
      } catch (Exception ex) {
        setErrorNoMessage(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES);
      }
    }
  }

  /**
   * Translates a file index to a file id.
   *
   * @param fileIndex file index, Savepoint ({@link #savepointFileId}), Historic Savepoint ({@link #historicFileId}) or
   *                  Next Historic Savepoint ({@link #nextHistoricFileId})
   * @return file id or {@code null}
   */
  @Nullable
  private DriveId getFileIdByIndex(int fileIndex) {
    switch(fileIndex) {
      case 0:
        return savepointFileId;
      case 1:
        return historicFileId;
      case 2:
        return nextHistoricFileId;
    }
    return null;
  }

  /**
   * Opens the savepoint file for the first synchronization.
   */
  private void readSavepointFile() {
    if (ensureConnected()) {
      try {
        Drive.DriveApi.getFile(apiClient, savepointFileId)
                .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                .setResultCallback(new DriveContentsSaveCallback(this));
      } catch (Exception ex) {
        setErrorNoMessage(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES);
      }
    }
  }

  /**
   * Opens the savepoint file to restore the database from it.
   *
   * @param applyChanges flag whether the changes are applied as well
   */
  private void restoreFromSavepoint(boolean applyChanges) {
    if (ensureConnected()) {
      try {
        Drive.DriveApi.getFile(apiClient, savepointFileId)
                .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                .setResultCallback(new DriveContentsOpenCallback(this, applyChanges));
      } catch (Exception ex) {
        setErrorNoMessage(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES);
      }
    }
  }

  /**
   * Opens the historic savepoint file.
   */
  private void readHistoricSavepoint() {
    if (ensureConnected()) {
      try {
        Drive.DriveApi.getFile(apiClient, historicFileId)
                .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                .setResultCallback(new OpenForSyncCallback(this));
      } catch (Exception ex) {
        setErrorNoMessage(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES);
      }
    }
  }

  /**
   * Resets the savepoint and changes headers to be read and calls {@link #loadAllHeaders()} to
   * load them from Drive.
   */
  private void refreshSavepoints() {
    changesHeader = null;
    savepointHeader = null;
    historicHeader = null;
    nextHistoricHeader = null;

    loadAllHeaders();
  }

  /**
   * Reads the headers of the changes file and the savepoint files, unless all of them are
   * already loaded.
   */
  private void loadAllHeaders() {
    if (!processIfHeadersLoaded()) {
      readChangesHeader();
      readHeaderAt(0);
      readHeaderAt(1);
      readHeaderAt(2);
    }
  }

  /**
   * Checks whether all headers have been loaded. In that case the savepoints are updated if
   * the current operation is a synchronization step, otherwise the queue is processed.
   *
   * @return whether all headers have been loaded
   */
  final boolean processIfHeadersLoaded() {
    if (changesHeader != null && savepointHeader != null && historicHeader != null && nextHistoricHeader != null) {
      if (currentOperation != null && currentOperation.isSyncStep()) {
        decideSavepointUpdates(savepointFileId, historicFileId, nextHistoricFileId);
      } else {
        processQueue();
      }
      return true;
    }
    return false;
  }

  /**
   * Requests a header read of the file with the given file index.
   *
   * @param index file index of the file header to read
   */
  private void readHeaderAt(int index) {
    if (ensureConnected()) {
      try {
        Drive.DriveApi.getFile(apiClient, getFileIdByIndex(index))
                .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                .setResultCallback(new OpenForDownloadCallback(this, index));
      } catch (Exception ex) {
        setError(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, ex.getLocalizedMessage());
        processQueue();
      }
    }
  }

  /**
   * Opens the changes file to read its header.
   */
  private void readChangesHeader() {
    if (ensureConnected()) {
      try {
        Drive.DriveApi.getFile(apiClient, changesFileId)
                .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                .setResultCallback(new OpenForLoadCallback(this));
      } catch (Exception ex) {
        setError(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, ex.getLocalizedMessage());
        processQueue();
      }
    }
  }

  /**
   * Stores the header of the savepoint file with the given index.
   *
   * @param header header to store
   * @param savepointIndex index of the savepoint (current savepoint, historic, or next historic)
   */
  private void storeHeader(DiaryCountItem header, int savepointIndex) {
    switch (savepointIndex) {
      case 0:
        savepointHeader = header;
        break;
      case 1:
        historicHeader = header;
        break;
      case 2:
        nextHistoricHeader = header;
        break;
    }
  }

  @Nullable
  final DiaryCountItem readHeader(@NonNull DriveContents contents, int savepointIndex) {
    DiaryCountItem header;
    ParcelFileDescriptor descriptor = contents.getParcelFileDescriptor();
    if (descriptor.getStatSize() <= 1) {
      contents.discard(apiClient);
      storeHeader(DiaryCountItem.NONE, savepointIndex);
      header = DiaryCountItem.NONE;
    } else {
      DataInputStream in = new DataInputStream(new FileInputStream(descriptor.getFileDescriptor()));
      try {
        header = DiaryCountItem.fromStream(descriptor.getStatSize(), in);
        contents.discard(apiClient);
        storeHeader(header, savepointIndex);
      } catch (IOException ex) {
        try {
          contents.discard(apiClient);
        } catch (Exception exx) {

        }
        storeHeader(DiaryCountItem.NONE, savepointIndex);
        header = DiaryCountItem.NONE;
      }
    }
    return header;
  }

  /**
   * Writes all local diary entries as savepoint to the given file and then instructs the
   * Drive API to commit the file.
   *
   * @param file file to write to
   * @param headerIndex file index for the header
   * @param headerRun runnable handed to the commit callback, nullable
   * @param nextRun runnable handed to the commit callback, nullable
   */
  final void writeLocalChanges(@NonNull DriveContents file, int headerIndex, @Nullable Runnable headerRun,
                                 @Nullable Runnable nextRun) throws IOException {
    Context context = this.context;
    ParcelFileDescriptor descriptor = file.getParcelFileDescriptor();
    // compute necessary stats values to write them to the database file
    DiaryStatistics stats = DiaryProvider.Diary.getStatistics(context);
    // open the descriptor for writing
    DataOutputStream out = new DataOutputStream(new FileOutputStream(descriptor.getFileDescriptor()));
    DiaryCountItem header = new DiaryCountItem(1, 0, System.currentTimeMillis(),
            stats.getEntryCount(), stats.getBeginTime(), stats.getEndTime(), -1);
    header.writeHeader(out);

    Cursor cursor = DiaryEntry.getAllEntries(context);
    if (cursor != null) {
      while (cursor.moveToNext()) {
        DiaryEntry entry = DiaryEntry.fromCursor2(cursor);

        GuessResult guess = BloodsugarGuesses.findGuess(context, entry.getRowId());
        // write the current entry to the stream and move on
        DiaryEntrySerializer.writeEntryPayload(context, out, entry,
                entry.getFoodAmounts(context),
                entry.getBasisRate(context),
                entry.getAppointment(context),
                guess != null ? guess.guess : 0);
      }
      cursor.close();
    }

    header.setSize(out.size());
    out.close();
    storeHeader(header, headerIndex);

    // commit file
    file.commit(apiClient, new MetadataChangeSet.Builder().setPinned(true).build())
            .setResultCallback(new DualRunnableCallback(this, headerRun, nextRun));
  }

  /**
   * Reads the entries of a savepoint file. If the flag contains 2 and the local diary is not
   * empty, the entries are merged with the local data, otherwise they are written to the local
   * database. If the flag contains 1, the changes file is processed afterwards.
   *
   * @param contents savepoint file contents
   * @param headerIndex file index for the header
   * @param flag combination of the flags 1 and 2
   */
  final void applyRemoteChanges(@NonNull DriveContents contents, int headerIndex, int flag) {
    Context context = this.context;
    DataProvider sink = this.changeSink;
    ParcelFileDescriptor descriptor = contents.getParcelFileDescriptor();
    DataInputStream in = new DataInputStream(new FileInputStream(descriptor.getFileDescriptor()));
    if ((flag & 2) != 2 || DiaryProvider.Diary.isEmpty(context)) {
      // write the entries of the savepoint to the local database
      if (descriptor.getStatSize() <= 1) {
        contents.discard(apiClient);
        completeConfig(true);
      } else {
        DiaryCountItem header;
        try {
          header = DiaryCountItem.fromStream(descriptor.getStatSize(), in);
          storeHeader(header, headerIndex);
          for (long i = 0, count = header.getItemCount(); i < count; ++i) {
            DiaryEntrySerializer.readItem(context, in).applyTo(context, sink);
          }
        } catch (IOException ex) {
          try {
            contents.discard(apiClient);
          } catch (Exception exx) {
            // ignore
          }
          resumeFromCurrent();
          return;
        }
        contents.discard(apiClient); // discard file contents
        if ((flag & 1) == 1) {
          try {
            Drive.DriveApi.getFile(apiClient, changesFileId)
                    .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                    .setResultCallback(new ConfigUpdateCallback(this, header));
          } catch (Exception ex) {
            try {
              contents.discard(apiClient);
            } catch (Exception exx) {
              // ignore
            }
            resumeFromCurrent();
          }
        } else {
          completeConfig(true);
        }
      }
    } else {
      // merge the entries of the savepoint with the local database
      ConflictResolution2 resolveMode = Settings.getDriveMergeStrategy(context);
      List<DiaryOperation> localChanges = new ArrayList<>(5);
      SyncResult result = getOrCreateResult();
      if (descriptor.getStatSize() <= 1) {
        decideSavepointUpdates(savepointFileId, historicFileId, nextHistoricFileId);
      } else {
        DiaryCountItem header;
        try {
          header = DiaryCountItem.fromStream(descriptor.getStatSize(), in);
          storeHeader(header, headerIndex);
          for (long i = 0, count = header.getItemCount(); i < count; ++i) {
            // read entry after entry from the contents and compare it to the DB
            DiaryEntryResult er = DiaryEntrySerializer.readItem(context, in);
            if (er.getEntry() != null) {
              DiaryEntry localEntry = DiaryEntry.getEntryByTime(context, er.getEntry().getTimeMillis());
              if (localEntry == null) {
                // no entry locally, simply write the external entry
                er.applyTo(context, sink);
                result.localAdded++;
              } else {
                // there is a local entry with the same time, resolve the conflict
                EntryConflictResolver.resolveConflict(context, sink, resolveMode, header, result,
                        localEntry, er, localChanges);
              }
            }
          }

        } catch (IOException ex) {
          try {
            contents.discard(apiClient);
          } catch (Exception exx) {
            // ignore
          }
          result.success = false;
          setError(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, ex.getLocalizedMessage());
          completeSimple(false);
          return;
        }
        contents.discard(apiClient); // discard file
        if (!localChanges.isEmpty()) {
          try {
            Drive.DriveApi.getFile(apiClient, changesFileId)
                    .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                    .setResultCallback(new SyncOpenCallback(this, context, header, localChanges, result));
          } catch (Exception ex) {
            try {
              contents.discard(apiClient);
            } catch (Exception ex_resc) {
              // ignore
            }
            result.success = false;
            setError(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, ex.getLocalizedMessage());
            completeSimple(false);
          }
        } else {
          if ((flag & 1) == 1) {
            try {
              Drive.DriveApi.getFile(apiClient, changesFileId)
                      .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                      .setResultCallback(new ConfigLoadCallback(this, header));
            } catch (Exception ex) {
              try {
                contents.discard(apiClient);
              } catch (Exception ex_resc) {
                // ignore
              }
              result.success = false;
              setError(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, ex.getLocalizedMessage());
              completeSimple(false);
            }
          } else {
            result.success = true;
            completeSimple(true);
          }
        }
      }
    }
  }

  /**
   * Applies the changes of the changes file that are more recent than the given time to the
   * local database.
   *
   * @param contents changes file contents
   * @param timeRef only changes more recent than this time are applied
   * @param resetChanges whether the contents are discarded when done
   *
   * @return result of the operation
   */
  @NonNull
  final SyncResult applyChanges(@NonNull DriveContents contents, long timeRef, boolean resetChanges) {
    Context context = this.context;
    DataProvider sink = this.changeSink;
    SyncResult result = getOrCreateResult();
    ParcelFileDescriptor descriptor = contents.getParcelFileDescriptor();
    if (descriptor.getStatSize() <= 1) {
      result.success = true;
      if (resetChanges) {
        contents.discard(apiClient);
      }
    } else {
      FileChannel channel = new FileInputStream(descriptor.getFileDescriptor()).getChannel();
      try {
        ChangesFileHeader header = ChangesFileHeader.read(channel);
        FileHeader.seekToBody(channel);
        changesHeader = header;
        if (header.getLastChange() > timeRef && !header.isEmpty()) {
          DiaryOperation change = null;
          long itemCount = header.getItemCount();
          long i;
          for (i = 0L; i < itemCount; ++i) {
            change = ChangeReader.readAfter(context, channel, timeRef);
            if (change != null) {
              break;
            }
          }
          if (change == null) {
            result.success = true;
            if (resetChanges) {
              contents.discard(apiClient);
            }
            return result;
          }
          do {
            change.apply(context, sink, result);
            i += 1L;
            if (i >= itemCount) {
              break;
            }
            change = ChangeReader.read(context, channel);
          } while (change != null);
          result.success = true;
          if (resetChanges) {
            contents.discard(apiClient);
          }
          return result;
        }
        result.success = true;
        if (resetChanges) {
          contents.discard(apiClient);
        }
      } catch (SyncFormatException ex) {
        result.success = false;
        handleOutOfSync(new SyncException(SyncErrorType.INVALID_FILE_FORMAT, ex.getMessage(),
                ex.withDefaultMessage(context).getLocalizedMessage()));
      } catch (IOException ex) {
        Log.e("DriveSync", "Problem while reading files: " + ex.getClass().getSimpleName() + ", " + ex.getMessage());
        result.success = false;
        if (resetChanges) {
          contents.discard(apiClient);
        }
      }
    }
    return result;
  }

  /**
   * Applies the changes file to the local database and then appends the given changes to it.
   *
   * @param context matching context
   * @param timeRef only changes more recent than this time are applied (ms since epoch)
   * @param contents changes file contents
   * @param conflictingChanges list of changes to append to the changes file
   * @param result result to update
   */
  final SyncResult mergeChanges(Context context, long timeRef, DriveContents contents,
                                  List<DiaryOperation> conflictingChanges, SyncResult result) {
    SyncResult mergeResult = this.applyChanges(contents, timeRef, false);
    if (mergeResult != result) {
      result.merge(mergeResult); // applyChanges counts into the pending result: count it once
    }

    if (!mergeResult.success) {
      contents.discard(apiClient);
      completeConfig(false);
    } else {
      FileChannel in  = new FileInputStream(contents.getParcelFileDescriptor().getFileDescriptor()).getChannel();
      FileChannel out = new FileOutputStream(contents.getParcelFileDescriptor().getFileDescriptor()).getChannel();
      boolean success = false;
      ChangesFileHeader header;
      long timestamp;
      try {
        if (contents.getParcelFileDescriptor().getStatSize() <= 1) {
          header = ChangesFileHeader.create(context, changeSink, null);
        } else {
          header = ChangesFileHeader.read(in);
        }
        out.position(Math.max(header.getFixedSize(), out.size()));
        timestamp = header.getLastChange();
        for (DiaryOperation op: conflictingChanges) {
          writeChangeRecord(context, out, op, result);
          timestamp = op.changeTime > timestamp ? op.changeTime : timestamp;
        }
        header.setLastChange(timestamp);
      } catch (IOException ex) {
        try {
          contents.discard(apiClient);
        } catch (Exception exx) {
          // ignore
        }
        result.success = false;
        setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
        completeSimple(false);
        return result;
      }
      header.addCount(conflictingChanges.size());
      try {
        header.write(out);
        success = true;
      } catch (IOException ex) {
        try {
          contents.discard(apiClient);
        } catch (Exception ex_resc) {
          // ignore
        }
        result.success = false;
        setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
        completeSimple(false);
      } finally {
        try {
          out.close();
        } catch (IOException ex) {
          success = false;
          try {
            contents.discard(apiClient);
          } catch (Exception ex_resc) {
            // ignore
          }
          result.success = false;
          setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
          completeSimple(false);
        }
      }
      if (success) {
        needsWrite = true;
        result.success = true;
        contents.commit(apiClient, new MetadataChangeSet.Builder().setPinned(true).build())
                .setResultCallback(mergeCommitCallback);
      }
    }
    return result;
  }

  /**
   * Writes the configuration to the given Drive file contents. These contents are committed after
   * writing with the {@link #configWrittenCallback}
   *
   * @param contents contents to write to
   */
  private void writeConfig(@NonNull DriveContents contents) throws IOException {
    Settings s = Settings.getInstance(context);
    ParcelFileDescriptor d = contents.getParcelFileDescriptor();
    FileOutputStream fileOut = new FileOutputStream(d.getFileDescriptor());
    fileOut.getChannel().position(0);
    DataOutputStream out = new DataOutputStream(fileOut);
    out.writeInt(1); // version number
    out.writeInt(1); // one config item
    out.writeShort(1); // data set marker: configuration
    out.writeBoolean(s.isUseInsulinPump());
    long modifiedTime = s.getUseInsulinPumpLastModified();
    if (modifiedTime > 0) {
      out.writeLong(modifiedTime);
    } else {
      long time = System.currentTimeMillis();
      out.writeLong(time);
      s.setUseInsulinPumpLastModified(time);
    }

    out.close();

    contents.commit(apiClient, null)
            .setResultCallback(configWrittenCallback);
  }

  /**
   * Synchronizes the configuration stored on Drive with the local configuration. The more
   * recently changed value wins; the file is rewritten if needed.
   *
   * @param file External settings contents file extracted from drive
   *
   */
  final void synchronizeConfiguration2(@NonNull DriveContents file) {
    boolean writeNeeded = false;
    SyncResult result = getOrCreateResult();
    ParcelFileDescriptor descriptor = file.getParcelFileDescriptor();
    try {
      if (descriptor.getStatSize() <= 1) {
        result.externalConfigChanges++;
        writeConfig(file);
      } else {
        DataInputStream in = new DataInputStream(new FileInputStream(descriptor.getFileDescriptor()));

        int ver = in.readInt();
        if (ver < 0) {
          throw new SyncFormatException("Invalid version read: " + ver, context.getString(R.string.synchronization_invalid_format));
        }
        int itemCount = in.readInt();
        if (itemCount <= 0) {
          throw new SyncFormatException("Invalid number of configuration items read: " + itemCount, context.getString(R.string.synchronization_invalid_format));
        }

        boolean insulinPump = false;
        long configTime = -2;
        int itemType;
        for (int item = 0; item < itemCount; ++item) {
          itemType = in.readShort();
          switch (itemType) {
            case 1:
              insulinPump = in.readBoolean();
              configTime = in.readLong();
              break;
          }
        }

        Settings s = Settings.getInstance(context);

        // check whether the configuration has been updated by the external content
        boolean localPump = s.isUseInsulinPump();
        long localTime = s.getUseInsulinPumpLastModified();
        writeNeeded = ver < 1 || itemCount != 1;

        if (insulinPump != localPump) {
          // the local setting is different from the external value
          if (configTime >= localTime) {
            s.setUseInsulinPump(insulinPump, configTime);
            result.configChanges++;
          } else {
            // the local config was changed more recently, it is written to the file
            result.externalConfigChanges++;
            writeNeeded = true;
          }
        }

        if (writeNeeded) {
          Log.i("DriveSync", "synchronizeConfiguration() External configuration was modified, write it");
          writeConfig(file);
        } else {
          Log.i("DriveSync", "synchronizeConfiguration() External configuration unchanged");
          file.discard(apiClient);
          continueAfterResult(result);
        }
      }
    } catch (SyncFormatException ex) {
      try {
        writeConfig(file);
      } catch (IOException ex_drive) {
        file.discard(apiClient);
        failAndReset(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.withDefaultMessage(context).getLocalizedMessage());
      }
    } catch (IOException ex) {
      file.discard(apiClient);
      failAndReset(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
    }
  }

  @NonNull
  private SyncResult getOrCreateResult() {
    SyncResult result;
    if (pendingResult == null) {
      result = new SyncResult();
      pendingResult = result;
    } else {
      result = pendingResult;
    }
    return result;
  }

  /**
   * Processes an open file that is supposed to contain a changes file. The database is updated
   * with the changes from this file, and the local changes are written to it.
   *
   * @param file Changes file to synchronize with
   * @throws SyncException in case the contents of the file are no valid changes file
   */
  final void synchronizeChanges(@NonNull DriveContents file) throws SyncException {
    Context context = this.context;
    DataProvider sink = this.changeSink;
    long timeRef = Settings.getLastSyncTime(context);
    ConflictResolution2 mergePolicy = Settings.getDriveMergeStrategy(context);
    ParcelFileDescriptor descriptor = file.getParcelFileDescriptor();
    if (descriptor.getStatSize() <= 1) {
      // empty file, check whether changes need to be synchronized
      writeChanges(null, file, timeRef);
    } else {
      FileInputStream in = new FileInputStream(descriptor.getFileDescriptor());
      FileChannel channel = in.getChannel();
      try {
        // read the changes header from the remote file first
        ChangesFileHeader header = ChangesFileHeader.read(channel);
        FileHeader.seekToBody(channel);

        changesHeader = header;
        if (header.getLastChange() <= timeRef || header.isEmpty()) {
          // no new external changes, check whether local changes need synchronization
          writeChanges(header, file, timeRef);
        } else {
          // find the first change more recent than the last synchronization
          DiaryOperation change = null;
          long itemCount = header.getItemCount();
          long i;
          for (i = 0L; i < itemCount; ++i) {
            change = ChangeReader.readAfter(context, channel, timeRef);
            if (change != null) {
              break;
            }
          }
          if (change == null) {
            writeChanges(header, file, timeRef);
          } else {
            ChangesFileHeader.create(context, changeSink, header);

            // read changes from the database
            List<DiaryOperation> changes = DiaryOperation.loadChanges(context, timeRef);
            List<DiaryOperation> resetChanges = new ArrayList<>(5);
            SyncResult result = getOrCreateResult();
            DiaryEntry entry;
            DiaryOperation localChange;
            long id;
            do {
              localChange = findById(changes, change.getEntryId());
              id = localChange == null ? change.getEntryId() : localChange.getEntryId();
              entry = DiaryProvider.Diary.findEntryByTime(context, id);
              switch (change.changeType) {
                case 0:
                  DiaryEntryAddOperation addOp = (DiaryEntryAddOperation) change;
                  if (entry == null) {
                    // straight-up addition of this entry
                    change.apply(context, sink, result);
                  } else {
                    // generate modification equivalent of this addition
                    syncWarnings.add(ConflictType.EXTERNALLY_ADDED_WHILE_LOCALLY_EDITED);

                    DiaryEntryEditOperation editOperation = addOp.toEditOperation(context);
                    if (editOperation != null) {
                      editOperation.apply(context, sink, result);
                    }
                  }
                  break;
                case 1:
                  if (entry == null) {
                    // nothing stored -- exception, this should have been an addition
                    file.discard(apiClient);
                    throw new SyncException(SyncErrorType.EXTERNALLY_EDITED_WHILE_LOCALLY_NON_EXISTENT);
                  }
                  if (localChange == null) {
                    change.apply(context, sink, result);
                  } else {
                    // both sides changed the entry, act according to the merge policy
                    switch (mergePolicy) {
                      case MERGE_ENTRIES:
                        ChangePair merge = DiaryOperation.resolve(context, mergePolicy, localChange, change);
                        if (merge != null) {
                          if (merge.firstChange != null) {
                            resetChanges.add(merge.firstChange);
                            result.externalModified++;
                          }
                          if (merge.secondChange != null) {
                            merge.secondChange.apply(context, sink, result);
                          }
                        }
                        break;
                      case OVERWRITE_EXTERNAL_ENTRIES:
                        // keep the local edit and write it to the changes file
                        resetChanges.add(localChange);
                        result.externalModified++;
                        break;
                      case OVERWRITE_OWN_ENTRIES:
                        // apply the external change over the locally modified entry
                        change.apply(context, sink, result);
                        break;
                      case DO_NOTHING_ON_CONFLICT:
                      case UNDECIDED:
                        result.conflicts++;
                        break;
                      default:
                        break;
                    }
                  }
                  break;
                case 2:
                  if (entry == null) {
                    // no entry in the database, just add a warning to the pile
                    syncWarnings.add(ConflictType.EXTERNALLY_DELETED_WHILE_LOCALLY_NON_EXISTENT);
                  } else {
                    boolean edited = entry.getCreatedTime() > change.changeTime;
                    if (edited) {
                      // warning about non-matching edit/deletion
                      syncWarnings.add(ConflictType.EXTERNALLY_DELETED_WHILE_LOCALLY_EDITED);

                      // action to take depends on merge policy
                      switch (mergePolicy) {
                        case OVERWRITE_EXTERNAL_ENTRIES:
                        case MERGE_ENTRIES:
                          // write the local entry back to the changes file
                          resetChanges.add(new ChangeBuilder(entry.getCreatedTime(), entry.getTimeMillis(), 10)
                                  .putEntryValues(context, entry)
                                  .putValue(40, Boolean.valueOf(true))
                                  .toOperation(context));
                          result.externalAdded++;
                          break;
                        case OVERWRITE_OWN_ENTRIES:
                          // delete as requested
                          entry.delete(context);
                          result.localDeleted++;
                          break;
                        case DO_NOTHING_ON_CONFLICT:
                        case UNDECIDED:
                          result.conflicts++;
                          break;
                        default:
                          break;
                      }
                    } else {
                      // it is a straight-up case, delete the entry
                      entry.delete(context);
                      result.localDeleted++;
                    }
                  }
                  break;
              }
              i = 1L + i;
              if (i >= itemCount) {
                break;
              }
              change = ChangeReader.read(context, channel);
            } while (change != null);

            if ((changes != null && !changes.isEmpty()) || !resetChanges.isEmpty()) {
              // append the local changes and the changes resulting from conflicts to the changes file
              FileChannel out = new FileOutputStream(file.getParcelFileDescriptor().getFileDescriptor()).getChannel();
              out.position(Math.max(header.getFixedSize(), out.size())); // append at the end and position after the header

              long lastChange = header.getLastChange();
              int wroteLocalChanges = changes == null ? 0 : changes.size();
              int wroteConflictingChanges = resetChanges.size();
              if (changes != null && !changes.isEmpty()) {
                for (DiaryOperation op: changes) {
                  writeChangeRecord(context, out, op, result);
                  lastChange = op.changeTime > lastChange ? op.changeTime : lastChange;
                }
              }
              if (!resetChanges.isEmpty()) {
                for (DiaryOperation op: resetChanges) {
                  writeChangeRecord(context, out, op, result);
                  lastChange = op.changeTime > lastChange ? op.changeTime : lastChange;
                }
              }
              header.setLastChange(lastChange);
              header.addCount(wroteLocalChanges + wroteConflictingChanges);
              try {
                // write the header again to replace the old one
                header.write(out);
              } catch (IOException ex) {
                result.success = false;
                failAndDiscardResult(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
                return;
              } finally {
                out.close();
              }
              // remove the local changes that have been written
              DiaryChangeLog.deleteChangesBefore(context, timeRef);

              file.commit(apiClient, null)
                      .setResultCallback(commitDoneCallback);
            } else {
              // nothing to write, discard the contents
              file.discard(apiClient);
              channel.close();
              result.success = true;
              finishOrContinue(result);
            }
          }
        }
      } catch (SyncFormatException ex) {
        ex.printStackTrace();
        throw new SyncException(SyncErrorType.INVALID_FILE_FORMAT, ex.getMessage(), ex.withDefaultMessage(context).getLocalizedMessage());
      } catch (IOException ex) {
        failAndDiscardResult(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
      }
    }
  }

  /**
   * Finds the change with the given entry id and removes it from the list.
   *
   * @param changes list of changes, may be {@code null}
   * @param entryId entry id to look for
   * @return the removed change or {@code null}
   */
  @Nullable
  private static DiaryOperation findById(@Nullable List<DiaryOperation> changes, long entryId) {
    if (changes != null) {
      ListIterator<DiaryOperation> iterator = changes.listIterator();
      DiaryOperation change;
      do {
        if (!iterator.hasNext()) {
          return null;
        }
        change = iterator.next();
      } while (change.getEntryId() != entryId);
      iterator.remove();
      return change;
    }
    return null;
  }

  /**
   * Reads the header of the changes file and stores it in {@link #changesHeader}. The contents
   * are discarded.
   *
   * @param contents changes file contents
   * @return the header read, or {@link ChangesFileHeader#NONE}
   */
  @Nullable
  final ChangesFileHeader parseChangesHeader(@NonNull DriveContents contents) {
    ParcelFileDescriptor descriptor = contents.getParcelFileDescriptor();
    ChangesFileHeader header;
    if (descriptor.getStatSize() <= 1) {
      contents.discard(apiClient);
      changesHeader = ChangesFileHeader.NONE;
      header = ChangesFileHeader.NONE;
    } else {
      DataInputStream in = new DataInputStream(new FileInputStream(descriptor.getFileDescriptor()));
      try {
        header = ChangesFileHeader.fromStream(descriptor.getStatSize(), in);
        contents.discard(apiClient);
        changesHeader = header;
      } catch (IOException ex) {
        try {
          contents.discard(apiClient);
        } catch (Exception exx) {
          // ignore
        }
        changesHeader = ChangesFileHeader.NONE;
        header = ChangesFileHeader.NONE;
      }
    }
    return header;
  }

  /**
   * Copies the savepoint file with the id {@code sourceId} over the file with the id
   * {@code targetId}.
   *
   * @param targetId savepoint file to overwrite
   * @param sourceId savepoint file to copy
   */
  private void moveSavepoint(@NonNull DriveId targetId, @NonNull DriveId sourceId) {
    readFileThenCopy(sourceId, 2, targetId, 1);
  }

  /**
   * <p>
   *   This is the decision method for what savepoint file needs to be replaced/updated.
   * </p>
   * <p>
   *     In case one of the savepoint headers has not been loaded, this method starts the
   *     header loading procedure. The current savepoint is rewritten if it is empty or older
   *     than a day. The historic savepoints are rewritten if one of them is empty; otherwise
   *     the next historic savepoint is copied over the historic one after two weeks, or the
   *     next historic savepoint is rewritten after a week. If nothing is to be done, the
   *     step completes.
   * </p>
   *
   * @param savepointId id of the savepoint file
   * @param historicId id of the historic savepoint file
   * @param nextHistoricId id of the next historic savepoint file
   */
  private void decideSavepointUpdates(@Nullable DriveId savepointId, @Nullable DriveId historicId, @Nullable DriveId nextHistoricId) {
    DiaryCountItem current = savepointHeader;
    DiaryCountItem historic = historicHeader;
    DiaryCountItem nextHistoric = nextHistoricHeader;
    if (current == null || historic == null || nextHistoric == null) {
      loadAllHeaders();
    } else {
      // compute whether the savepoint files need an update
      boolean updateCurrent = false;
      boolean updateHistoric = false;
      boolean updateNextHistoric = false;
      long timeNow = System.currentTimeMillis();
      if (current.isEmpty()                                               // savepoint is empty
              || timeNow - current.getLastChange() > A_DAY) {  // savepoint is older than a day

        updateCurrent = true;
        readVersionedFile(savepointFileId, 0);
      }
      if (historic.isEmpty()                                              // historic savepoint was never set
              || nextHistoric.isEmpty()) {                                // next historic savepoint was never set

        updateHistoric = true;
        updateNextHistoric = true;
        readVersionedFile(historicFileId, 1); // overwrite historic file
        readVersionedFile(nextHistoricFileId, 2); // overwrite next historic file
      } else if (historicId != null && nextHistoricId != null) {
        long timeDelta = timeNow - historic.getLastChange(); // age of the historic savepoint
        if (timeDelta > TWO_WEEKS) {
          updateHistoric = true; // the next historic savepoint becomes the historic one
          moveSavepoint(historicId, nextHistoricId);
        } else if (timeDelta > A_WEEK) {
          updateHistoric = true;
          updateNextHistoric = true; // overwrite next historic file
          readVersionedFile(nextHistoricFileId, 2);
        }
      }

      if (!updateCurrent && !updateHistoric && !updateNextHistoric) {
        completeWithFlag(true);
      }
    }
  }

  /**
   * Opens the savepoint file with the given id to rewrite it.
   *
   * @param id savepoint file id
   * @param fileIndex index of the savepoint file
   */
  final void readVersionedFile(@NonNull DriveId id, int fileIndex) {
    if (ensureConnected()) {
      pendingReads++;
      try {
        Drive.DriveApi.getFile(apiClient, id)
                .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                .setResultCallback(new WriteContentsCallback(this, fileIndex));
      } catch (Exception ex) {
        this.setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
        onPendingReadDone(false);
      }

    } else {
      pendingReads++;
      onPendingReadDone(false);
    }
  }

  /**
   * Counts down the outstanding savepoint file operations. When all have finished, the
   * savepoint step completes.
   *
   * @param success flag whether the operation was successful
   */
  final void onPendingReadDone(boolean success) {
    pendingReads--;
    if (pendingReads == 0) {
      needsWrite = true;
      completeWithFlag(success);
    }
  }

  /**
   * Opens the file with the given id to copy its contents to the file with the target id.
   *
   * @param id Google Drive file to read data from
   * @param i index of the source file
   * @param targetId Google Drive file to copy the data to
   * @param target index of the target file
   */
  private void readFileThenCopy(@NonNull DriveId id, int i, @NonNull DriveId targetId, int target) {
    if (ensureConnected()) {
      try {
        Drive.DriveApi.getFile(apiClient, id)
                .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                .setResultCallback(new DriveIdContentsCallback(this, targetId));
      } catch (Exception ex) {
        setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
        processQueue();
      }
    }
  }

  /**
   * Request the Drive API to write the given contents to the given files.
   *
   * @param id Google Drive id of the file to overwrite
   * @param contents Google Drive contents containing the file that is to be copied
   */
  final void writeFileContents(@NonNull DriveId id, @NonNull DriveContents contents) {
    if (ensureConnected()) {
      try {
        Drive.DriveApi.getFile(apiClient, id)
                .open(apiClient, DriveFile.MODE_READ_WRITE, null)
                .setResultCallback(new ContentsReplaceCallback(this, contents));
      } catch (Exception ex) {
        setError(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, ex.getLocalizedMessage());
        processQueue();
      }
    }
  }

  /**
   * Copies the contents of one file to another and commits the target.
   *
   * @param in contents to copy
   * @param target contents to write to
   *
   */
  final void copyFileContents(@NonNull DriveContents in, @NonNull DriveContents target) {
    byte[] buffer = new byte[100*256];
    DataInputStream source = new DataInputStream(new FileInputStream(in.getParcelFileDescriptor().getFileDescriptor()));
    DataOutputStream sink = new DataOutputStream(new FileOutputStream(target.getParcelFileDescriptor().getFileDescriptor()));
    // copy source to target at once
    int read;
    try {
      while((read = source.read(buffer)) != -1) {
        sink.write(buffer, 0, read);
      }
      in.discard(apiClient);
      // commit updated contents
      target.commit(apiClient, new MetadataChangeSet.Builder().setPinned(true).build())
              .setResultCallback(new SyncFlagCallback(this));
    } catch (IOException ex) {
      try {
        in.discard(apiClient);
      } catch (Exception exx) {
        // ignore
      }
      // discard the write as well, to prevent overwriting the target file
      try {
        target.discard(apiClient);
      } catch(Exception exx) {
        // the sync operation needs to fail anyway
      }
      setError(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
      completeWithFlag(false);
    }
  }

  // ----------------------------------------------------------------------------------- synchronization

  /**
   * Writes the local changes to the changes file. Records older than 30 days are removed from
   * the file. The contents are committed in case the operation succeeded, otherwise an error
   * is reported.
   *
   * @param header changes file header, may be {@code null}
   * @param file contents
   * @param timeRef only more recent local changes are written
   */
  private void writeChanges(@Nullable ChangesFileHeader header, @NonNull DriveContents file, long timeRef) {
    // create/update header and all necessary data
    SyncResult result = getOrCreateResult();
    Context context = this.context;
    ChangesFileHeader newHeader = ChangesFileHeader.create(context, changeSink, header);
    changesHeader = newHeader;
    long lastChange = newHeader.getLastChange();
    List<DiaryOperation> changes = DiaryOperation.loadChanges(context, timeRef);
    if (changes != null) {
      newHeader.addCount(changes.size()); // update the export items count
      for (DiaryOperation change: changes) {
        if (change != null && change.changeTime > lastChange) {
          lastChange = change.changeTime;
        }
      }
    }
    if (lastChange <= 0) {
      // if there is nothing to write just finish the operation
      file.discard(apiClient);
      result.success = true;
      finishOrContinue(result);
    } else {
      newHeader.setLastChange(lastChange);

      FileDescriptor targetFd = file.getParcelFileDescriptor().getFileDescriptor();
      // open channels for both input and output files
      FileChannel infile  = new FileInputStream(targetFd).getChannel();
      FileChannel outfile = new FileOutputStream(targetFd).getChannel();

      boolean success = false;

      long backupOffset = -1;
      if (file.getParcelFileDescriptor().getStatSize() > 1) {
        try {
          ChangesFileHeader existingHeader = ChangesFileHeader.read(infile);
          if (existingHeader.getItemCount() > 0) {
            FileHeader.seekToBody(infile);

            DiaryOperation first = ChangeReader.read(context, infile);
            if (first != null) {
              long now = System.currentTimeMillis();
              if (now - first.changeTime > A_MONTH) {
                // skip the records older than a month and move the rest behind the header
                long inputOffset = infile.position();
                long readCount = 1L;
                long placeholder = 1L; // number of records removed
                while (readCount < existingHeader.getItemCount()) {
                  DiaryOperation change = ChangeReader.read(context, infile);
                  if (change == null || now - change.changeTime <= A_MONTH) {
                    break;
                  }
                  inputOffset = infile.position();
                  readCount = 1L + readCount;
                  placeholder = 1L + placeholder;
                }
                long remaining = infile.size() - inputOffset;
                FileHeader.seekToBody(outfile);
                infile.transferTo(inputOffset, remaining, outfile);
                backupOffset = 80L + remaining;
                outfile.truncate(backupOffset);
                newHeader.addCount(-placeholder); // adjust header item count
                needsWrite = true;
              }
            }
          }
        } catch (IOException ex) {
          try {
            file.discard(apiClient);
          } catch (Exception exx) {
            // ignore
          }
          result.success = false;
          failAndDiscardResult(SyncErrorCode.FAILED_TO_READ_EXTERNAL_FILES, ex.getLocalizedMessage());
          return;
        }
      }

      try {
        newHeader.write(outfile); // write new header to outfile
        FileHeader.seekToBody(outfile);
        needsWrite = true;
      } catch (IOException ex) {
        try {
          file.discard(apiClient);
        } catch (Exception exx) {
          // nothing needs to be done
        }
        result.success = false;
        failAndDiscardResult(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
        return;
      }
      if (changes != null && !changes.isEmpty()) {
        try {
          // append changes
          outfile.position(backupOffset < 0 ? Math.max(newHeader.getFixedSize(), outfile.size()) :
                          backupOffset);

          for (DiaryOperation change: changes) {
            writeChangeRecord(context, outfile, change, result);
          }
          newHeader.setSize(outfile.size());
          success = true;
        } catch (IOException ex) {
          Log.e("DriveSync", "Problem while writing files: " + ex.getClass().getSimpleName()
                  + ", " + ex.getMessage());
          try {
            file.discard(apiClient);
          } catch (Exception exx) {
            // ignore
          }
          result.success = false;
          failAndDiscardResult(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
          success = false;
        } finally {
          // close file to commit changes
          try {
            outfile.close();
          } catch (IOException ex) {
            success = false;
            try {
              file.discard(apiClient);
            } catch (Exception exx) {
              // ignore
            }
            result.success = false;
            failAndDiscardResult(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
          }
        }
      } else {
        try {
          outfile.close();
        } catch (IOException ex) {
          result.success = false;
          failAndDiscardResult(SyncErrorCode.FAILED_TO_WRITE_EXTERNAL_FILES, ex.getLocalizedMessage());
          return;
        }
        result.success = true;
        file.commit(apiClient, null)
                .setResultCallback(commitDoneCallback);
      }

      if (success) {
        // the written local changes are removed from the local changes table
        DiaryChangeLog.deleteChangesBefore(context, timeRef);

        result.success = true;
        file.commit(apiClient, null)
                .setResultCallback(commitDoneCallback);
      }
    }
  }

  /**
   * Writes the change operation as record to the given channel and counts it in the result.
   *
   * @param context general application context, for access to the database
   * @param out channel to write the operation to
   * @param change operation to write as record
   * @param result a result to update information written to the channel
   * @return value returned by {@link ChangeReader#writeRecord}
   */
  private static long writeChangeRecord(@NonNull Context context, @NonNull FileChannel out,
                                        @NonNull DiaryOperation change, @NonNull SyncResult result) throws IOException {
    long bytes = ChangeReader.writeRecord(context, out, change);

    switch (change.getChangeType()) {
      case 0:
        result.externalAdded++;
        break;
      case 1:
        result.externalModified++;
        break;
      case 2:
        result.externalDeleted++;
        break;
    }
    return bytes;
  }

  /**
   * Retrieves the device ID from the {@link TelephonyManager}.
   *
   * @return a device id
   */
  final String getDeviceId2() {
    return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
  }

  /**
   * Queries the application folder for the synchronized files, unless all ids are known.
   *
   * @see #appFolderListCallback
   */
  private void queryAppFolderFiles() {
    if (hasAllIds()) {
      resumeProcessing();
    } else {
      if (ensureConnected()) {
        DriveFolder folder = Drive.DriveApi.getAppFolder(apiClient);
        Filter filter = Filters.or(
                Filters.eq(SearchableField.TITLE, DRIVE_FILE_LOCK),
                Filters.eq(SearchableField.TITLE, DRIVE_FILE_CONFIGURATION),
                Filters.eq(SearchableField.TITLE, DRIVE_FILE_CHANGES),
                Filters.eq(SearchableField.TITLE, DRIVE_FILE_SAVEPOINT),
                Filters.eq(SearchableField.TITLE, DRIVE_FILE_HISTORIC_SAVEPOINT),
                Filters.eq(SearchableField.TITLE, DRIVE_FILE_NEXT_HISTORIC_SAVEPOINT));
        folder.queryChildren(apiClient, new Query.Builder()
                .addFilter(filter)
                .build())
                .setResultCallback(appFolderListCallback);
      }
    }
  }

}
