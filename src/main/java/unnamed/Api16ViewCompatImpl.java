package unnamed;

import android.annotation.TargetApi;

@TargetApi(16)
public class Api16ViewCompatImpl extends Api14ViewCompatImpl {
    Api16ViewCompatImpl() {
        super();
    }
}
