// Stands in for PingStats of AndroidNetworkTools (com.stealthcopter.networktools), which no
// registry serves here. Written for this app: the summary of a ping run.
package com.stealthcopter.networktools.ping;

import java.net.InetAddress;

public class PingStats {

    private final InetAddress address;

    private final long noPings;

    private final long packetsLost;

    private final float averageTimeTaken;

    private final float minTimeTaken;

    private final float maxTimeTaken;

    /**
     * totalTimeTaken is the sum of the answered pings' times; min and max are -1 when none was
     * answered.
     */
    public PingStats(InetAddress address, long noPings, long packetsLost, float totalTimeTaken,
        float minTimeTaken, float maxTimeTaken) {
        this.address = address;
        this.noPings = noPings;
        this.packetsLost = packetsLost;
        long answered = noPings - packetsLost;
        this.averageTimeTaken = answered > 0 ? totalTimeTaken / answered : -1;
        this.minTimeTaken = minTimeTaken;
        this.maxTimeTaken = maxTimeTaken;
    }

    public InetAddress getAddress() {
        return address;
    }

    public boolean isReachable() {
        return packetsLost < noPings;
    }
}
