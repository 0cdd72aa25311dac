package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import android.support.v4.media.session.Helpers;
import app.chart.history.LineChartViewHolder;
import app.devicecontrol.ConnectionState;
import app.devicecontrol.HistorySyncManager;
import app.devicecontrol.ReclaimDbHelper;
import app.ui.dialog.MarkerPopupView;
import stubs.cloud.CloudStandIn;
import sync.CloudLogger;
import testsupport.DeviceTest;

/** The usage screen (J10) from MainActivity's navigation, against the DynamoDB and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UsageScreenTest extends DeviceTest {

    @Before
    public void clearHistory() throws Exception {
        CloudStandIn.clearItems();
    }

    /** Lets both clocks run: the app times the highlight with System.currentTimeMillis. */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Today (or days back) at hour:minute, as the history writes its times. */
    private static String datetime(int daysBack, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, -daysBack);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time.getTime());
    }

    /** A history item of the device: today (or days back) at hour:minute. */
    private static void addItem(String udid, int daysBack, int hour, int minute, double powerUsage) throws Exception {
        String datetime = datetime(daysBack, hour, minute);
        CloudStandIn.addItem(Map.of("uniqueDeviceId", udid, "datetime", datetime, "tankTemp", 50 + minute,
                "caseTemp", 20, "ambientTemp", 18, "inputCurrent", 3.5, "powerUsage", powerUsage));
    }

    @Test
    public void historySyncFillsTheChartsAndTheRangeControlsMoveThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReclaimDbHelper db = ReclaimDbHelper.getInstance(app);
        String udid = Helpers.deviceCode(app, MAC);
        addItem(udid, 0, 1, 0, 1000);
        addItem(udid, 0, 1, 30, 3000);
        addItem(udid, 0, 4, 0, 500);
        addItem(udid, 2, 6, 0, 2000);

        MainActivity activity = startWithDevice();
        waitForLink(activity, ConnectionState.Online);
        activity.selectScreen(R.id.map);
        ShadowLooper.idleMainLooper();
        UsageFragment usage = (UsageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> "Heat Pump".equals(activity.statusText.getText().toString()));
        waitFor(() -> usage.adapter != null);
        waitFor(() -> db.getLastLogTime(udid) > 0 && usage.binding.chart.getData() != null);
        assertEquals(View.VISIBLE, usage.binding.detailsLayout.getVisibility());
        assertEquals(4, usage.adapter.getItemCount());   // power on: tank, ambient, current, power pages
        // day mode: hourly averages of today in kW, x = hours after the first one + 1
        assertEntries(usage.binding.chart, 1f, 2f, 4f, 0.5f);

        // a selected bar's highlight clears 5 s after the last selection
        BarChart chart = usage.binding.chart;
        chart.highlightValue(new Highlight(4f, 0.5f, 0), true);
        assertTrue(chart.valuesToHighlight());
        assertTrue(marker(chart), marker(chart).endsWith(" 5:00: 0.50 kWh"));
        idle(4000);
        assertTrue(chart.valuesToHighlight());
        idle(1100);
        assertTrue(!chart.valuesToHighlight());

        // a page of the history pager draws today's tank temperatures
        RecyclerView pages = (RecyclerView) usage.binding.pager.getChildAt(0);
        LineChartViewHolder page = (LineChartViewHolder) pages.findViewHolderForAdapterPosition(0);
        LineChart line = page.binding.chart;
        assertEquals("Tank temperature (°C)", page.binding.title.getText().toString());
        assertEntries(line, 0f, 50f, 30f, 80f, 180f, 50f);
        assertEquals("1:30", line.getXAxis().getValueFormatter().getFormattedValue(30f));
        line.highlightValue(new Highlight(30f, 80f, 0), true);
        assertTrue(marker(line), marker(line).endsWith(": 80 °C"));
        idle(4000);
        assertTrue(line.valuesToHighlight());
        idle(1100);
        assertTrue(!line.valuesToHighlight());

        // week mode: daily sums over the last 8 days, x = days after the first; the pages follow
        usage.binding.toggleButton.performClick();
        assertEntries(chart, 0f, 2f, 2f, 2.5f);
        assertTrue(!usage.binding.dateButton.isClickable());
        ShadowLooper.idleMainLooper();
        assertEntries(line, 0f, 50f, 2 * 1440 - 300f, 50f, 2 * 1440 - 270f, 80f, 2 * 1440 - 120f, 50f);
        // a week back holds no history; forward returns, and stops at today
        usage.binding.prevButton.performClick();
        assertNull(chart.getData());
        usage.binding.nextButton.performClick();
        usage.binding.nextButton.performClick();
        assertEntries(chart, 0f, 2f, 2f, 2.5f);

        // day mode again; the date picker picks two days back
        usage.binding.toggleButton.performClick();
        assertTrue(usage.binding.dateButton.isClickable());
        usage.binding.dateButton.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEntries(chart, 1f, 2f);
        assertEquals(new SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault()).format(day.getTime()),
                usage.binding.dateButton.getText().toString());
    }

    @Test
    public void historyComesInPagesWithProgressAndAllOfItIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReclaimDbHelper db = ReclaimDbHelper.getInstance(app);
        String udid = Helpers.deviceCode(app, MAC);
        for (int i = 0; i < 130; i++) addItem(udid, 1, i / 6, i % 6 * 10, 1000);

        MainActivity activity = startWithDevice();
        // every status text as it is set: the progress of one page soon gives way to the next
        List<String> statuses = new ArrayList<>();
        activity.statusText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { statuses.add(s.toString()); }
        });
        waitForLink(activity, ConnectionState.Online);
        activity.selectScreen(R.id.map);
        ShadowLooper.idleMainLooper();
        UsageFragment usage = (UsageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // the sync's result, once every page is stored, builds the history pager
        waitFor(() -> usage.adapter != null);
        assertEquals(130, db.getLogSeries(udid, "logtanktemp", 0, Long.MAX_VALUE, 1).size());
        // the device is on, so pages hold 60 items; after each page but the last the status shows
        // the last time stored, with one more dot
        String prefix = app.getString(0x7f1300f0, "", "");
        assertEquals(List.of(progress(app, 9, 50, ""), progress(app, 19, 50, ".")),
                statuses.stream().filter(text -> text.startsWith(prefix)).collect(Collectors.toList()));
    }

    @Test
    public void aStatusDueAfterTheAppIsClosedIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReclaimDbHelper.getInstance(app).saveConfig(app.getString(R.string.pref_serial_mac), MAC);
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity activity = controller.get();
        activity.selectScreen(R.id.map);
        ShadowLooper.idleMainLooper();
        UsageFragment usage = (UsageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> "Heat Pump".equals(activity.statusText.getText().toString()));
        // a reply asks for the status again, due 200 ms later; the app is closed before that
        usage.updateStatus();
        controller.pause().stop().destroy();
        assertNull(usage.activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aPageThatFailsPartwayIsRolledBackAndCountsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        String udid = Helpers.deviceCode(app, MAC);
        CloudLogger job = new CloudLogger(HistorySyncManager.getInstance(app), app, null, false, udid);
        // the second item's tank temperature is no number, and the column must hold one
        List<Map<String, AttributeValue>> page = new ArrayList<>();
        for (String tankTemp : new String[]{"50", "NaN"}) {
            page.add(Map.of("uniqueDeviceId", new AttributeValue(udid), "tankTemp", new AttributeValue().withN(tankTemp),
                    "datetime", new AttributeValue(datetime(1, 0, page.size())), "caseTemp", new AttributeValue().withN("20")));
        }
        assertEquals(0, CloudLogger.insertRecords(job, page));
        assertEquals(0, ReclaimDbHelper.getInstance(app).getLastLogTime(udid));
    }

    /** The sync status after a page whose last item is yesterday at hour:minute. */
    private static String progress(Application app, int hour, int minute, String dots) {
        return app.getString(0x7f1300f0, datetime(1, hour, minute), dots);
    }

    /** The marker's text as the chart draws it. */
    private static String marker(Chart<?> chart) {
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((MarkerPopupView) chart.getMarker()).label.getText().toString();
    }

    /** The chart's first data set holds the points x0, y0, x1, y1... */
    private static void assertEntries(Chart<?> chart, float... xy) {
        IDataSet<? extends Entry> set = chart.getData().getDataSetByIndex(0);
        assertEquals(xy.length / 2, set.getEntryCount());
        for (int i = 0; i < xy.length / 2; i++) {
            assertEquals(xy[2 * i], set.getEntryForIndex(i).getX(), 0.001f);
            assertEquals(xy[2 * i + 1], set.getEntryForIndex(i).getY(), 0.001f);
        }
    }
}
