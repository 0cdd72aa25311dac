package app.ui;

import android.graphics.RectF;

import com.meltavex.au.R;
import com.github.mikephil.charting.charts.LineChart;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.jobs.AnimatedMoveViewJob;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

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
   * Animates the view so the selected entry is centred. The start point is the current top-left
   * corner of the content area.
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
      AxisDependency axis = ((LineDataSet) owner.binding.chart.getData()
        .getDataSetByIndex(high.getDataSetIndex())).getAxisDependency();
      LineChart chart = binding.chart;
      ViewPortHandler viewPortHandler = chart.mViewPortHandler;
      RectF content = viewPortHandler.mContentRect;
      float left = content.left;
      float top = content.top;

      // Values at the top left corner of the content area
      MPPointD bottomLeft = MPPointD.getInstance(0.0, 0.0);
      // Converts the content area's top-left corner to chart values. The variable keeps the name
      // bottomLeft but holds those top-left values.
      chart.getTransformer(axis).getValuesByTouchPoint(left, top, bottomLeft);
      // Visible value height on the entry's axis. For example, an axis range of 100 at scaleY 2
      // shows 50.
      float rangeY = ((axis == AxisDependency.LEFT) ?
        chart.mAxisLeft : chart.mAxisRight).mAxisRange / viewPortHandler.mScaleY;
      // Left edge set half the visible x range before the entry. For example, a range of 100 at
      // scaleX 2 puts the entry 25 from the edge.
      float xAxisStart = originX - chart.getXAxis().mAxisRange /
        viewPortHandler.mScaleX / 2.0F;

      Transformer trans = chart.getTransformer(axis);
      float maxX = (float)bottomLeft.x;
      float maxY = (float)bottomLeft.y;

      // Create a new job
      AnimatedMoveViewJob job = AnimatedMoveViewJob.pool.get();
      job.mViewPortHandler = viewPortHandler;
      job.xValue = xAxisStart;
      job.yValue = rangeY / 2.0F + originY;
      job.mTrans = trans;
      job.view = chart;
      job.xOrigin = maxX;
      job.yOrigin = maxY;

      // Do the job
      job.animator.setDuration(500L);
      ViewPortHandler handler = chart.mViewPortHandler;
      // The job runs at once only when the chart has been measured. Otherwise it waits in mJobs
      // until layout.
      if (handler.mChartHeight > 0.0F && handler.mChartWidth > 0.0F) {
        chart.post(job);
      } else {
        chart.mJobs.add(job);
      }
      // Safe to recycle here because x and y were already copied into floats.
      MPPointD.recycleInstance(bottomLeft);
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
