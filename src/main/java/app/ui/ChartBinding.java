package app.ui;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Views of one history chart page (layout item_history_chart): its root, chart and title.
 */
public final class ChartBinding {
    public final LinearLayoutCompat root;
    public final LineChart chart;
    public final AppCompatTextView title;

    public ChartBinding(LinearLayoutCompat root, LineChart chart, AppCompatTextView title) {
        this.root = root;
        this.chart = chart;
        this.title = title;
    }
}
