package app.esptouch.udp;

import android.content.Context;

import app.ui.TaggedWrapper;

/**
 * One provisioning run as the screen's task starts it: the UDP task for the given network and the
 * settings that choose where its packets go.
 */
public final class ProvisionTask {
    /** The UDP task (sender, reply socket, results). */
    public final EsptouchTask task;
    /** Target address and expected result count of the run. */
    public final FakeIpGenerator params;

    public ProvisionTask(byte[] ssid, byte[] bssid, byte[] password, Context context) {
        this.params = new FakeIpGenerator();
        this.task = new EsptouchTask(context, new TaggedWrapper(ssid), new TaggedWrapper(password), new TaggedWrapper(bssid),
                this.params);
    }
}
