package app.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.Helpers;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.meltavex.au.R;
import databinding.UsageBinding;
import widget.PagerItemDecoration;
import app.devicecontrol.ClientListener;
import app.devicecontrol.DeviceConnectionManager;
import app.devicecontrol.ReclaimDbHelper;
import app.devicecontrol.HistorySyncManager;
import app.devicecontrol.ValueListener;
import app.chart.history.HistoryChartAdapter;
import app.ui.dialog.MarkerPopupView;
import app.modbus.ByteCodec;
import app.modbus.LabeledValue;
import app.modbus.ModbusRequest;
import app.modbus.TimedValue;
import app.modbus.VersionInfo;
import util.ViewUtils;

import com.meltavex.au.MainActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.DefaultAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * View showing the chart to indicate energy usage levels
 */
public class UsageFragment extends Fragment
        implements Reloadable, View.OnClickListener, ValueListener, ClientListener {
    /**
     * Used as the key when progress is started for this fragment's requests.
     */
    public final String tag = UsageFragment.class.getCanonicalName();
    public final SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault());
    public final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
    public final SimpleDateFormat shortDateFormat = new SimpleDateFormat("d/M", Locale.getDefault());
    public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("d/M H:mm", Locale.getDefault());
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
    public UsageBinding binding = null;
    public AppCompatActivity activity = null;
    public DeviceConnectionManager connectionManager = null;
    public ReclaimDbHelper database = null;
    public List pendingRequests = new CopyOnWriteArrayList(); //Concurrent collections so thread-safe

    public int colorPrimary = -1;
    public int colorSecondary = -1;
    public int colorBar = -1;
    public int colorText = -1;
    public int screenHeight = -1;
    public int status = 0;
    public int rangeMode = 0; //0 is day mode, 1 week mode, 2 month
    public int dotCount = 0;
    public long selectedTime = 0;
    public long baseTime = 0; //Base time for offsetting
    public long lastUpdate = 0;
    public Typeface typeface = null;
    public HistoryChartAdapter adapter = null;

    //Values shown in the info boxes
    public final ArrayList infoItems = new ArrayList();
    public HistorySyncManager syncManager = null; //Holds manager handling sync operations
    public String deviceUdid = null; //Udid of current device

    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    //Custom value formatter used to output time details for the x-axis
    public final AxisLabelFormatter dayFormatter =
            new AxisLabelFormatter(this, 0);

    //Custom value formatter used to output time details for the x-axis
    public final AxisLabelFormatter weekFormatter =
            new AxisLabelFormatter(this, 1);

    public final UsageDelayedAction highlightClearTask = new UsageDelayedAction(this, 1);

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context); //Required call
        // The context must be an AppCompatActivity, or the cast throws.
        activity = (AppCompatActivity) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment and get a reference to the bindings
        binding = UsageBinding.inflate(inflater, container, false);

        //Make the details layout hidden initially
        binding.detailsLayout.setVisibility(View.GONE);

        //Set this as listener to all of the buttons
        binding.dateButton.setOnClickListener(this);
        binding.toggleButton.setOnClickListener(this);
        binding.prevButton.setOnClickListener(this);
        binding.nextButton.setOnClickListener(this);

        return binding.getRoot();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        //Remove any callbacks
        handler.removeCallbacks(highlightClearTask);
        // The shared manager's readings stop coming here with the view.
        if (connectionManager != null && connectionManager.readingListener == this) {
            connectionManager.readingListener = null;
        }

        //Clear references
        binding = null;
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        //Clear references
        activity = null;
    }

    @Override
    public final void onResume() {
        super.onResume();

        //Make sure database is valid
        if (activity != null && database == null)
            database = ReclaimDbHelper.getInstance(activity);
    }

    //Called to setup the chart
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        //Return if not attached to a valid activity
        if (!(activity instanceof MainActivity) || binding == null) return;

        ((MainActivity) activity).showOfflineStatus();

        //Set chart colour
        colorPrimary = ContextCompat.getColor(activity, R.color.chart_primary);
        colorSecondary = ContextCompat.getColor(activity, R.color.pager_dot_inactive);
        colorBar = ContextCompat.getColor(activity, R.color.chart_bar);
        colorText = ContextCompat.getColor(activity, R.color.chart_text);
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

        typeface = ResourcesCompat.getFont(activity, R.font.app_font);

        //Set correct range mode and selected time
        rangeMode = 0;
        // getDayStart takes a day offset, as in getDayStart(-30) below. rangeMode was set to 0
        // just above, so this is the start of today.
        selectedTime = ViewUtils.getDayStart(rangeMode);

        //Set correct date
        binding.dateButton.setText(fullDateFormat.format(selectedTime));

        //Set correct icon for rangeMode
        binding.toggleButton.setImageResource(R.drawable.ic_range_day);

        //Set the details page transformer
        binding.pager.setPageTransformer(Helpers.marginTransformer(4));

        binding.chart.getAxisRight().setEnabled(false);
        binding.chart.getDescription().setEnabled(false);
        binding.chart.getLegend().setEnabled(false);
        binding.chart.setDrawGridBackground(false);
        binding.chart.setDragEnabled(true);
        binding.chart.setPinchZoom(true);
        binding.chart.setScaleEnabled(true);
        binding.chart.setTouchEnabled(true);
        // The minimum height is 30% of the screen. A 2000px screen gives 600px.
        binding.chart.setMinimumHeight((screenHeight * 30) / 100);
        binding.chart.setNoDataText(activity.getString(R.string.status_offline));
        binding.chart.setNoDataTextColor(colorText);
        binding.chart.setNoDataTextTypeface(typeface);

        //Set on value selected listener
        ChartSelectionListener selectionListener = new ChartSelectionListener();
        selectionListener.fragment = this;
        selectionListener.chart = binding.chart;
        selectionListener.bounds = new RectF();
        binding.chart.setOnChartValueSelectedListener(selectionListener);

        //Set new marker
        MarkerPopupView marker = new MarkerPopupView(activity);
        marker.setMarkerViewFormatter(new TaggedWrapper(2, this));
        marker.setChartView(binding.chart); //For showing bounds for MarkerView
        binding.chart.setMarker(marker);

        //Set custom padding
        binding.chart.setExtraTopOffset(8.0f);

        //Configure the x-axis
        XAxis xAxis = binding.chart.getXAxis();
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setAxisMinimum(0.0f);
        xAxis.setDrawLabels(true);
        xAxis.setGranularity(1.0f);
        xAxis.setGranularityEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); //Set position
        xAxis.setTextColor(colorText);
        xAxis.setTypeface(typeface);

        //Configure the y-axis
        YAxis yAxis = binding.chart.getAxisLeft();
        yAxis.setAxisMinimum(0.0f);
        yAxis.setDrawLabels(true);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setTextColor(colorText);
        yAxis.setTypeface(typeface);

        //Get a new database object
        database = ReclaimDbHelper.getInstance(activity);

        //Get the udid stored
        deviceUdid = database.getConfigValue(getString(
                R.string.pref_key_device_id));
        deviceUdid = Helpers.deviceCode(activity, deviceUdid);

        //Get the singleton instance of the sync manager
        syncManager = HistorySyncManager.getInstance(activity);

        //Initialise the connection manager
        connectionManager = DeviceConnectionManager
                .getInstance(activity);
        // The connection manager is a shared instance. Assigning the listener makes this fragment
        // the receiver of its readings and replaces any earlier listener.
        connectionManager.readingListener = this;

        //Check if auto-sync is enabled
        String value = database.getConfigValue(getString(R.string.cfg_key_registers_read));
        // Only the exact string "true" enables auto-sync. A null or other value leaves the status
        // untouched.
        if (value != null && value.equals("true")) updateStatus();

        //Scrape the history information
        reload();

    }

    //Method used to update the status text at the top of the view
    public final void updateStatus() {
        if (!(activity instanceof MainActivity) || database == null || binding ==
                null) return;

        //Get a list of the state registers to read
        ArrayList regs = new ArrayList<>();
        // Reads the power state register and the 8 registers 65488 to 65495 that follow.
        regs.add(40960);
        for (int i = 0; i < 8; i++) regs.add(65488 + i);

        //Get the register values from the database
        SparseIntArray details = database.getRegisterMap(Helpers.toIntArray(regs));

        if (details != null && details.size() > 0) {
            //Retrieve the power state from the details
            status = details.get(40960, 0);

            String deviceStatus = ByteCodec.decodeText(details); //Get the status text
            // An empty description falls back to a fixed status string.
            if (deviceStatus.isEmpty()) deviceStatus = activity.getString(R.string.general_na);
            final String txt = deviceStatus;

            //Set correct device status
            // unless the screen has been left (detached) within the 200 ms
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (activity != null) ((MainActivity) activity).setStatusText(txt);
            }, 200);

            //If the sync manager is not running then trigger a sync
            if (!syncManager.isRunning()) {
                // status 1 is passed as a flag to the sync request. A missing state register
                // leaves status at 0 (see above).
                syncManager.requestSync(deviceUdid, (status == 1), this);
            }
            //Otherwise attach this to the pending job
            else if (syncManager.pendingJob != null) syncManager.pendingJob.interpolator = this;
        }
    }

    //Method used to initiate the chart being populated with data
    public final void refreshChart() {
        //Return immediately if not in the correct state
        if (binding == null) return;

        long startTime, endTime;
        List xVals;
        int count = 0;
        Calendar cal;
        ValueFormatter formatter;
        boolean clickable;

        //For week/month show values relative to the first entry
        if (rangeMode == 2) {
            // Truncates the selected time to midnight before the range is offset.
            cal = Calendar.getInstance();
            cal.setTimeInMillis(selectedTime);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);

            startTime = ViewUtils.addDays(cal.getTimeInMillis(), -30);
            endTime = ViewUtils.getDayEnd(selectedTime);

            binding.dateButton.setText(getString(R.string.date_range_fmt,
                    dayMonthFormat.format(startTime + 1L), dayMonthFormat.format(endTime)));

            xVals = database.getPowerHistory(deviceUdid, startTime, endTime);
            count = xVals.size();

            binding.toggleButton.setImageResource(R.drawable.ic_range_month);
            binding.toggleButton.setContentDescription(getString(R.string.cd_range_month));

            clickable = false;
        } else if (rangeMode == 1) {
            cal = Calendar.getInstance();
            cal.setTimeInMillis(selectedTime);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);

            // Starts at midnight seven days before the selected day and ends at the selected day's
            // end, so the range covers eight calendar days. Month mode does the same with 30 days.
            startTime = ViewUtils.addDays(cal.getTimeInMillis(), -7);
            endTime = ViewUtils.getDayEnd(selectedTime);

            binding.dateButton.setText(getString(R.string.date_range_fmt,
                    dayMonthFormat.format(startTime + 1L), dayMonthFormat.format(endTime)));

            xVals = database.getPowerHistory(deviceUdid, startTime, endTime);
            count = xVals.size();

            binding.toggleButton.setImageResource(R.drawable.ic_range_week);
            binding.toggleButton.setContentDescription(getString(R.string.cd_range_week));

            clickable = false;
        } else {
            //Get the selected time and the following 24 hours worth
            startTime = selectedTime;
            // Ends one second before the next day starts. For example, 00:00:00 gives an end of
            // 23:59:59 on the same day.
            endTime = ViewUtils.addDays(startTime, 1) - 1000;

            binding.dateButton.setText(fullDateFormat.format(selectedTime));

            xVals = database.getAveragePowerByHour(deviceUdid, startTime, endTime);
            count = xVals.size();

            binding.toggleButton.setImageResource(R.drawable.ic_range_day);
            binding.toggleButton.setContentDescription(getString(R.string.cd_range_day));

            clickable = true;
        }

        //Switch clickable for the dateButton
        binding.dateButton.setClickable(clickable);

        //Update the adapter range if it has changed
        if(adapter != null) {
            // The adapter is updated only when the range or mode differs from what it holds.
            // Repeated refreshes over the same range leave it as is.
            if(adapter.startTime != startTime || adapter.endTime != endTime
                    || adapter.selectedIndex != rangeMode) {
                adapter.startTime = startTime;
                adapter.endTime = endTime;
                adapter.selectedIndex = rangeMode;
                adapter.notifyDataSetChanged();
            }
        }

        BarChart chart = binding.chart;
        // Checked after the adapter update, because the code below needs activity for its strings.
        if (activity == null) return;

        if (count == 0) { //If there are no entries
            //Display no data message
            chart.setNoDataText(activity.getString(R.string.chart_no_data));
            chart.clear();

            //Refresh the chart
            chart.invalidate();
        } else {
            List dataEntries = new ArrayList<>();
            // baseTime is a field, not a local, because the axis formatters are built with this
            // fragment and are set on the axis below, after it is updated.
            baseTime = ((TimedValue) xVals.get(0)).time;

            //Loop through the values and add them
            for (TimedValue val : (List<TimedValue>) xVals) {
                // X values are offsets from the first entry, so the list's first element sets the
                // origin. Day mode counts whole hours plus one: an entry 3h20m after baseTime
                // gives 3 + 1 = 4, and the first entry sits at 1. Week and month modes count whole
                // days, with the first entry at 0.
                long dif = val.time - baseTime;
                if(rangeMode == 0) dif = (dif / 3600000L) + 1L;
                else dif /= 3600L * 24L * 1000L;

                dataEntries.add(new BarEntry(dif, (float) val.value));
            }

            //Check to see if any data exists already
            if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
                //Update the existing data
                BarDataSet set = (BarDataSet)
                        chart.getData().getDataSetByIndex(0);
                set.setValues(dataEntries); //this replaces the entries
                set.calcMinMax();
                set.calcMinMax();

                //Refresh data
                chart.getData().notifyDataChanged();
                chart.notifyDataSetChanged();
            } else {
                //Setup the data set
                //Bar chart values
                BarDataSet series = new BarDataSet(dataEntries, activity.getString(R.string.chart_energy_label));

                series.setColor(colorBar);
                series.setDrawValues(false);
                series.setDrawIcons(false);
                series.setHighLightColor(colorText);

                //Setup the data sets ready for display
                ArrayList dataSets = new ArrayList<>();
                dataSets.add(series);

                //Setup the data
                BarData barData = new BarData(dataSets);
                barData.setBarWidth(0.85f);
                chart.setData(barData); // get the chart values
            }

            //Set the base time for the axis value formatter
            XAxis xAxis = chart.getXAxis();

            //Set the custom axis formatter to handle rendering the x-axis labels
            if(rangeMode == 0) {
                formatter = dayFormatter;
                if(formatter == null)
                    formatter = new DefaultAxisValueFormatter(xAxis.mDecimals);
            }
            else {
                formatter = weekFormatter;
                if(formatter == null)
                    formatter = new DefaultAxisValueFormatter(xAxis.mDecimals);
            }

            xAxis.setValueFormatter(formatter);

            //Refresh the chart
            chart.invalidate();
        }
    }

    /**
     * Method used to start the process of fetching data
     */
    @Override
    public final boolean reload() {
        //Reset the list of registers to read
        ModbusRequest request = new ModbusRequest();
        ArrayList regs = new ArrayList<>();
        regs.add(request);

        //Remove any old or pending requests
        pendingRequests = Helpers.clean(pendingRequests);

        //Return if app offline
        boolean offline = !Helpers.isConnected(connectionManager);
        // While offline, only the stored status is refreshed from the database, and no request is
        // sent.
        if(offline) {
            //Check if auto-sync is enabled
            String value = database.getConfigValue(getString(R.string.cfg_key_registers_read));
            if (value != null && value.equals("true")) updateStatus();
            return false;
        }

        //Return false if access to the requests is not allowed
        if(ModbusRequest.hasWriteRequest(regs) && !VersionInfo.isModelMatch(activity, database)) {
            //Show the about screen
            if (activity instanceof MainActivity) ((MainActivity) activity).showAboutScreen();
            return false;
        }

        int count = 0;
        //Loop through the registers requesting them individually
        for (int i = 0; i < regs.size(); i++) {
            ModbusRequest current = (ModbusRequest) regs.get(i);

            //Request the register
            // It is added to the list before the send, as the device's reply can arrive first.
            boolean added = pendingRequests.add(current);
            if (connectionManager != null && connectionManager.sendCommand(current.toString())) {
                // A request counts only if the manager accepted it and the list did not already
                // reject it. The progress total below uses the whole list, so it can include
                // earlier outstanding requests.
                if (added) count++;
            }
            else pendingRequests.remove(current);
        }

        //Check if there are any registers to request
        if (count > 0) {
            //Show the progress bar
            if (activity instanceof MainActivity)
                ((MainActivity) activity).startProgress(tag, pendingRequests.size());
        }

        // regs holds one request, so count is only 0 or 1. The result is true only when that
        // request was accepted by the manager and newly added to pendingRequests.
        return (count == 1);
    }

    @Override
    public final void onIntReceived(int value) {
        //Don't update if binding is null
        if (binding == null || database == null || activity == null) return;

        //Reset adapter if registers read
        if (value > 0) adapter = null;

        infoItems.clear();

        //Add register reading name and value
        infoItems.add(new LabeledValue(activity.getString(R.string.tank_temp),
                activity.getString(R.string.unit_celsius)));

        //Check the power status
        int height;
        // With status 0 the legend is hidden and the pager gets 56% of the screen height.
        // Otherwise it gets 32%. On a 2000px screen that is 1120px or 640px.
        if(status == 0) {
            binding.legendLayout.setVisibility(View.GONE);
            height = 56;
        }
        else {
            infoItems.add(new LabeledValue(activity.getString(R.string.ambient_temp),
                    activity.getString(R.string.unit_celsius)));
            infoItems.add(new LabeledValue(activity.getString(R.string.input_current),
                    "A"));
            infoItems.add(new LabeledValue(activity.getString(R.string.power_usage),
                    0, activity.getString(R.string.unit_kw)));
            binding.legendLayout.setVisibility(View.VISIBLE);
            height = 32;
        }

        //Update the PagerAdapter attached to the ViewPager2
        if(adapter == null) {
            int chartHeight = (screenHeight * height) / 100;
            adapter = new HistoryChartAdapter(activity, deviceUdid, infoItems, chartHeight);
            binding.pager.setAdapter(adapter);

            //Add item decoration to ViewPager
            int size = infoItems.size();
            while(binding.pager.getItemDecorationCount() > 0) binding.pager.removeItemDecorationAt(0);
            // The indicator is only added when there is more than one page to move between.
            if(size > 1) {
                PagerItemDecoration decoration = new PagerItemDecoration();
                decoration.activeColor = colorPrimary;
                decoration.inactiveColor = colorSecondary;
                binding.pager.addItemDecoration(decoration);
            }
        }

        //Show the details layout
        binding.detailsLayout.setVisibility(View.VISIBLE);

        //Hide the status text
        ((MainActivity) activity).hideStatusText();

        refreshChart(); //Refresh chart values

    }

    @Override
    public final void onTimeReceived(long time) {
        ViewUtils.getTimeOffset(time);

        //Only for main activity
        if(activity instanceof MainActivity) {
            String timeText = ViewUtils.formatTime(time);

            //Add a dot to the status
            StringBuilder builder = new StringBuilder();
            // Dots cycle 0, 1, 2, 3, then back to 0: after three dots dotCount becomes 4 and is
            // reset.
            for (int i = 0; i < dotCount; i++)
                builder.append('.');
            dotCount++;
            if (dotCount > 3) dotCount = 0;

            //Add the dots on to the text
            String value = activity.getString(R.string.status_sync_fmt,
                    timeText, builder.toString());
            ((MainActivity) activity).setStatusText(value);
        }
    }

    @Override
    public final void onUpdate(ModbusRequest request) {
        //Loop through the pending requests removing it when found
        for (int i = 0; i < pendingRequests.size(); i++) {
            // Only the first matching request is removed. A reply that matches nothing still
            // advances the progress below.
            if (((ModbusRequest) pendingRequests.get(i))
                    .equals(request)) {
                pendingRequests.remove(i);
                break;
            }
        }

        //Check if the bulk fetch is complete
        boolean isComplete = pendingRequests.isEmpty();

        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            mainActivity.incrementProgress();

            //Refresh the information once the fetch is complete
            if(isComplete) {
                Helpers.saveRegistersRead(activity, "true");

                //Refresh from the db
                Helpers.runOnMainThread(new UsageDelayedAction(this, 0));
            }
        }
    }

    @Override
    public final void onClick(View v) {
        //Return if not initialised properly
        if(binding == null) return;

        final AppCompatImageButton nextButton = binding.nextButton;
        final AppCompatImageButton prevButton = binding.prevButton;

        if(v == prevButton || v == nextButton) {
            boolean next = (v == nextButton);
            long time = selectedTime;
            // Week mode steps a week. Day and month modes both step one day.
            int interval = (rangeMode == 1) ? 7 : 1;

            if(next) { //Forward pressed
                long nextTime = ViewUtils.addDays(time, interval); //Check this is in the future

                //If it is in the future don't change the time
                if(nextTime < Calendar.getInstance().getTimeInMillis())
                    time = nextTime;
            }
            else { //Previous pressed
                long prevTime = ViewUtils.addDays(time, -interval); //Check if this over 30 days ago

                //If it is over 30 days ago don't change the time
                if(prevTime > ViewUtils.getDayStart(-30))
                    time = prevTime;
            }

            //Set the new time
            selectedTime = time;

            //Update the display
            refreshChart();
        }
        else if(v == binding.dateButton) {
            //Display a DatePicker allowing the user to set/edit the range time
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(selectedTime);

            //Create and show the dialog
            DatePickerDialog dialog = new DatePickerDialog(activity,
                    R.style.DefaultTimePickerStyle,
                    new DateChangeListener(this, cal, 1),
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

            //Calculate the start of day 30 days ago and the current time
            long minDate = ViewUtils.getDayStart(-30);
            long maxDate = Calendar.getInstance().getTimeInMillis();

            //Set the min and max
            dialog.getDatePicker().setMinDate(minDate);
            dialog.getDatePicker().setMaxDate(maxDate);

            //Show the dialog
            dialog.show();
        }
        else if(v == binding.toggleButton) {
            //Toggle between day and week display modes
            rangeMode = (rangeMode == 0) ? 1 : 0;

            //Refresh the chart
            refreshChart();
        }
    }
}
