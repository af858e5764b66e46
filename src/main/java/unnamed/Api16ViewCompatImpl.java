/*
 * Selected for API 16 exactly, and behaves the same as its Api14 parent.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Api16ViewCompatImpl extends Api14ViewCompatImpl {
    Api16ViewCompatImpl() {
        super();
    }
}
