/*
 * Holds a version code and two last-index values, and exposes two fixed snapshots built at class
 * load: a one-row cursor and a DataVersion instance; only the code has a getter.
 */
package unnamed;

import android.database.MatrixCursor;
import android.support.annotation.NonNull;

public class DataVersion {

    private final int versionCode;
    private final int baseDataLastIndex;
    private final int extendedDataLastIndex;

    public final static String[] columnNames = {"version_code", "base_data_last_index", "extended_data_last_index"};

    @NonNull
    public static final MatrixCursor versionCursor = new MatrixCursor(columnNames, 1);
    static {
        // The row's values line up by position with columnNames, and the row is added once when
        // the class loads.
        versionCursor.addRow(new Object[]{3, 24, 34});
    }

    @NonNull
    public static final DataVersion currentVersion =
            new DataVersion(-1, 24, 31);

    public DataVersion(int versionCode, int baseDataLastIndex, int extendedDataLastIndex){
        this.versionCode = versionCode;
        this.baseDataLastIndex = baseDataLastIndex;
        this.extendedDataLastIndex = extendedDataLastIndex;
    }

    public int getVersion() {
        return versionCode;
    }
}
