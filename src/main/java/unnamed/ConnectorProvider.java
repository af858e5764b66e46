/*
 * Lets a host activity hand its GoogleApiConnector to fragments; ErrorDialogFragment casts its
 * activity to this.
 */
package unnamed;

public interface ConnectorProvider {
    GoogleApiConnector getConnector();
}
