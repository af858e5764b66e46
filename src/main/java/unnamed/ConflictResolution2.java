/*
 * Five choices for settling a conflict between own and external entries.
 */
package unnamed;

public enum ConflictResolution2 {
    UNDECIDED,
    OVERWRITE_EXTERNAL_ENTRIES,
    OVERWRITE_OWN_ENTRIES,
    MERGE_ENTRIES,
    DO_NOTHING_ON_CONFLICT
};
