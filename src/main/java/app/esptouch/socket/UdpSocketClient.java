package app.esptouch.socket;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends the provisioning codes as UDP datagrams to the device port, one after another with a short
 * pause; setting stopped ends a send early.
 */
public final class UdpSocketClient {
    public static final int TARGET_PORT = 7001;
    public static final long INTERVAL_MS = 8;

    public DatagramSocket socket;
    public volatile boolean stopped;
    public volatile boolean closed;

    /** Sends data[offset] .. data[offset + count - 1] to host. */
    public void send(byte[][] data, int offset, int count, String host) {
        for (int i = offset; i < offset + count && !this.stopped; i++) {
            byte[] packet = data[i];
            try {
                this.socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), TARGET_PORT));
            } catch (IOException e) {
                Log.w("UDPSocketClient", "send failed", e);
            }
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                this.stopped = true;
                return;
            }
        }
        if (this.stopped && !this.closed) {
            this.closed = true;
            this.socket.close();
        }
    }
}
