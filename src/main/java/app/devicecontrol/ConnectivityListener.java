/*
 * Turns internet status reports into DeviceConnectionManager updates.
 */
package app.devicecontrol;

import network.InternetStatusListener;

public final class ConnectivityListener implements InternetStatusListener {
    public final DeviceConnectionManager manager;

    public ConnectivityListener(DeviceConnectionManager deviceConnectionManager) {
        this.manager = deviceConnectionManager;
    }

    @Override
    public final void onInternetStatus(boolean connected) {
        DeviceConnectionManager manager = this.manager;
        // The reconnect flag is set before the state: true with NoInternet when offline, false
        // with Disconnected when the internet is back.
        manager.setReconnectPending(!connected);
        manager.setConnectionState(connected ? ConnectionState.Disconnected : ConnectionState.NoInternet);
    }
}
