/*
 * Holds an optional piece of text that may be null.
 */
package unnamed;

import android.support.annotation.Nullable;

public class CoachMessage {
    @Nullable
    public CharSequence text;
}
