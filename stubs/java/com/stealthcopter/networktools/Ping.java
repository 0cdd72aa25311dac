// Stands in for Ping of AndroidNetworkTools (com.stealthcopter.networktools), which no registry
// serves here. Written for this app: the state of one ping run; the app's own loop
// (TaskRunnable kind 14) resolves the host, pings through PingTools and reads these fields.
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingOptions;

import java.net.InetAddress;

public class Ping {

    /** Host name to ping; resolved once into address. */
    public String host;

    public InetAddress address;

    public final PingOptions options = new PingOptions();

    /** Number of pings to send; 0 pings until cancelled. */
    public int count = 0;

    /** Set by cancel(); the loop stops after the ping in progress. */
    public volatile boolean stopped;

    /** Pause between two pings. */
    public long intervalMillis = 1000;

    public void setTimeOutMillis(int timeOutMillis) {
        options.setTimeoutMillis(timeOutMillis);
    }

    public void setDelayMillis(int delayMillis) {
        intervalMillis = delayMillis;
    }

    public void cancel() {
        stopped = true;
    }
}
