package unnamed;

import android.database.sqlite.SQLiteException;

/**
 * Exception caused by a Nutrator issue.
 */
public class NutratorException extends SQLiteException {

    public NutratorException() {
        super();
    }

    public NutratorException(String message) {
        super(message);
    }
}
