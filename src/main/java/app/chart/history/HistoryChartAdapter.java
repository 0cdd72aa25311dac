/*
 * Binds each LabeledValue in a list to a line-chart row showing that reading's logged history for
 * one device serial number. onCreateViewHolder inflates the row layout, finds its chart and title
 * views and wraps them in a ChartBinding for a LineChartViewHolder. onBindViewHolder matches the
 * entry's label against string resources to pick a log column, asks ReclaimDbHelper for the
 * samples between startTime and endTime, and then either fills the chart or clears it. The time
 * window, colors, typeface and log store are set once in the constructor and shared by every row.
 */
package app.chart.history;

import app.modbus.LabeledValue;
import app.modbus.TimedValue;
import app.devicecontrol.ReclaimDbHelper;
import app.ui.ChartBinding;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.meltavex.au.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class HistoryChartAdapter extends RecyclerView.Adapter
{
    public final Context context;
    public final String serialNumber;
    /**
     * Raw list whose elements are cast to LabeledValue at bind time; a null list gives an item
     * count of zero, so nothing is bound.
     */
    public final List entries;
    public final int viewMode;

    public final int lineColor;
    public final int circleColor;
    public final Typeface typeface;
    public final ReclaimDbHelper logStore;

    /**
     * Epoch-millisecond window used by every bind query; the constructor sets it to end at
     * construction time and start 86,400,000 ms (24 × 60 × 60 × 1000) earlier.
     */
    public long startTime;
    public long endTime;

    public int selectedIndex;

    public HistoryChartAdapter(Context context, String serialNumber, List entries, int viewMode)
    {
        this.context = context;
        this.serialNumber = serialNumber;
        this.entries = entries;
        this.viewMode = viewMode;

        // Show the last 24 hours
        startTime = (endTime = Calendar.getInstance().getTimeInMillis()) - 86400000L;
        selectedIndex = 0;

        // The store is fetched once here and reused for every row's query.
        logStore = ReclaimDbHelper.getInstance(context);
        lineColor = ContextCompat.getColor(context, R.color.colorAccent);
        // Used as the highlight line color here and also passed to each view holder.
        circleColor = ContextCompat.getColor(context, R.color.chart_text);
        typeface = ResourcesCompat.getFont(context, R.font.app_font);
    }

    @Override
    public final int getItemCount()
    {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder is the only place holders are created.
        LineChartViewHolder chartHolder = (LineChartViewHolder)holder;

        if (position >= 0 && position < getItemCount())
        {
            ChartBinding binding = chartHolder.binding;

            // Without a binding or a serial number, the row is left as it is: it is neither filled
            // nor cleared.
            if (binding != null && serialNumber != null)
            {
                LabeledValue value = (LabeledValue)entries.get(position);

                String labelStr = value.label;
                String unitStr = value.unit;

                // The title is built from a format resource, with the label and the unit as its
                // arguments.
                String title = context.getString(R.string.chart_title_fmt, labelStr, unitStr);
                binding.title.setText(title);

                long startTime = this.startTime;
                long endTime = this.endTime;

                ReclaimDbHelper logStore = this.logStore;
                // Labels are compared with strings resolved through the store's context, so a null
                // store context means no column is chosen and the row shows no data.
                Context storeContext = logStore.context;

                // Map the label to its log column
                String valueKey;

                if (storeContext != null)
                {
                    // Comparison is exact and case-sensitive; a label that matches none of these
                    // strings leaves valueKey null.
                    if (labelStr.equals(storeContext.getString(R.string.tank_temp)))
                    {
                        valueKey = "logtanktemp";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.ambient_temp)))
                    {
                        valueKey = "logambienttemp";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.input_current)))
                    {
                        valueKey = "loginputcurrent";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.power_usage)))
                    {
                        valueKey = "logpowerusage";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.case_temp)))
                    {
                        valueKey = "logcasetemp";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.outlet_temp)))
                    {
                        valueKey = "logoutlettemp";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.inlet_temp)))
                    {
                        valueKey = "loginlettemp";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.discharge_temp)))
                    {
                        valueKey = "logdischargetemp";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.suction_temp)))
                    {
                        valueKey = "logsuctiontemp";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.evaporator_temp)))
                    {
                        valueKey = "logevaporatortemp";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.compressor_speed)))
                    {
                        valueKey = "logcompressorspeed";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.water_pump_speed)))
                    {
                        valueKey = "logwaterpumpspeed";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.fan_motor_speed)))
                    {
                        valueKey = "logfanmotorspeed";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.compressor_run_time)))
                    {
                        valueKey = "logcompressortime";
                    }
                    else if (labelStr.equals(storeContext.getString(R.string.number_of_compressor_starts)))
                    {
                        valueKey = "logcompressorstarts";
                    }
                    else
                    {
                        // An unknown label skips the query, so size stays 0 and the chart is
                        // cleared below.
                        valueKey = null;
                    }
                }
                else
                {
                    valueKey = null;
                }

                List<TimedValue> values = null;

                if (valueKey != null)
                {
                    // The entry's factor is handed to the store together with the serial number,
                    // the column and the window.
                    values = logStore.getLogSeries(serialNumber, valueKey, startTime, endTime, value.factor);
                }

                int size = values != null ? values.size() : 0;

                LineChart chart = binding.chart;

                // Zero or one sample counts as no data: clear() removes whatever data an earlier
                // bind put on this recycled chart, and the no-data text is shown instead.
                if (size <= 1)
                {
                    String noDataText = context.getString(R.string.chart_no_data);
                    chart.setNoDataText(noDataText);

                    // Clear the chart
                    chart.clear();
                    chart.invalidate();
                }
                else
                {
                    ArrayList<Entry> chartEntries = new ArrayList<>();

                    // X values are whole minutes since the first sample. A sample 90 s later gives
                    // 90,000 / 60,000 = 1, so samples less than a minute apart share an x value.
                    // Every entry shares the same markerData array, which holds firstTime and the unit.
                    TimedValue firstValue = values.get(0);
                    long firstTime = firstValue.time;
                    Object[] markerData = new Object[]{firstTime, unitStr};

                    for (TimedValue timedValue : values)
                    {
                        // A sample earlier than the first gives a negative offset; Java division
                        // truncates toward zero, so -90,000 ms becomes -1 rather than -2.
                        long offset = timedValue.time - firstTime;
                        long offsetMinutes = offset / 60000L;
                        // The stored value is narrowed to float for the chart library.
                        float yValue = (float)timedValue.value;

                        Entry entry = new Entry(offsetMinutes, yValue, markerData);
                        chartEntries.add(entry);
                    }

                    // The label doubles as the data set's legend name.
                    LineDataSet dataSet = new LineDataSet(chartEntries, labelStr);

                    dataSet.setColor(lineColor);
                    // Only the line and a filled area are drawn; there are no point circles, no
                    // value labels and no icons.
                    dataSet.setDrawCircles(false);
                    dataSet.setDrawCircleHole(false);
                    dataSet.setDrawFilled(true);
                    dataSet.setDrawValues(false);
                    dataSet.setDrawIcons(false);
                    // The fill alpha of 156 out of 255 makes the fill roughly 61% opaque, in the
                    // same color as the line.
                    dataSet.setFillAlpha(156);
                    dataSet.setFillColor(lineColor);
                    // The fill reaches down to the left axis minimum.
                    dataSet.setFillFormatter((set, provider) -> chart.getAxisLeft().getAxisMinimum());
                    // The highlight line uses circleColor and is 1 px wide.
                    dataSet.setHighLightColor(circleColor);
                    dataSet.setHighlightLineWidth(1.0f);

                    ArrayList dataSets = new ArrayList<>();
                    dataSets.add(dataSet);

                    LineData lineData = new LineData(dataSets);
                    chart.setData(lineData);

                    // The formatter gets firstTime, the same base that the x offsets above are
                    // measured from.
                    DateAxisFormatter formatter = new DateAxisFormatter(this, firstTime);
                    chart.getXAxis().setValueFormatter(formatter);

                    float dataMin = lineData.getYMin();
                    // Non-negative data pins the axis at 0; negative data leaves a 2-unit margin.
                    // For example, a minimum of 12.5 gives 0, and a minimum of -3.0 gives -5.0.
                    // The fill formatter reads this value, so the fill follows it.
                    float resolvedMin = dataMin >= 0.0f ? 0.0f : dataMin - 2.0f;

                    chart.getAxisLeft().setAxisMinimum(resolvedMin);

                    // invalidate() forces a redraw with the new data and axis settings.
                    chart.invalidate();
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflating with attachToRoot false lets the RecyclerView attach the row view itself.
        View view = inflater.inflate(R.layout.item_history_chart, parent, false);

        int viewId = R.id.chart;
        // viewId always holds the ID of the lookup being tried, so when a lookup fails the
        // exception below names that view.
        LineChart chart = (LineChart)ViewBindings.findChildViewById(view, viewId);

        if (chart != null)
        {
            viewId = R.id.title;
            AppCompatTextView title = (AppCompatTextView)ViewBindings.findChildViewById(view, viewId);

            if (title != null)
            {
                // The root of the layout must be a LinearLayoutCompat, or this cast throws.
                LinearLayoutCompat layout = (LinearLayoutCompat)view;
                ChartBinding binding = new ChartBinding(layout, chart, title);
                int viewMode = this.viewMode;
                Typeface typeface = this.typeface;
                Context context = this.context;
                int circleColor = this.circleColor;

                return new LineChartViewHolder(binding, context, viewMode, typeface, circleColor);
            }
        }

        // For example, if the chart is found but the title is not, viewId is R.id.title and the
        // message names the title view.
        String name = view.getResources().getResourceName(viewId);
        String message = "Missing required view with ID: ".concat(name);

        throw new NullPointerException(message);
    }
}
