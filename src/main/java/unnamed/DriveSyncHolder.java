package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps a single process-wide DriveSyncManager and decides whether a caller may reuse it. A new
 * manager is built when there is none; otherwise the existing one is reused only for the same
 * context and client objects with no cancel pending, and in every other case the old manager's
 * cancelSync receives a CreateManagerTask that builds and delivers the replacement.
 */
final class DriveSyncHolder {
    @Nullable 
    static DriveSyncManager instance;

    static void getOrCreate(@NonNull Context appContext, @NonNull DataProvider config, 
            @NonNull GoogleApiClient googleApiClient, @NonNull BackupVisitor callback) {
        if(instance == null)
        {
            instance = new DriveSyncManager(appContext, config, googleApiClient);
            callback.onResult(instance);
        }
        else if(instance.context == appContext &&
                instance.apiClient == googleApiClient &&
                !instance.isCancelPending()) {
            // Reached only when both context and client are the very same objects; an equal but
            // distinct object leads to the cancel branch.
            callback.onResult(instance);
        }
        else {
            instance.cancelSync(new CreateManagerTask(appContext, config, googleApiClient, 
                    callback));
        }
    }
    
    public static void release(@NonNull Activity activity, @NonNull Runnable onComplete) {
        // Compared by reference, so a manager belonging to another context is left running and
        // onComplete is not passed on.
        if(instance != null && instance.context == activity) {
            instance.cancelSync(onComplete);
            // Cleared right after the cancel request, so a later getOrCreate builds a fresh
            // manager instead of reusing the cancelled one.
            instance = null;
        }
    }   
}
