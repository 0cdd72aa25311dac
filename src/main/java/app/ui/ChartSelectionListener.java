package app.ui;

import android.graphics.RectF;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Selection on the usage bar chart: notes the bar's bounds and the time, and has the fragment's
 * highlightClearTask clear the highlight once 5 s pass without another selection.
 */
public final class ChartSelectionListener implements OnChartValueSelectedListener {
    public UsageFragment fragment;
    public BarChart chart;
    public RectF bounds;

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        chart.getBarBounds((BarEntry) e, bounds);
        fragment.lastUpdate = System.currentTimeMillis();
        fragment.handler.removeCallbacks(fragment.highlightClearTask);
        fragment.handler.postDelayed(fragment.highlightClearTask, 5000L);
    }

    @Override
    public void onNothingSelected() {
    }
}
