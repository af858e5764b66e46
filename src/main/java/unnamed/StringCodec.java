package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Turns nullable texts into strings that {@link java.io.DataOutputStream#writeUTF} can write and back:
 * {@code null} is written as the empty string, and the empty string is read back as {@code null}.
 */
public final class StringCodec {
    private StringCodec() {
    }

    @NonNull
    public static String encode(@Nullable String text) {
        return text == null ? "" : text;
    }

    @Nullable
    public static String decode(@Nullable String text) {
        return text == null || text.isEmpty() ? null : text;
    }
}
