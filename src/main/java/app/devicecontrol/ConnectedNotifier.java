/*
 * Sets the held DeviceConnectionManager's connection state to Connected each time it runs, on
 * whatever thread runs it.
 */
package app.devicecontrol;

public final class ConnectedNotifier implements Runnable {
    public final DeviceConnectionManager manager;

    public ConnectedNotifier(DeviceConnectionManager deviceConnectionManager) {
        this.manager = deviceConnectionManager;
    }

    @Override
    public final void run() {
        ConnectionState state = ConnectionState.Connected;
        this.manager.setConnectionState(state);
    }
}
