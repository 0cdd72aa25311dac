/*
 * Configures one chart row once, in the constructor. The bound LineChart is set up for touch, drag
 * and pinch zoom; its right axis, description and legend are hidden; and both axes get the text
 * color and typeface passed in. A selection listener and a marker popup are attached. This holder
 * is handed to both the ScreenDispatchRunnable and the selection listener, so they share its
 * fields.
 */
package app.chart.history;

import app.ui.ChartBinding;
import app.ui.ScreenDispatchRunnable;

import app.ui.dialog.MarkerPopupView;


import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.meltavex.au.R;
import helpers.ChartSelectionListener;

public final class LineChartViewHolder extends RecyclerView.ViewHolder {
    /**
     * Bound to the main looper. It is created before highlightClearTask, which receives this
     * holder.
     */
    public final Handler mainHandler;
    public final ChartBinding binding;
    public long lastRefreshTime;
    public final ScreenDispatchRunnable highlightClearTask;

    public LineChartViewHolder(
            ChartBinding binding,
            Context context,
            int chartMinHeight,
            Typeface typeFace,
            int noDataTextColor) {

        super(binding.root);
        mainHandler = new Handler(Looper.getMainLooper());
        // Starts at 0 for each new holder.
        lastRefreshTime = 0L;
        highlightClearTask = new ScreenDispatchRunnable(23, this);
        this.binding = binding;

        LineChart chart = binding.chart;

        chart.getAxisRight().setEnabled(false);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.setDrawGridBackground(false);
        chart.setDragEnabled(true);
        chart.setPinchZoom(true);
        chart.setScaleEnabled(true);
        chart.setTouchEnabled(true);
        chart.setMinimumHeight(chartMinHeight);
        // Until the chart has data it shows the offline status text, drawn in the axis color and
        // typeface.
        chart.setNoDataText(context.getString(R.string.status_offline));
        chart.setNoDataTextColor(noDataTextColor);
        chart.setNoDataTextTypeface(typeFace);
        // The listener gets both this holder and the binding, so it can reach the row's fields as
        // well as its views.
        ChartSelectionListener listener = new ChartSelectionListener();
        listener.owner = this;
        listener.binding = binding;
        chart.setOnChartValueSelectedListener(listener);

        MarkerPopupView marker = new MarkerPopupView(context);
        // Labels the marked value with the time-label formatter.
        marker.setMarkerViewFormatter(MarkerPopupView.TIME_LABEL_FORMATTER);
        marker.setChartView(chart);
        chart.setMarker(marker);

        XAxis xAxis = chart.getXAxis();
        // Keeps the first and last x labels inside the chart bounds instead of clipping them at
        // the edges.
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawLabels(true);
        // Granularity 1 keeps x labels at least one unit apart, so zooming in does not repeat a
        // label for fractional x values.
        xAxis.setGranularity(1.0f);
        xAxis.setGranularityEnabled(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(noDataTextColor);
        xAxis.setTypeface(typeFace);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setDrawLabels(true);
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setTextColor(noDataTextColor);
        yAxis.setTypeface(typeFace);

    }
}
