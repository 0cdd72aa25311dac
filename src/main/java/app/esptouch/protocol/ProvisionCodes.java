package app.esptouch.protocol;

import java.net.InetAddress;

import app.ui.TaggedWrapper;

/**
 * The datagrams of a provisioning run. Only their lengths carry information: four guide datagrams
 * announce the run, then each 16-bit pair of the datum code (TaggedWrapper kind 8) becomes one
 * datagram of that value plus 40 bytes, three per header.
 */
public final class ProvisionCodes {
    public static final int[] GUIDE_LENGTHS = {515, 514, 513, 512};
    public static final int EXTRA_LENGTH = 40;

    /** Guide datagrams. */
    public final byte[][] guideCodes;
    /** Data datagrams, three per datum header. */
    public final byte[][] dataCodes;

    public ProvisionCodes(byte[] ssid, byte[] bssid, byte[] password, InetAddress localAddress) {
        this.guideCodes = new byte[GUIDE_LENGTHS.length][];
        for (int i = 0; i < GUIDE_LENGTHS.length; i++) {
            this.guideCodes[i] = new byte[GUIDE_LENGTHS[i]];
        }
        byte[] datum = new TaggedWrapper(ssid, bssid, password, localAddress).toByteArray();
        this.dataCodes = new byte[datum.length / 2][];
        for (int i = 0; i < this.dataCodes.length; i++) {
            int value = (datum[2 * i] & 0xff) << 8 | (datum[2 * i + 1] & 0xff);
            this.dataCodes[i] = new byte[value + EXTRA_LENGTH];
        }
    }
}
