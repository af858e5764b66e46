/*
 * Pairs fixed ExportOptions with an outputFile and range that start null and are public and
 * mutable. ExportChoiceListener reads outputFile from here.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public class ExportRequest {
    @Nullable
    public File outputFile = null;
    @Nullable
    public EatCount range = null;
    @NonNull
    public final ExportOptions options;
    public ExportRequest(@NonNull ExportOptions options){
        this.options = options;
    }
}
