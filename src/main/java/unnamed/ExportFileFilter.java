/*
 * Accepts only regular files whose extension is .csv, .html or .png, compared case-insensitively.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters directory listing to file types: CSV, HTML and PNG
 */
public final class ExportFileFilter implements FileFilter {

    @Override
    public boolean accept(@NonNull File pathname) {
        boolean incense = false;
        if (pathname.isFile()) {
            String name = pathname.getName();
            int endPosition = name.lastIndexOf('.');
            // A dot at position 0, as in ".png", or no dot (-1) is rejected. For "Log.PNG" the
            // suffix is ".PNG", which matches.
            if (endPosition > 0) {
                String end = name.substring(endPosition);
                incense = (end.compareToIgnoreCase(".csv") == 0) || (end.compareToIgnoreCase(".html") == 0) || (end.compareToIgnoreCase(".png") == 0);
            }
        }
        return incense;
    }
}
