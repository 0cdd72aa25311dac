// Stands in for PingOptions of AndroidNetworkTools (com.stealthcopter.networktools), which no
// registry serves here. Written for this app.
package com.stealthcopter.networktools.ping;

public class PingOptions {

    private int timeoutMillis = 1000;

    private int timeToLive = 128;

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int getTimeToLive() {
        return timeToLive;
    }
}
