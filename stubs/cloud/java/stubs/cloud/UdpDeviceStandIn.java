// Stand-in for the heat-pump device's Wi-Fi provisioning receiver (the device side of the app's
// ESPTouch-style UDP provisioning), written for this app's tests. It listens on 127.0.0.1, reads the
// network name, password and BSSID from the lengths of the app's datagrams, and answers the 11-byte
// reply (length byte, device MAC, device IPv4) to the app's address on port 18266. The app sends here
// when the test sets FakeIpGenerator.targetOverride to "127.0.0.1".
package stubs.cloud;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class UdpDeviceStandIn implements Closeable {
    /** Port the app sends its datagrams to. */
    public static final int PORT = 7001;
    /** Port the app waits for the reply on. */
    public static final int REPLY_PORT = 18266;
    /** Datagram lengths carry value + 40; guide datagrams are 512..515 long. */
    private static final int EXTRA_LENGTH = 40;
    private static final int GUIDE_MIN = 512;
    private static final int BSSID_LENGTH = 6;

    private final DatagramSocket socket;
    private final byte[] mac;
    private final byte[] address;
    private final Thread thread;
    /** What the device took from the datagrams; null until it has all of them. */
    public volatile String ssid;
    public volatile String password;
    public volatile byte[] bssid;

    /** Starts a device with the given 6-byte MAC and 4-byte address. */
    public UdpDeviceStandIn(byte[] mac, byte[] address) throws Exception {
        this.mac = mac;
        this.address = address;
        this.socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", PORT));
        this.thread = new Thread(this::run, "udp-device-stand-in");
        this.thread.setDaemon(true);
        this.thread.start();
    }

    private void run() {
        // index -> byte value, taken from triples (high half, 256 + index, low half)
        Map<Integer, Integer> values = new HashMap<>();
        int[] last = {-1, -1};
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        try {
            while (true) {
                socket.receive(packet);
                int length = packet.getLength();
                if (length >= GUIDE_MIN) {
                    last[0] = last[1] = -1;
                    continue;
                }
                int value = length - EXTRA_LENGTH;
                if (last[1] >= 256 && last[0] >= 0 && last[0] < 256 && value < 256) {
                    values.put(last[1] - 256, (last[0] & 0x0f) << 4 | (value & 0x0f));
                }
                last[0] = last[1];
                last[1] = value;
                if (ssid == null && complete(values)) {
                    decode(values);
                    reply(values);
                }
            }
        } catch (Exception e) {
            // closed
        }
    }

    /** Index 0 holds the count of headers before the BSSID, which follows them. */
    private static boolean complete(Map<Integer, Integer> values) {
        Integer total = values.get(0);
        if (total == null) return false;
        for (int i = 0; i < total + BSSID_LENGTH; i++) {
            if (!values.containsKey(i)) return false;
        }
        return true;
    }

    /** Layout: 0 total, 1 password length, 2..4 checks, 5..8 app address, password, network name, BSSID. */
    private void decode(Map<Integer, Integer> values) {
        int total = values.get(0);
        int passwordLength = values.get(1);
        password = text(values, 9, 9 + passwordLength);
        byte[] b = new byte[BSSID_LENGTH];
        for (int i = 0; i < BSSID_LENGTH; i++) b[i] = (byte) (int) values.get(total + i);
        bssid = b;
        ssid = text(values, 9 + passwordLength, total);
    }

    private static String text(Map<Integer, Integer> values, int from, int to) {
        byte[] b = new byte[to - from];
        for (int i = from; i < to; i++) b[i - from] = (byte) (int) values.get(i);
        return new String(b, StandardCharsets.UTF_8);
    }

    private void reply(Map<Integer, Integer> values) throws Exception {
        byte[] appAddress = new byte[4];
        for (int i = 0; i < 4; i++) appAddress[i] = (byte) (int) values.get(5 + i);
        byte[] data = new byte[11];
        data[0] = (byte) (9 + ssid.getBytes(StandardCharsets.UTF_8).length + bssid.length);
        System.arraycopy(mac, 0, data, 1, 6);
        System.arraycopy(address, 0, data, 7, 4);
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByAddress(appAddress), REPLY_PORT));
    }

    @Override
    public void close() {
        socket.close();
    }
}
