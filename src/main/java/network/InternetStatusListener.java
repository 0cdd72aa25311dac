package network;

/**
 * Told on the main thread whether the device has a working network connection.
 */
public interface InternetStatusListener {
    void onInternetStatus(boolean connected);
}
