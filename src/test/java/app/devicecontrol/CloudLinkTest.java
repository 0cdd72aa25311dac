/*
 * Starts MainActivity through the DeviceTest helpers and waits on its link state. The first test
 * checks that a first start saves a certificate id in shared preferences, that the menu item
 * disconnects and reconnects, and that a later start reuses the same id. The second sets another
 * CloudStandIn policy and expects no id, no key store and an empty key store file. The third seeds
 * registers and shadow values and follows them into the database, then checks that a settings
 * switch writes back into the registers map.
 */
package app.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;

import androidx.appcompat.widget.SwitchCompat;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.ui.DeviceSettingsFragment;
import stubs.cloud.CloudStandIn;
import testsupport.DeviceTest;

/**
 * The cloud link (J3), device commands (J4) and firmware info (J5), run from MainActivity against
 * the stand-ins in stubs/cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudLinkTest extends DeviceTest {

    @Test
    public void firstStartCreatesTheCertificateAndTheNextReusesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> first = start(MainActivity.class, null);
        MainActivity activity = first.get();
        waitForLink(activity, ConnectionState.Connected);
        // The key is a string resource. "default" is only the fallback of getString, so the next
        // assertion proves that the first start wrote an id.
        String certificateId = app.getSharedPreferences("reclaimv2", Context.MODE_PRIVATE)
                .getString(app.getString(0x7f1301b0), "default");
        assertNotEquals("default", certificateId);
        // the toolbar's connection item follows: its title offers to disconnect
        waitFor(() -> app.getString(0x7f130085).equals(activity.optionsMenu.getItem(0).getTitle().toString()));

        // the menu's connection item disconnects, and connects again
        shadowOf(activity).clickMenuItem(R.id.connection_state);
        waitForLink(activity, ConnectionState.Disconnected);
        waitFor(() -> app.getString(0x7f130066).equals(activity.optionsMenu.getItem(0).getTitle().toString()));
        shadowOf(activity).clickMenuItem(R.id.connection_state);
        waitForLink(activity, ConnectionState.Connected);
        // The first activity is taken through full teardown before startApp, so the checks below
        // compare a new activity's id with what the first run saved.
        first.pause().stop().destroy();

        MainActivity next = startApp();
        waitForLink(next, ConnectionState.Connected);
        assertEquals(certificateId, next.iotManager.certificateId);
        assertEquals(certificateId, app.getSharedPreferences("reclaimv2", Context.MODE_PRIVATE)
                .getString(app.getString(0x7f1301b0), "default"));
    }

    @Test
    public void aFailedCertificateSetupIsTakenBackAndShownAsDisconnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The policy is set through a static call on CloudStandIn, so the finally block restores
        // pswpolicy to keep later tests from starting under the failing one.
        CloudStandIn.setPolicy("otherpolicy");
        try {
            MainActivity activity = startApp();
            waitForLink(activity, ConnectionState.Disconnected);
            assertEquals(ConnectionState.Disconnected, activity.connectionState);
            assertEquals("default", activity.iotManager.certificateId);
            assertNull(activity.iotManager.keyStore);
            KeyStore saved = KeyStore.getInstance(KeyStore.getDefaultType());
            // FileInputStream throws if the file is absent, so this also requires that the key
            // store file exists. A size of 0 shows it holds no entry after the failed setup.
            try (FileInputStream in = new FileInputStream(new File(app.getFilesDir(), "iot_keystore"))) {
                saved.load(in, "KEYSTORE_PASSWORD".toCharArray());
            }
            assertEquals(0, saved.size());
        } finally {
            CloudStandIn.setPolicy("pswpolicy");
        }
    }

    @Test
    public void readsWritesAndFirmwareInfoGoThroughTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReclaimDbHelper db = ReclaimDbHelper.getInstance(app);
        // These are seeded before the start so the first reads find them. 65289 at 0xffff matches
        // DeviceSettingsScreenTest's setup; there, a different value at 65289 keeps a switch write
        // off the device.
        registers.put(149, 200);
        registers.put(65289, 0xffff);
        CloudStandIn.setShadow("2.1", "https://example.com/fw/2.1.bin", "Faster defrost");

        MainActivity activity = startWithDevice();
        // connected: the status topic of the stored device is subscribed, the shown screen reads
        // register 1 and the reply makes the state Online
        waitForLink(activity, ConnectionState.Online);
        assertEquals("meltavex" + MAC + "/status/psw", activity.iotManager.getStatusTopic());
        assertEquals(200, db.getRegisterValue(149));

        // the firmware screen asks the device shadow; its reply is stored, the changelog last
        waitFor(() -> "Faster defrost".equals(db.getConfigValue(app.getString(0x7f13004a, "2.1"))));
        // The changelog entry waited for above is stored last, so the version and URL can be read
        // here without waiting again.
        assertEquals("2.1", db.getConfigValue(app.getString(0x7f13004c)));
        assertEquals("https://example.com/fw/2.1.bin", db.getConfigValue(app.getString(0x7f13004b)));

        // a switch on the settings screen writes its register on the device
        DeviceSettingsFragment settings = showScreen(activity, R.id.camera);
        SwitchCompat advanced = settings.binding.advancedSwitch;
        // The wanted state is taken before the click flips the switch, so it names the value the
        // register must reach: 1 if the switch turns on, 0 if it turns off.
        boolean wanted = !advanced.isChecked();
        advanced.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        advanced.performClick();
        waitFor(() -> registers.get(65302) == (wanted ? 1 : 0));
    }
}
