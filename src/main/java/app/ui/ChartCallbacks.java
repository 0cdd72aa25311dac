package app.ui;

import com.meltavex.au.R;
import com.github.mikephil.charting.charts.LineChart;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import app.ui.dialog.LabelFormatter;
import databinding.ChartLayoutBinding;

/**
 * Chart callbacks of the signal fragment: moves the view to a selected
 * value, formats labels and provides the fill line position.
 */
public final class ChartCallbacks implements LabelFormatter,
  OnChartValueSelectedListener, IFillFormatter
{
  /**
   * Reference to the parent fragment.
   */
  public final SignalFragment owner;

  /**
   * Constructor that saves a reference to the parent object.
   *
   * @param aOwner The parent fragment object.
   */
  public ChartCallbacks(final SignalFragment aOwner) {
    owner = aOwner;
  }

  /**
   * Animates the view over 500 ms so the selected entry is centred.
   */
  @Override
  public void onValueSelected(Entry e, Highlight high)
  {
    // Save a reference to eliminate race conditions
    ChartLayoutBinding binding = owner.binding;
    if (binding != null) {

      // Load all parameters needed to perform chart operation
      float originX = e.getX();
      float originY = e.getY();
      AxisDependency axis = owner.binding.chart.getData()
        .getDataSetByIndex(high.getDataSetIndex()).getAxisDependency();
      LineChart chart = binding.chart;

      // Do the job
      chart.centerViewToAnimated(originX, originY, axis, 500L);
    }

  }

  @Override
  public void onNothingSelected()
  {
  }

  /**
   * Formats the given value as a marker label.
   *
   * @param value The x value of the label.
   * @param offset The value shown in the label.
   * @param format Unused.
   */
  @Override
  public String formatLabel(float value, float offset, Object format) {
    // Only offset appears in the label, followed by the unit string.
    Float f = offset;
    return owner.getString(R.string.axisNeedleMarker,
      f, owner.getString(R.string.picoamperes));
  }

  /**
   * Returns the position the fill line is drawn to.
   *
   * @param dataSet The data set being filled.
   * @param provider The provider of the chart data.
   *
   * @return The left axis minimum, or zero without a view.
   */
  @Override
  public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider provider)
  {
    ChartLayoutBinding binding = owner.binding;
    // Without a view, the fill line is drawn to 0.
    return (binding == null) ? 0 :
      binding.chart.getAxisLeft()
        .getAxisMinimum();
  }
}
