// Stands in for PingResult of AndroidNetworkTools (com.stealthcopter.networktools), which no
// registry serves here. Written for this app: the outcome of one ping.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingResult {

    public final InetAddress address;

    public boolean reachable;

    /** Why the ping failed ("Timed Out", ...), or null. */
    public String error;

    /** Round-trip time in milliseconds. */
    public float timeMs;

    public PingResult(InetAddress address) {
        this.address = address;
    }
}
