/*
 * Drives DeviceConnectionManager directly, without an activity. Command replies and shadow updates
 * go to its static handlers, and the test checks what lands in the database. IoT client status
 * changes are pushed while network state is faked, and connectionState is followed through them.
 * setUp takes the instance from getInstance, its database, and routes readingListener into a list
 * so accepted replies can be counted.
 */
package app.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.modbus.ModbusRequest;
import testsupport.AppTest;

@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionManagerTest extends AppTest {
    /**
     * The MAC inside this topic is the same one the batch test inserts a system row for.
     */
    private static final String TOPIC = "meltavexa1b2c3d4e5f6/status/psw";
    private Application app;
    private DeviceConnectionManager manager;
    private ReclaimDbHelper db;
    private final List<ModbusRequest> updates = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = DeviceConnectionManager.getInstance(app);
        db = manager.database;
        // Reassigned in every setUp because JUnit makes a new test instance, and so a new empty
        // list, for each test.
        manager.readingListener = updates::add;
    }

    @Test
    public void singleValueAndBatchRepliesAreStored() {
        DeviceConnectionManager.processCommandReply(manager, TOPIC,
                "{\"messageId\":\"read\",\"modbusReg\":149,\"modbusVal\":[201]}");
        assertEquals(201, db.getRegisterValue(149));
        assertEquals(ConnectionState.Online, manager.connectionState);

        // a batch for register 1 also updates the system row of the topic's MAC
        db.insertSystem("a1b2c3d4e5f6", "");
        // For register 1 the values are address-value pairs: 17 gets 258, 18 gets 261, 19 gets
        // 768, 51 gets 3, 65488 gets 18537 and 65489 gets 0.
        DeviceConnectionManager.processCommandReply(manager, TOPIC,
                "{\"messageId\":\"read\",\"modbusReg\":1,\"modbusVal\":[17,258,18,261,19,768,51,3,65488,18537,65489,0]}");
        assertEquals(258, db.getRegisterValue(17));
        assertEquals(3, db.getRegisterValue(51));
        Cursor row = db.getReadableDatabase().rawQuery("SELECT sysname, sysmodel, sysver FROM systems WHERE sysmac = ?",
                new String[] {"a1b2c3d4e5f6"});
        assertTrue(row.moveToFirst());
        // The name, model and version of the system row come from the pairs above. The test pins
        // the results, not the conversion.
        assertEquals("Hi", row.getString(0));
        assertEquals(3, row.getInt(1));
        assertEquals("1.20;1.05B3;", row.getString(2));
        row.close();
        // The listener is called once per accepted reply, so the single value plus the batch make
        // 2.
        assertEquals(2, updates.size());

        // replies that parse rejects change nothing
        DeviceConnectionManager.processCommandReply(manager, TOPIC,
                "{\"messageId\":\"read\",\"modbusReg\":149,\"modbusVal\":[]}");
        assertEquals(201, db.getRegisterValue(149));
        assertEquals(2, updates.size());
    }

    @Test
    public void shadowUpdateNeedsAVersionAndAUrl() {
        String key = app.getString(0x7f13004c);
        // All three updates are turned away, so the version key stays unset. The first has no
        // reported block, the second a version the manager does not take, and the third a URL that
        // is not one.
        DeviceConnectionManager.processShadowUpdate(manager, "{\"state\":{\"desired\":{}}}");
        DeviceConnectionManager.processShadowUpdate(manager,
                "{\"state\":{\"reported\":{\"version_current\":\"new\",\"url_current\":\"https://example.com/fw.bin\"}}}");
        DeviceConnectionManager.processShadowUpdate(manager,
                "{\"state\":{\"reported\":{\"version_current\":\"1.6\",\"url_current\":\"not a url\"}}}");
        assertEquals("", db.getConfigValue(key));

        DeviceConnectionManager.processShadowUpdate(manager, "{\"state\":{\"reported\":{\"version_current\":\"1.6\","
                + "\"url_current\":\"https://example.com/fw.bin\",\"changelog\":[{\"version\":\"1.5\",\"details\":\"old\"},"
                + "{\"version\":\"1.6\",\"details\":\"new\"}]}}}");
        // Of the changelog, only the entry matching version_current is checked, under the key the
        // string resource builds from that version.
        assertEquals("1.6", db.getConfigValue(key));
        assertEquals("https://example.com/fw.bin", db.getConfigValue(app.getString(0x7f13004b)));
        assertEquals("new", db.getConfigValue(app.getString(0x7f13004a, "1.6")));
    }

    /**
     * Sets the shadow ConnectivityManager's active network to a connected Wi-Fi network, or to
     * null for no network.
     */
    private void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Polls for up to 10 seconds. Each round idles the main looper 100 ms and sleeps 20 ms so
     * posted work and other threads can advance. A state that never arrives fails the assertion,
     * naming the state.
     */
    private void waitForState(ConnectionState state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (manager.connectionState != state) {
            assertTrue("timed out waiting for " + state.name(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void lostConnectionProbesTheInternet() throws InterruptedException {
        network(false);
        manager.onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, null);
        waitForState(ConnectionState.NoInternet);
        assertTrue(manager.reconnectPending);

        // back online while the client reconnects: Reconnecting, and the next Connected settles
        // through HasInternet
        network(true);
        manager.onStatusChanged(AWSIotMqttClientStatus.Reconnecting, null);
        waitForState(ConnectionState.Reconnecting);
        assertFalse(manager.reconnectPending);
        // Setting reconnectPending again makes Connected pass through HasInternet. That state is
        // set at once, which is why it is asserted before waiting for Connected.
        manager.setReconnectPending(true);
        manager.onStatusChanged(AWSIotMqttClientStatus.Connected, null);
        assertEquals(ConnectionState.HasInternet, manager.connectionState);
        waitForState(ConnectionState.Connected);

        // With the network still up, a lost connection ends in Disconnected rather than
        // NoInternet.
        manager.onStatusChanged(AWSIotMqttClientStatus.ConnectionLost, null);
        waitForState(ConnectionState.Disconnected);
    }
}
