/*
 * DisconnectRunnable is built by GoogleApiConnector.disconnectThen and given to
 * DriveSyncManager.release. When it runs, it disconnects the client if one exists and then runs
 * the optional callback.
 */
package unnamed;

class DisconnectRunnable implements Runnable {
    final GoogleApiConnector owner;
    final Runnable callback;

    DisconnectRunnable(GoogleApiConnector o, Runnable c){ this.owner = o; this.callback = c; }

    @Override
    public void run() {
        if (this.owner.apiClient != null) {
            this.owner.apiClient.disconnect();
        }
        if (this.callback != null) {
            this.callback.run();
        }
    }
}
