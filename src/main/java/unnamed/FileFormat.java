/*
 * Lists the five file formats an export can use, chosen in ExportOptions.
 */
package unnamed;

public enum FileFormat {
    CSV,
    BINARY,
    HTML,
    HTML_JS,
    SPECIAL_CSV_OR_BINARY
}
