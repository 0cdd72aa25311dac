/*
 * Shows a device signal reading, taken from register 149, as text, a bar icon and a dial gauge,
 * and runs a ping probe whose float samples feed a chart and an average line. onViewCreated sets
 * up the views, makes this fragment the shared DeviceConnectionManager's reading listener, and
 * calls reload, which sends a ModbusRequest and keeps it in pendingRequests. onUpdate removes each
 * answered request; when none remain, a mode-0 RefreshTask calls updateGauge. The first
 * updateGauge posts the mode-1 refreshTask, which calls reload every 10 seconds for as long as
 * reload returns true. Lifecycle callbacks set and clear activity, binding and prefs, so most
 * methods check these before touching views.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import views.ViewFinder;

import anim.GaugeUpdateListener;
import app.devicecontrol.ClientListener;
import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.ReclaimDbHelper;
import app.ui.dialog.MarkerPopupView;
import gauge.DoubleEvaluator;
import gauge.GaugeRange;
import labels.GaugeLabelConverter;
import app.modbus.ModbusRequest;
import app.modbus.VersionInfo;

import com.meltavex.au.MainActivity;
import com.meltavex.au.R;
import com.meltavex.gaugeviewlib.GaugeView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.stealthcopter.networktools.Ping;

import util.ViewUtils;
import databinding.ChartLayoutBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SignalFragment extends Fragment implements  // NOPMD
    Reloadable,
    View.OnClickListener,
    View.OnTouchListener,
    ClientListener {

    /**
     * Canonical class name, passed to MainActivity.startProgress as the key for this fragment's
     * progress.
     */
    public final String tag = SignalFragment.class.getCanonicalName();

    public AppCompatActivity activity = null;

    public DeviceConnectionManager connectionManager = null;

    public ReclaimDbHelper prefs = null;

    public ChartLayoutBinding binding = null;

    /**
     * Requests sent by reload and not yet matched by onUpdate; reload reassigns it from
     * Helpers.clean before each round.
     */
    public List pendingRequests = new CopyOnWriteArrayList();

    /**
     * Main-looper handler that runs the polling refreshTask; onDestroyView and the gauge toggle
     * remove its callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each of the three colors stays white until onViewCreated reads it from resources; this one
     * tints the toggle button.
     */
    public int buttonColor = Color.WHITE;

    /**
     * Grid-line color for both chart axes, also used as the gauge's default color.
     */
    public int accentColor = Color.WHITE;

    public int needleColor = Color.WHITE;

    /**
     * Set when a toggle tap is accepted; while it is true, onClick returns early.
     */
    public boolean busy = false;

    /**
     * Null until the first start tap, then replaced by a new Ping on each start.
     */
    public Ping client = null;

    /**
     * Ping samples of the current run; updateAverage casts each element to float, so elements must
     * be Float. Cleared on each start tap.
     */
    public final ArrayList samples = new ArrayList();

    /**
     * Added to samples.size() to give the overall count that updateAverage shows; reset to 0 on
     * each start tap.
     */
    public int totalCount = 0;

    /**
     * True until the first updateGauge, which sets the needle without animation and schedules the
     * first poll.
     */
    public boolean firstUpdate = true;

    /**
     * Applied to the gauge on each updateGauge; flipped by a tap on the trailing icon of
     * signalText.
     */
    public int gaugeVisibility = View.VISIBLE;

    /**
     * Flipped by a tap on the trailing icon of averageText, but only once samples exist.
     */
    public int chartVisibility = View.VISIBLE;

    /**
     * Single mode-1 instance, posted and removed by identity, so each removeCallbacks with it
     * cancels a poll that has not yet run.
     */
    public final RefreshTask refreshTask = new RefreshTask(this, 1);

    /**
     * Host the latency probe pings instead of the region's gateway host built in onClick, when
     * set: the setting signal.probe.host (the tests' and the start command's JVM points it at
     * 127.0.0.1).
     */
    public static String probeHost = System.getProperty("signal.probe.host");

    @Override
    public final void onAttach(
        final Context context
    ) {
        super.onAttach(context);

        // Throws ClassCastException if the host context is not an AppCompatActivity.
        this.activity = (AppCompatActivity) context;
    }

    /**
     * Inflates chart_layout, finds each required child, and throws through missingId at the first
     * one that is absent. The root must be a NestedScrollView, or the cast fails.
     */
    @Override
    public final View onCreateView(
        final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
            R.layout.chart_layout, container, false
        );

        int id;

        AppCompatButton toggleButton;
        GaugeView gauge;
        LineChart chart;
        LinearLayoutCompat signalRow;
        LinearLayoutCompat infoRow;
        AppCompatTextView hintIcon;
        AppCompatTextView averageText;
        AppCompatTextView signalIcon;
        AppCompatTextView signalText;

        id = R.id.toggleButton;
        toggleButton = (AppCompatButton) ViewFinder.findChildViewById(view, id);
        if (toggleButton == null) {
            return this.missingId(view, id);
        }

        id = R.id.gauge;
        gauge = (GaugeView) ViewFinder.findChildViewById(view, id);
        if (gauge == null) {
            return this.missingId(view, id);
        }

        id = R.id.chart;
        chart = (LineChart) ViewFinder.findChildViewById(view, id);
        if (chart == null) {
            return this.missingId(view, id);
        }

        id = R.id.signalRow;
        signalRow = (LinearLayoutCompat) ViewFinder.findChildViewById(view, id);
        if (signalRow == null) {
            return this.missingId(view, id);
        }

        id = R.id.infoRow;
        infoRow = (LinearLayoutCompat) ViewFinder.findChildViewById(view, id);
        if (infoRow == null) {
            return this.missingId(view, id);
        }

        id = R.id.hintIcon;
        hintIcon = (AppCompatTextView) ViewFinder.findChildViewById(view, id);
        if (hintIcon == null) {
            return this.missingId(view, id);
        }

        id = R.id.averageText;
        averageText = (AppCompatTextView) ViewFinder.findChildViewById(view, id);
        if (averageText == null) {
            return this.missingId(view, id);
        }

        id = R.id.signalIcon;
        signalIcon = (AppCompatTextView) ViewFinder.findChildViewById(view, id);
        if (signalIcon == null) {
            return this.missingId(view, id);
        }

        id = R.id.signalText;
        signalText = (AppCompatTextView) ViewFinder.findChildViewById(view, id);
        if (signalText == null) {
            return this.missingId(view, id);
        }

        this.binding = new ChartLayoutBinding(
            (NestedScrollView) view, toggleButton, gauge, chart,
            signalRow, infoRow, hintIcon, averageText, signalIcon,
            signalText
        );

        // The signal row stays hidden until updateGauge has a reading to show.
        this.binding.signalRow.setVisibility(View.GONE);

        ((View) this.binding.signalText).setOnTouchListener(this);
        // Both text rows take touches so that onTouch can detect taps on their trailing expand
        // icon.
        this.binding.averageText.setOnTouchListener(this);
        this.binding.toggleButton.setOnClickListener(this);

        return this.binding.root;
    }

    // Always throws; reports a view missing from the inflated layout.
    private View missingId(
        final View view, final int id
    ) {
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException(
            "Missing required view with ID: ".concat(resourceName)
        );
    }

    /**
     * Cancels the ping and any pending poll before dropping binding, so later callbacks find a
     * null binding instead of dead views.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        if (this.client != null) {
            this.client.cancel();
        }

        // removeCallbacks cancels only a post that has not yet run; a run already under way still
        // calls reload.
        this.handler.removeCallbacks(this.refreshTask);

        this.binding = null;
        // The shared manager's readings stop coming here with the view.
        if (this.connectionManager != null && this.connectionManager.readingListener == this) {
            this.connectionManager.readingListener = null;
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        this.activity = null;
    }

    /**
     * Does nothing unless the host is MainActivity and onCreateView built the binding; in that
     * case prefs and connectionManager stay null.
     */
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        if (!(this.activity instanceof MainActivity)
            || this.binding == null) {
            return;
        }

        ((MainActivity) this.activity).showOfflineStatus();

        this.buttonColor = ContextCompat.getColor(
            this.activity, R.color.colorTintedFore
        );

        this.accentColor = ContextCompat.getColor(
            this.activity, R.color.colorSignalChartGridLines
        );

        this.needleColor = ContextCompat.getColor(
            this.activity, R.color.colorSignalChartNeedle
        );

        ViewUtils.applyIconTint(
            this.binding.toggleButton, R.drawable.button_background,
            this.buttonColor
        );

        Drawable trendingUpIcon = ViewUtils.loadTintedDrawable(
            this.activity, R.drawable.ic_trending_up_24px,
            R.color.colorChartLineGreen
        );

        this.binding.signalIcon.setCompoundDrawablesWithIntrinsicBounds(
            trendingUpIcon, null, null, null
        );

        Drawable lightbulbIcon = ViewUtils.loadTintedDrawable(
            this.activity, R.drawable.ic_lightbulb_outline_24px,
            R.color.colorChartLineGreen
        );

        this.binding.hintIcon.setCompoundDrawablesWithIntrinsicBounds(
            lightbulbIcon, null, null, null
        );

        Drawable expandIcon = ViewUtils.loadTintedDrawable(
            this.activity, R.drawable.ic_expand_more_24px,
            R.color.colorChartLineGreen
        );

        ((TextView) this.binding.signalText).setCompoundDrawablesWithIntrinsicBounds(
            null, null, expandIcon, null
        );

        this.binding.averageText.setCompoundDrawablesWithIntrinsicBounds(
            null, null, expandIcon, null
        );

        // The chart is at least 40% of the screen height; a 2400-pixel screen gives 2400 * 40 /
        // 100 = 960. Multiplying first keeps integer precision.
        int pixels = getResources().getDisplayMetrics().heightPixels;
        int minimumHeight = pixels * 40 / 100;
        this.binding.chart.setMinimumHeight(minimumHeight);
        MarkerPopupView marker = new MarkerPopupView(this.activity);  // NOPMD
        // Separate ChartCallbacks instances serve as the marker formatter and as the
        // value-selected listener.
        marker.setMarkerViewFormatter(new ChartCallbacks(this));
        marker.setChartView(this.binding.chart);
        this.binding.chart.setMarker(marker);

        this.binding.chart.getLegend().setEnabled(false);

        this.binding.chart.getDescription().setEnabled(false);

        this.binding.chart.setDrawGridBackground(false);
        this.binding.chart.setDragEnabled(true);
        this.binding.chart.setPinchZoom(true);
        this.binding.chart.setScaleEnabled(true);
        this.binding.chart.setTouchEnabled(true);
        this.binding.chart.setOnChartValueSelectedListener(
            new ChartCallbacks(this)
        );

        XAxis xAxis = this.binding.chart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 stops the x axis from labelling steps smaller than one when zoomed in.
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);
        xAxis.setGridColor(this.accentColor);

        this.binding.chart.getAxisRight().setEnabled(false);

        YAxis leftAxis = this.binding.chart.getAxisLeft();
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setGridColor(this.accentColor);

        // Five colored zones from 0 to 60 in gauge units, which are dBm plus 90 (see updateGauge),
        // so zone one covers -90 to -80 dBm.
        GaugeRange[] ranges = new GaugeRange[]{
            new GaugeRange(
                ContextCompat.getColor(this.activity, R.color.colorSignalEvalZoneOne), 0, 10
            ),
            new GaugeRange(
                ContextCompat.getColor(this.activity, R.color.colorSignalEvalZoneTwo), 10, 20
            ),
            new GaugeRange(
                ContextCompat.getColor(this.activity, R.color.colorSignalEvalZoneThree), 20, 30
            ),
            new GaugeRange(
                ContextCompat.getColor(this.activity, R.color.colorSignalEvalZoneFour), 30, 40
            ),
            new GaugeRange(
                ContextCompat.getColor(this.activity, R.color.colorSignalEvalZoneFive), 40, 60
            ),
        };

        for (GaugeRange range : ranges) {
            // Each range is limited to slightly beyond the gauge scale.
            GaugeView gauge = this.binding.gauge;
            double start = range.start;
            double end = range.end;
            // A range with start equal to or past its end throws; each range in the array above
            // has start < end.
            if (start >= end) {
                throw new IllegalArgumentException(
                    "Incorrect number range specified!"
                );
            }
            // maxValue is whatever the gauge holds at this point, because the ranges are added
            // before setMaxValue(60) below. With 60, the limits would be -1.875 and 61.875.
            double maxValue = gauge.maxValue;
            double lowest = -0.03125 * maxValue;
            if (start < lowest) {
                range.start = lowest;
            }
            double highest = maxValue * 1.03125;
            if (end > highest) {
                range.end = highest;
            }
            gauge.ranges.add(range);
            gauge.invalidate();
        }

        this.binding.gauge.setDefaultColor(this.accentColor);
        this.binding.gauge.setNeedleColor(this.needleColor);
        this.binding.gauge.setFillRanges(90);
        this.binding.gauge.setMaxValue(60);
        this.binding.gauge.setMajorTickStep(10);
        this.binding.gauge.setMinorTicks(0);
        this.binding.gauge.setSpotMaskBlur(false);
        this.binding.gauge.setUnitsText(this.getString(R.string.unitDbm));
        this.binding.gauge.setLabelConverter(
            new GaugeLabelConverter(1)
        );

        // Makes this fragment the shared manager's one reading listener, replacing any earlier
        // one; onDestroyView clears it only while it is still this fragment.
        this.connectionManager = DeviceConnectionManager.getInstance(
            this.activity
        );
        this.connectionManager.readingListener = this;

        this.prefs = ReclaimDbHelper.getInstance(this.activity);

        // A saved report flag equal to "true" shows the stored reading at once, before reload asks
        // the device.
        String existing = this.prefs.getConfigValue(
            this.getString(R.string.prefsKeySignalReport)
        );
        if (existing != null && existing.equals("true")) {
            this.updateGauge();
        }

        // Sends the first request; the repeating 10-second poll starts only after the first
        // updateGauge.
        this.reload();
    }

    public final void updateGauge() {
        // Returns quietly after the view is gone or before onViewCreated has set prefs.
        if (!(this.activity instanceof MainActivity)
            || this.prefs == null || this.binding == null) {
            return;
        }

        // Reads register 149, clamps it to -90..-30 dBm, and shows it as text, a bar icon and the
        // gauge needle.
        this.binding.signalRow.setVisibility(View.VISIBLE);

        ((MainActivity) this.activity).hideStatusText();

        // The register holds a signed 8-bit value.
        int registerValue = (byte) this.prefs.getRegisterValue(149);

        // Clamps the reading; a register of 200 cast to byte is -56 and passes through unchanged,
        // while -100 becomes -90.
        byte signalQuality;
        if (registerValue < -90) {
            signalQuality = -90;
        } else if (registerValue > -30) {
            signalQuality = -30;
        } else {
            signalQuality = (byte) registerValue;
        }

        // The clamped byte and the dBm unit string fill the HTML template for the signal text.
        String outputString = this.getString(
            R.string.htmlTemplateSignalQuality,
            signalQuality, getString(R.string.unitDbm)
        );
        this.binding.signalText.setText(outputString);

        if (this.activity != null && this.binding != null) {
            int noBarsIcon = R.drawable.ic_signal_wifi_0_bar_24px;
            int resourceId;

            // Picks the bar icon by threshold; -55 is not above -50 but is above -60, giving 3
            // bars, and -80 or lower gives none.
            if (signalQuality > -50) {
                resourceId = R.drawable.ic_signal_wifi_4_bar_24px;
            } else if (signalQuality > -60) {
                resourceId = R.drawable.ic_signal_wifi_3_bar_24px;
            } else if (signalQuality > -70) {
                resourceId = R.drawable.ic_signal_wifi_2_bar_24px;
            } else if (signalQuality > -80) {
                resourceId = R.drawable.ic_signal_wifi_1_bar_24px;
            } else {
                resourceId = noBarsIcon;
            }

            Drawable wiFiIcon = ViewUtils.loadTintedDrawable(
                this.activity, resourceId,
                R.color.colorChartLineGreen
            );

            this.binding.signalIcon.setCompoundDrawablesWithIntrinsicBounds(
                wiFiIcon, null, null, null
            );
        }

        // Shifting by 90 maps -90..-30 dBm onto 0..60 on the gauge; -75 becomes 15.
        double gaugeValue = signalQuality + 90d;
        // The first reading jumps the needle and schedules the first poll 10 seconds later; later
        // readings animate instead.
        if (this.firstUpdate) {
            this.firstUpdate = false;

            this.binding.gauge.setValue(gaugeValue);

            this.handler.postDelayed(this.refreshTask, 10000);
        } else {
            GaugeView gauge = this.binding.gauge;
            if (gaugeValue < 0.0) {
                throw new IllegalArgumentException(
                    "Negative value specified as a value."
                );
            }
            // Animates from the current value to the target over 1 second after a 100 ms delay;
            // the target is capped at maxValue, so 70 on a 60 scale stops at 60.
            double maxValue = gauge.maxValue;
            double target = gaugeValue > maxValue ? maxValue : gaugeValue;
            ValueAnimator animator = ValueAnimator.ofObject(
                new DoubleEvaluator(), gauge.getValue(), target
            );
            animator.setDuration(1000L);
            animator.setStartDelay(100L);
            animator.addUpdateListener(new GaugeUpdateListener(1, gauge));
            animator.start();
        }

        // Reapplies the user's gauge toggle, so a hidden gauge stays hidden after a refresh.
        this.binding.gauge.setVisibility(this.gaugeVisibility);
        this.binding.infoRow.setVisibility(View.VISIBLE);
    }

    /**
     * Sends one ModbusRequest and returns true only when exactly one send succeeded; RefreshTask
     * keeps polling on true and stops on false.
     */
    @Override
    public final boolean reload() {
        ModbusRequest signalRequest = new ModbusRequest();

        ArrayList requests = new ArrayList();

        requests.add(signalRequest);

        this.pendingRequests = android.support.v4.media.session.Helpers.clean(
            this.pendingRequests
        );

        boolean status = false;
        if (android.support.v4.media.session.Helpers.isConnected(
            this.connectionManager
        )) {
            // If the batch holds a write request and VersionInfo.isModelMatch fails, nothing is
            // sent, MainActivity shows the about screen, and the result stays false.
            boolean hasWriteRequest = ModbusRequest.hasWriteRequest(
                requests
            );
            if (!hasWriteRequest || VersionInfo.isModelMatch(
                this.activity, this.prefs
            )) {
                int sentCount = 0;

                for (int i = 0; i < requests.size(); i++) {
                    ModbusRequest request = (ModbusRequest) requests.get(i);
                    // A request counts only when the send succeeds and the request is added to the
                    // pending list.
                    // It is added before the send, as the device's reply can arrive first.
                    boolean added = this.pendingRequests.add(request);
                    if (this.connectionManager != null
                        && this.connectionManager.sendCommand(request.toString())
                        && added) {
                        sentCount++;
                    }
                    else this.pendingRequests.remove(request);
                }

                // pendingCount is the size of the whole pending list, which can exceed sentCount
                // if requests from earlier rounds are still in it after clean.
                if (sentCount > 0
                    && this.activity instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) this.activity;
                    int pendingCount = this.pendingRequests.size();
                    mainActivity.startProgress(this.tag, pendingCount);
                }

                // With a single request, true means it went out; zero sends make reload return
                // false and end the poll loop.
                status = (sentCount == 1);
            } else if (this.activity instanceof MainActivity) {
                ((MainActivity) this.activity).showAboutScreen();
            }
        } else {
            // When the check on connectionManager fails, the stored reading is shown instead and false is
            // returned, which ends the polling loop.
            String savedSetting = this.prefs.getConfigValue(
                this.getString(R.string.prefsKeySignalReport)
            );
            if (savedSetting != null && savedSetting.equals("true")) {
                this.updateGauge();
            }
        }

        return status;
    }

    /**
     * Removes only the first pending request equal to the reply, then stops scanning, so removing
     * by index inside the loop skips nothing. Unmatched replies still advance progress.
     */
    @Override
    public final void onUpdate(
        final ModbusRequest request
    ) {
        for (int i = 0; i < this.pendingRequests.size(); i++) {
            ModbusRequest item = (ModbusRequest) this.pendingRequests.get(i);
            if (!item.equals(request)) {
                continue;
            }

            this.pendingRequests.remove(i);

            break;
        }

        boolean hasAllResponses = this.pendingRequests.isEmpty();
        // Progress and completion depend on MainActivity; with another host, replies only shrink
        // the pending list.
        if (this.activity instanceof MainActivity) {
            ((MainActivity) this.activity).incrementProgress();
            // Once the list is empty, the registers are marked read and a mode-0 RefreshTask hides
            // the progress bar and calls updateGauge.
            if (hasAllResponses) {
                android.support.v4.media.session.Helpers.saveRegistersRead(
                    this.activity, "true"
                );
                android.support.v4.media.session.Helpers.runOnMainThread(
                    new RefreshTask(this, 0)
                );
            }
        }
    }

    /**
     * Starts or stops a ping run by comparing the button's current text with the Start and Stop
     * strings.
     */
    @Override
    public final void onClick(
        final View view
    ) {
        String startText = this.getString(R.string.buttonStart);
        String stopText = this.getString(R.string.buttonStop);

        if (this.binding == null
            || view != this.binding.toggleButton
            || this.busy
        ) {
            return;
        }

        String state = this.binding.toggleButton.getText().toString();

        this.busy = true;

        if (state.equals(startText)) {
            this.samples.clear();
            this.totalCount = 0;

            // Host of the region's device gateway that gets probed.
            DeviceConnectionManager manager = this.connectionManager;
            String endpoint = "iot-gateway" + "-ats"
                + ".iot." + manager.region;
            endpoint += ".example";

            // Each ping times out after 1000 ms, with 100 ms between pings.
            Ping client = new Ping();

            client.host = probeHost != null ? probeHost : endpoint;
            client.setTimeOutMillis(1000);
            client.setDelayMillis(100);

            ConnectionTask task = new ConnectionTask(
                this, 1, startText
            );

            // The ping runs on its own thread so its timeouts never block the main thread; task is
            // handed the results together with the Start text.
            Thread thread = new Thread(new TaskRunnable(client, 14, task));

            thread.start();

            // Kept so that the stop tap and onDestroyView can cancel it.
            this.client = client;

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Shows the Stop text 100 ms after the thread starts.
            mainHandler.postDelayed(new TextUpdateTask(
                this, stopText, 0
            ), 100);
        } else if (state.equals(stopText)) {
            if (this.client != null) {
                this.client.cancel();
            }

            Handler mainHandler = new Handler(Looper.getMainLooper());
            // After a cancel, the button returns to the Start text 2000 ms later.
            mainHandler.postDelayed(new TextUpdateTask(
                this, startText, 1
            ), 2000);
        }
    }

    /**
     * Returns true for every touch on the two text rows, consuming it, and acts only on ACTION_UP
     * inside the trailing drawable area.
     */
    @Override
    public final boolean onTouch(
        final View view, final MotionEvent event
    ) {
        if (this.binding == null || (
            view != this.binding.signalText
                && view != this.binding.averageText
        )) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // getTotalPaddingRight includes the end drawable, so the hit zone is that width from
            // the right edge; for a view at x=100 that is 300 wide with 48 px of padding, only raw
            // x >= 352 reacts.
            int touchCheckPadding = ((TextView) view).getTotalPaddingRight();

            int[] viewXY = new int[2];
            TextView thisView = (TextView) view;
            thisView.getLocationOnScreen(viewXY);

            float x = event.getRawX();
            int viewLeft = viewXY[0];
            int viewWidth = thisView.getWidth();

            // Only touches on the trailing drawable toggle the section.
            if (x >= (viewLeft + viewWidth - touchCheckPadding)) {
                int visibility = 0;

                int compoundDrawableId = R.drawable.ic_expand_less_24px;

                // Hiding the gauge also stops polling; showing it posts refreshTask at once, which
                // calls reload straight away.
                if (thisView == this.binding.signalText) {
                    if (this.gaugeVisibility == View.VISIBLE) {
                        this.gaugeVisibility = View.GONE;

                        compoundDrawableId = R.drawable.ic_expand_less_24px;
                        this.handler.removeCallbacks(this.refreshTask);
                    } else {
                        this.gaugeVisibility = View.VISIBLE;

                        compoundDrawableId = R.drawable.ic_expand_more_24px;
                        this.handler.post(this.refreshTask);
                    }

                    visibility = this.gaugeVisibility;

                    this.binding.gauge.setVisibility(visibility);
                } else {
                    // With no samples, the chart's visibility is left as it is.
                    if (!this.samples.isEmpty()) {
                        if (this.chartVisibility == View.VISIBLE) {
                            this.chartVisibility = View.GONE;
                            compoundDrawableId =
                                R.drawable.ic_expand_less_24px;
                        } else {
                            this.chartVisibility = View.VISIBLE;
                            compoundDrawableId =
                                R.drawable.ic_expand_more_24px;
                        }

                        visibility = this.chartVisibility;

                        this.binding.chart.setVisibility(visibility);
                    }
                }

                if (this.activity != null) {
                    Context context = this.activity;

                    Drawable expandIcon = ViewUtils.loadTintedDrawable(
                        context, compoundDrawableId,
                        R.color.colorChartLineGreen
                    );

                    thisView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, expandIcon, null
                    );
                }
            }
        }

        return true;
    }

    /**
     * Shows the overall count, the average of the current samples truncated to an int, and
     * totalCount; hides the text when both counts are zero. Samples 20.5 and 30.5 with totalCount
     * 3 give a sum of 51, an average shown as 25, and an overall count of 5.
     */
    public static void updateAverage(
        final SignalFragment fragment
    ) {
        if (fragment.activity == null
            || fragment.binding == null) {
            return;
        }

        int count = fragment.samples.size();

        int overallCount = count + fragment.totalCount;

        if (overallCount > 0) {
            double sum = 0;

            for (int i = 0; i < count; i++) {
                sum += (float) fragment.samples.get(i);
            }

            double average = sum / count;

            String outputString = fragment.getString(
                R.string.htmlTemplateChartAverage,
                overallCount, (int) average, fragment.totalCount
            );

            fragment.binding.averageText.setText(outputString);

            fragment.binding.averageText.setVisibility(View.VISIBLE);
        } else {
            fragment.binding.averageText.setVisibility(View.GONE);
        }
    }
}
