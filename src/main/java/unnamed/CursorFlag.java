package unnamed;

import java.util.EnumSet;

/**
 * What a method that is handed a cursor may do with it.
 */
public enum CursorFlag {
    /** Close the cursor when it is empty or has been read. */
    CLOSE;

    /** The flags under which the cursor is closed by the receiver. */
    public static final EnumSet<CursorFlag> CLOSE_FLAGS = EnumSet.of(CLOSE);
}
