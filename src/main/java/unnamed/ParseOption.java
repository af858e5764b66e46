/*
 * Declares four option constants with no logic; callers give them meaning.
 */
package unnamed;

public enum ParseOption{
    ALLOW_FLOATING_POINT_VALUES,
    NO_ABBREVIATION_DOTS,
    NO_UNIT_NAMES,
    NO_UNIT_ABBREVIATIONS,
}
