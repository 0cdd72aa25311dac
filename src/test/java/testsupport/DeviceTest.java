package testsupport;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.devicecontrol.ConnectionState;
import app.devicecontrol.ReclaimDbHelper;
import stubs.cloud.CloudStandIn;

/**
 * Base of the tests that run the app against the cloud and device stand-ins (stubs/cloud). The
 * device stand-in outlives the test: its registers are put back after it for the other tests.
 */
public abstract class DeviceTest extends AppTest {
    protected static final String MAC = "a1b2c3d4e5f6";
    /** The device stand-in's registers, live: tests read and set them. */
    protected static Map<Integer, Integer> registers;

    private final Map<Integer, Integer> saved = new HashMap<>();

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn.start();
        registers = CloudStandIn.registers();
    }

    @Before
    public void saveRegisters() {
        saved.putAll(registers);
    }

    @After
    public void restoreRegisters() {
        registers.clear();
        registers.putAll(saved);
    }

    /** Stores MAC as the app's device and starts the app. */
    protected MainActivity startWithDevice() {
        Application app = RuntimeEnvironment.getApplication();
        ReclaimDbHelper.getInstance(app).saveConfig(app.getString(R.string.pref_serial_mac), MAC);
        return startApp();
    }

    /** Waits until the app's cloud link is in the state. */
    protected static void waitForLink(MainActivity activity, ConnectionState state) throws InterruptedException {
        waitFor(() -> activity.iotManager != null && activity.iotManager.connectionState == state);
    }
}
