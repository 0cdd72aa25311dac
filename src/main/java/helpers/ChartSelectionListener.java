package helpers;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.chart.history.LineChartViewHolder;
import app.ui.ChartBinding;

/**
 * Selection on a history chart page: notes the time and has the page's highlightClearTask clear the
 * highlight once 5 s pass without another selection.
 */
public final class ChartSelectionListener implements OnChartValueSelectedListener {
    public LineChartViewHolder owner;
    public ChartBinding binding;

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        owner.lastRefreshTime = System.currentTimeMillis();
        owner.mainHandler.removeCallbacks(owner.highlightClearTask);
        owner.mainHandler.postDelayed(owner.highlightClearTask, 5000L);
    }

    @Override
    public void onNothingSelected() {
    }
}
