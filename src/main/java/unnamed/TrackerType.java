/*
 * Single-constant enum whose only value is APP_TRACKER.
 */
package unnamed;

public enum TrackerType {
    APP_TRACKER
}
