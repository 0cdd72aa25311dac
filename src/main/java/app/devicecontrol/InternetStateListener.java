/*
 * Turns internet-availability events into state changes on the device connection manager.
 */
package app.devicecontrol;

import network.InternetStatusListener;

public final class InternetStateListener implements InternetStatusListener
{
    public final DeviceConnectionManager connection;
    
    public InternetStateListener(DeviceConnectionManager connection)
    {
        this.connection = connection;
    }
    
    @Override
    public final void onInternetStatus(boolean available)
    {
        var deviceConnectionManager = this.connection;
        // Losing the network marks a reconnect as pending and sets NoInternet; regaining it clears
        // the flag and sets Reconnecting.
        deviceConnectionManager.setReconnectPending(!available);
        deviceConnectionManager.setConnectionState(available
                ? ConnectionState.Reconnecting
                : ConnectionState.NoInternet);
    }
}
