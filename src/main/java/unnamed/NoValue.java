package unnamed;

/**
 * Marker value for {@link EditDiaryEntryFragment#setCheckedValue}: checks the button and focuses
 * the field without writing a number into it.
 */
public final class NoValue {
    public NoValue() {
    }
}
