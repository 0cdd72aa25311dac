/*
 * Covers Wi-Fi provisioning both end to end and at the task level. setUp gives the WifiManager a
 * joined network (SSID, BSSID, network id, loopback address) and grants fine location.
 * openProvisioning opens EsptouchActivity from the settings screen and broadcasts a network change
 * so it reads that state. One test lets UdpDeviceStandIn answer a full run. One runs a
 * ProvisionTask with no answer until its deadline. One cancels a run, then starts a second run
 * that gets an answer.
 */
package com.meltavex.au;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import app.devicecontrol.EsptouchAsyncTask;
import app.esptouch.result.EsptouchResult;
import app.esptouch.udp.EsptouchTask;
import app.esptouch.udp.ProvisionTask;
import app.esptouch.udp.UdpReceiverThread;
import app.ui.DeviceSettingsFragment;
import stubs.cloud.UdpDeviceStandIn;
import testsupport.AppTest;

/**
 * Wi-Fi provisioning (J15): the settings screen opens the provisioning screen, which takes the
 * joined network from the Wi-Fi state and sends it with the typed password over UDP to the device
 * stand-in on 127.0.0.1; the device's answer is shown and OK closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest extends AppTest {
    /**
     * The device's MAC as it answers; the success message shows it as 24:6F:28:AA:BB:CC, and
     * addResult takes it as the hex text 246f28aabbcc.
     */
    private static final byte[] DEVICE_MAC = {0x24, 0x6f, 0x28, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc};
    private static final byte[] DEVICE_IP = {(byte) 192, (byte) 168, 4, 20};
    /**
     * The joined network's BSSID; the device must receive it as the six bytes 0x12 0x34 0x56 0x78
     * 0x9a 0xbc.
     */
    private static final String BSSID = "12:34:56:78:9a:bc";

    /**
     * Made only by tests that need an answer and closed in tearDown; it stays null while a run
     * must go unanswered.
     */
    private UdpDeviceStandIn device;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android shows an app the joined network's SSID and BSSID only with location permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID(BSSID);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        if (device != null) device.close();
    }

    /** The provisioning screen as the settings screen's button opens it, with the Wi-Fi state read. */
    private EsptouchActivity openProvisioning() {
        MainActivity main = startApp();
        DeviceSettingsFragment settings = showScreen(main, R.id.camera);
        settings.binding.esptouchButton.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EsptouchActivity.class.getName(), started.getComponent().getClassName());
        EsptouchActivity activity = start(EsptouchActivity.class, started).get();
        // The broadcast, delivered by idling, is what makes the screen read the Wi-Fi state set up
        // above.
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void networkIsSentToTheDeviceAndItsAnswerShown() throws Exception {
        // The device is listening before the screen sends anything.
        device = new UdpDeviceStandIn(DEVICE_MAC, DEVICE_IP);
        EsptouchActivity activity = openProvisioning();
        assertEquals("HomeNet", activity.binding.ssidText.getText().toString());
        assertEquals(View.VISIBLE, activity.binding.confirmButton.getVisibility());

        activity.binding.passwordEdit.setText("secret123");
        activity.binding.confirmButton.performClick();
        // Kept in a local because activity.task is cleared when a run ends.
        EsptouchAsyncTask task = activity.task;
        assertTrue(task.progressDialog.isShowing());
        // The answer comes back asynchronously, so the test waits for the result dialog.
        waitFor(() -> task.resultDialog != null && task.resultDialog.isShowing());
        assertEquals("HomeNet", device.ssid);
        assertEquals("secret123", device.password);
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x9a, (byte) 0xbc}, device.bssid);
        // The message formats the MAC as upper-case, colon-separated hex and the IP in dotted
        // form.
        assertEquals(activity.getString(R.string.esptouch_success_msg_fmt, "24:6F:28:AA:BB:CC", "192.168.4.20"),
                ((TextView) task.resultDialog.findViewById(android.R.id.message)).getText().toString());

        // OK waits a moment for the device, then closes the screen
        task.resultDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling shows the wait message in the progress dialog; one more second of looper time
        // lets the screen finish.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.esptouch_wait), shadowOf(task.progressDialog).getMessage().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRunWithoutRepliesEndsAtItsDeadlineAndALateReplyIsStillTaken() throws Exception {
        ProvisionTask run = new ProvisionTask("HomeNet".getBytes(), DEVICE_MAC, "secret123".getBytes(),
                RuntimeEnvironment.getApplication());
        // The run expects one device, and none answers here.
        run.params.expectedCount = 1;
        UdpReceiverThread receiver = new UdpReceiverThread(run.task);
        receiver.start();
        // Up to 70 s for the receiver thread to end by its own deadline; if it is still alive
        // after that, the test fails.
        receiver.join(70000);
        assertFalse(receiver.isAlive());
        assertTrue(run.task.interrupted);
        // no reply: the results hold one failure entry, and a reply after it is added all the same
        assertFalse(((EsptouchResult) run.task.getResults().get(0)).succeed);
        // addResult takes the MAC as hex text; the entry lands at index 1, after the failure entry
        // at 0.
        EsptouchTask.addResult(run.task, "246f28aabbcc", InetAddress.getByAddress(DEVICE_IP));
        assertEquals("246f28aabbcc", ((EsptouchResult) run.task.results.get(1)).bssid);
    }

    @Test
    public void cancelledRunEndsAtOnceSoANewRunCanStart() throws Exception {
        EsptouchActivity activity = openProvisioning();
        activity.binding.passwordEdit.setText("secret123");
        activity.binding.confirmButton.performClick();
        EsptouchAsyncTask cancelled = activity.task;
        // The progress dialog's negative button cancels the run.
        cancelled.progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // a cancelled run shows no result
        waitFor(() -> activity.task == null);
        assertNull(cancelled.resultDialog);

        // The device is created only now, so the cancelled run had nothing to answer it and the
        // second run does.
        device = new UdpDeviceStandIn(DEVICE_MAC, DEVICE_IP);
        // The same button starts a second run on the same screen.
        activity.binding.confirmButton.performClick();
        EsptouchAsyncTask task = activity.task;
        waitFor(() -> task.resultDialog != null && task.resultDialog.isShowing());
        assertEquals("secret123", device.password);
    }
}
