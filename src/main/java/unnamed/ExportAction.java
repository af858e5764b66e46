/*
 * Lists the four kinds of transfer an ExportOptions can request.
 */
package unnamed;

public enum ExportAction {
    IMPORT,
    EXPORT,
    SEND_PER_MAIL,
    VIEW_IN_BROWSER
}
