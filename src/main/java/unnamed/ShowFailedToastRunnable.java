/*
 * Shows a long toast naming the absolute path of a target file that could not be written. Toasts
 * need a Looper thread, so it must run on one such as the main thread.
 */
package unnamed;

import android.widget.Toast;

import com.bralatia.diabetescoach.free.R;

import java.io.File;

class ShowFailedToastRunnable implements Runnable {
    final ExportFragment owner;
    final File file;

    ShowFailedToastRunnable(ExportFragment owner, File file){
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        Toast.makeText(owner.context,
                owner.context.getString(R.string.toast_export_failed_target_not_writable,
                        file.getAbsolutePath()), Toast.LENGTH_LONG).show();
    }
}
