/*
 * Exercises the signal screen's two parts. The first is the gauge, which polls register 149 and
 * shows it as dBm with a matching icon. The second is a ping probe, which fills a line chart and
 * an average row. probeTheLocalHost points the static probe host at the loopback address before
 * each test, and the second test overrides it with a name that never resolves. openSignalScreen
 * reaches the screen through the bottom navigation's settings item once the link is online.
 * Collapse and expand are triggered by touches far to the right, which land on a row's trailing
 * icon.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.github.mikephil.charting.data.LineData;
import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.devicecontrol.ConnectionState;
import testsupport.DeviceTest;

/** The signal screen (J9) from MainActivity's navigation, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignalScreenTest extends DeviceTest {

    /**
     * probeHost is static, so it is reset before every test. Otherwise the unresolvable host set
     * by one test would carry into the next.
     */
    @Before
    public void probeTheLocalHost() {
        SignalFragment.probeHost = "127.0.0.1";
    }

    /**
     * Needs the link Online, or the register polls behind the gauge would have nothing to read.
     */
    private MainActivity openSignalScreen() throws Exception {
        MainActivity activity = startWithDevice();
        waitForLink(activity, ConnectionState.Online);
        activity.bottomNav.setSelectedItemId(R.id.settings);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static SignalFragment shown(MainActivity activity) {
        return (SignalFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the resource id the drawable was created from. Index 0 is the leading icon and index
     * 2 the trailing one, in the left, top, right, bottom order.
     */
    private static int iconRes(TextView view, int index) {
        return shadowOf(view.getCompoundDrawables()[index]).getCreatedFromResId();
    }

    @Test
    public void gaugeFollowsRegister149AndTheProbeChartsLatency() throws Exception {
        // 0xbf is 191, and 191 - 256 = -65 when the byte is read as signed.
        registers.put(149, 0xbf);   // -65 dBm
        MainActivity activity = openSignalScreen();
        SignalFragment signal = shown(activity);
        waitFor(() -> "-65 dBm".equals(signal.binding.signalText.getText().toString()));
        assertEquals(View.VISIBLE, signal.binding.signalRow.getVisibility());
        assertEquals(R.drawable.ic_signal_wifi_2_bar_24px, iconRes(signal.binding.signalIcon, 0));
        waitFor(() -> signal.binding.gauge.getValue() == 25d);

        // the next poll, 10 s later, reads the new value; the needle moves there
        registers.put(149, 0xd3);   // -45 dBm
        waitFor(() -> "-45 dBm".equals(signal.binding.signalText.getText().toString()));
        assertEquals(R.drawable.ic_signal_wifi_4_bar_24px, iconRes(signal.binding.signalIcon, 0));
        waitFor(() -> signal.binding.gauge.getValue() == 45d);

        // the probe pings the local host: samples fill the chart and the average row
        String start = activity.getString(R.string.buttonStart);
        String stop = activity.getString(R.string.buttonStop);
        signal.binding.toggleButton.performClick();
        waitFor(() -> stop.equals(signal.binding.toggleButton.getText().toString()));
        // Three entries show that the probe keeps sampling rather than taking a single reading.
        waitFor(() -> signal.binding.chart.getData() != null
                && ((LineData) signal.binding.chart.getData()).getEntryCount() >= 3);
        assertEquals(View.VISIBLE, signal.binding.chart.getVisibility());
        assertEquals(View.VISIBLE, signal.binding.averageText.getVisibility());
        assertTrue(signal.binding.averageText.getText().toString(),
                signal.binding.averageText.getText().toString().matches("\\d+ pings, average \\d+ ms, 0 failed"));
        signal.binding.toggleButton.performClick();
        waitFor(() -> start.equals(signal.binding.toggleButton.getText().toString()));
        int samples = signal.samples.size();
        // Both the looper clock and real time are advanced, because the probe runs off the main
        // thread.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(1500);
        // At most one sample may still arrive after stop. Any more would mean the probe kept
        // scheduling pings.
        assertTrue(signal.samples.size() <= samples + 1);

        // a tap on the trailing icon of the average row collapses the chart
        signal.binding.averageText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100000f, 1f, 0));
        assertEquals(View.GONE, signal.binding.chart.getVisibility());

        // a tap on the signal row's icon collapses the gauge and stops the polling; another expands it
        View text = signal.binding.signalText;
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100000f, 1f, 0));
        assertEquals(View.GONE, signal.binding.gauge.getVisibility());
        assertEquals(R.drawable.ic_expand_less_24px, iconRes(signal.binding.signalText, 2));
        registers.put(149, 0xc4);   // -60 dBm, not read while collapsed
        // 25 s of looper time covers more than one 10 s poll. An unchanged reading proves the
        // polls stopped rather than lagged.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("-45 dBm", signal.binding.signalText.getText().toString());
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100000f, 1f, 0));
        // Expanding restarts the polls, and the first one reads the -60 dBm set while collapsed.
        waitFor(() -> "-60 dBm".equals(signal.binding.signalText.getText().toString()));
        assertEquals(View.VISIBLE, signal.binding.gauge.getVisibility());
    }

    @Test
    public void aProbeHostThatDoesNotResolveCountsAsFailed() throws Exception {
        // The .invalid domain never resolves, so every ping fails without waiting on a real
        // network.
        SignalFragment.probeHost = "probe.invalid";
        MainActivity activity = openSignalScreen();
        SignalFragment signal = shown(activity);
        signal.binding.toggleButton.performClick();
        waitFor(() -> signal.binding.averageText.getVisibility() == View.VISIBLE);
        // A failed ping is counted but adds no point, which is why the chart stays hidden.
        assertTrue(signal.binding.averageText.getText().toString().endsWith(" 1 failed"));
        assertEquals(View.GONE, signal.binding.chart.getVisibility());
        // A failure does not stop the probe: the button still offers Stop.
        assertEquals(activity.getString(R.string.buttonStop), signal.binding.toggleButton.getText().toString());
        signal.binding.toggleButton.performClick();
        waitFor(() -> activity.getString(R.string.buttonStart).equals(signal.binding.toggleButton.getText().toString()));
    }
}
