/*
 * File filter that accepts files whose name ends in a dot followed by the given extension,
 * ignoring case.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileFilter;

public final class ExtensionFileFilter
    implements FileFilter
{

    public ExtensionFileFilter(String s)
    {
        extension = s;
    }

    public boolean accept(@NonNull File file)
    {
        String s = file.getName();
        int i = extension.length();
        // The name must be longer than the extension length plus two. With "csv" (length 3) that
        // means at least six characters. The last four characters are then compared with ".csv".
        return s.length() > i + 2 && s.substring(s.length() - i - 1).compareToIgnoreCase((new StringBuilder()).append(".").append(extension).toString()) == 0;
    }

    final String extension;
}
