package app.devicecontrol;

/**
 * The screen that shows the connection state and switches the connection on and off.
 */
public interface ActivityHost {
    void updateConnectionUi(ConnectionState state);

    void toggleConnection();
}
