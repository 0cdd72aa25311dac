package app.esptouch.socket;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.DatagramSocket;

/**
 * The socket the device replies arrive on, with the multicast lock held while receiving.
 */
public final class UdpSocketServer {
    public Context context;
    public DatagramSocket serverSocket;
    public volatile boolean closed;
    public WifiManager.MulticastLock multicastLock;

    /** Releases the lock and closes the socket; a blocked receive then ends. */
    public synchronized void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        if (this.multicastLock != null && this.multicastLock.isHeld()) {
            this.multicastLock.release();
        }
        if (this.serverSocket != null) {
            this.serverSocket.close();
        }
    }
}
