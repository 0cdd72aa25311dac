/*
 * Holds the signal screen's views: a scroll view root, a toggle button, the GaugeView of this
 * library, a LineChart from the MPAndroidChart library, two row layouts and four text views, all
 * passed to the constructor.
 */
package databinding;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import com.github.mikephil.charting.charts.LineChart;
import com.meltavex.gaugeviewlib.GaugeView;

/**
 * Views of the signal screen (layout chart_layout) that SignalFragment and its tasks use.
 */
public final class ChartLayoutBinding {
    public final NestedScrollView root;
    public final AppCompatButton toggleButton;
    /**
     * Its setters call invalidate themselves; direct changes to its public ranges or maxValue need
     * a separate invalidate.
     */
    public final GaugeView gauge;
    public final LineChart chart;
    public final LinearLayoutCompat signalRow;
    public final LinearLayoutCompat infoRow;
    public final AppCompatTextView hintIcon;
    public final AppCompatTextView averageText;
    public final AppCompatTextView signalIcon;
    public final AppCompatTextView signalText;

    /**
     * Stored as given without checks; the four text view parameters share a type, so the compiler
     * does not catch them passed out of order.
     */
    public ChartLayoutBinding(NestedScrollView root, AppCompatButton toggleButton, GaugeView gauge, LineChart chart,
                              LinearLayoutCompat signalRow, LinearLayoutCompat infoRow, AppCompatTextView hintIcon,
                              AppCompatTextView averageText, AppCompatTextView signalIcon,
                              AppCompatTextView signalText) {
        this.root = root;
        this.toggleButton = toggleButton;
        this.gauge = gauge;
        this.chart = chart;
        this.signalRow = signalRow;
        this.infoRow = infoRow;
        this.hintIcon = hintIcon;
        this.averageText = averageText;
        this.signalIcon = signalIcon;
        this.signalText = signalText;
    }
}
