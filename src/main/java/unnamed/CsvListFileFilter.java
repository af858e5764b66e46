/*
 * File filter that accepts files that DiaryEntrySerializer reports as valid, and also any file
 * whose name ends in .csv.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileFilter;

public final class CsvListFileFilter
    implements FileFilter
{

    public CsvListFileFilter() {}

    public boolean accept(@NonNull File file)
    {
        // The serializer check runs first. The name test only decides the result when that check
        // fails.
        if (!DiaryEntrySerializer.isValidFile(file))
        {
            String name = file.getName();
            boolean flag;
            // The name must be longer than five characters. So "ab.csv" passes, while "a.csv"
            // (five characters) is rejected. The suffix comparison ignores case, so ".CSV" also
            // matches.
            if (name.length() > 5 && name.substring(name.length() - 4).compareToIgnoreCase(".csv") == 0)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            return flag;
        } else
        {
            return true;
        }
    }
}
