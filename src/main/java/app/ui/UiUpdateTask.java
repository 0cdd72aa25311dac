package app.ui;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.meltavex.au.R;
import databinding.ChartLayoutBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs UI updates of the signal fragment on behalf of a connection task.
 */
public final class UiUpdateTask
  implements Runnable
{

  /**
   * Flag used to indicate a text update event.
   */
  public static final int ACTION_TEXT = 0x1;

  /**
   * Flag used to indicate a chart refresh event.
   */
  public static final int ACTION_CHART = 0x0;

  /**
   * Flag used to indicate an average refresh event.
   */
  public static final int ACTION_AVERAGE = 0x2;

  /**
   * The action to be served.
   */
  public final int action;

  /**
   * Reference to the parent task.
   */
  public final ConnectionTask owner;

  /**
   * Constructor that saves a reference to the parent object.
   *
   * @param aOwner The parent task object.
   * @param aAction The action to be served.
   */
  public UiUpdateTask(
    final ConnectionTask aOwner, int aAction)
  { action = aAction; owner = aOwner; }

  @Override
  public final void run() {
    // ACTION_CHART is 0 and ACTION_TEXT is 1. Any other value, including ACTION_AVERAGE, updates
    // only the average.
    switch (action) {

      // Update chart data
      case UiUpdateTask.ACTION_CHART: {
        // The owning task's target is the SignalFragment.
        SignalFragment fragment = owner.target;

        if (fragment.activity != null && fragment.binding != null)
        {
          ArrayList<Float> samples = fragment.samples;
          int points = samples.size();
          if (points > 0) {

            // Add the values to the data set
            List<Entry> entries = new ArrayList<Entry>();
            // x is the sample index, so the x axis counts samples from 0.
            for (int x = 0; x < points; x++)
            { entries.add(new Entry(x, samples.get(x))); }


            // Add a data set
            LineData data = fragment
              .binding.chart.getData();
            // The existing data set is reused so its styling stays. Only the values are swapped
            // and min/max recomputed before both data and chart are notified.
            if (data != null && data.getDataSetCount() > 0) {
              LineDataSet dataSet = (LineDataSet)data.getDataSetByIndex(0);
              dataSet.mValues = entries;
              dataSet.calcMinMax(); dataSet.calcMinMax();
              data.notifyDataChanged();
              fragment.binding.chart.notifyDataSetChanged();
            } else {
              // First data for this chart, so a styled data set is created once.
              LineDataSet dataSet = new LineDataSet(entries,
                  fragment.getString(R.string.signal_series_label));

              // Performance improvements
              dataSet.setColor(fragment.buttonColor);
              dataSet.mDrawCircles = false;
              dataSet.mDrawCircleHole = false;
              dataSet.mDrawFilled = true;

              // Disable values
              dataSet.mDrawValues = false;
              dataSet.mDrawIcons = false;
              // 156 of 255 gives a fill about 61% opaque.
              dataSet.mFillAlpha = 156;
              dataSet.mFillColor = fragment
                .buttonColor;

              // Value provider
              ChartCallbacks callbacks = new ChartCallbacks(fragment);
              // The fill is drawn down to the left axis minimum, or to 0 without a view.
              dataSet.mFillFormatter = callbacks;
              dataSet.mHighLightColor = fragment.needleColor;
              dataSet.mHighlightLineWidth = Utils.convertDpToPixel(1.0F);

              // Wrap in list
              List series = new ArrayList<>();
              series.add(dataSet);

              // Add the data set to our chart
              LineData lineData = new LineData(series);
              fragment.binding.chart.setData(lineData);
            }

            // Force update the axis
            XAxis xAxis =
              fragment.binding.chart.getXAxis();
            xAxis.setAxisMinimum(0.0F);
            // With 7 or fewer points, the axis is fixed to 0..8 so a few samples do not stretch
            // across the chart. Above 7, the axis follows the data.
            if (points > 7) {
              xAxis.setLabelCount(xAxis.getLabelCount(), false);
              xAxis.resetAxisMaximum();
            } else {
              xAxis.setLabelCount(xAxis.getLabelCount(), true);
              // Since the minimum was just set to 0, the range is 8.
              xAxis.setAxisMaximum(8.0F);
            }

            // Force the layout update
            fragment.binding.chart.invalidate();
            // Visibility is applied even when the chart is already shown, so it follows
            // chartVisibility.
            fragment.binding.chart.setVisibility
              (fragment.chartVisibility);
          }
        }

        // Update the average
        SignalFragment.updateAverage(owner.target);
      }
      break;

      // Update text UI
      case UiUpdateTask.ACTION_TEXT: {
        ChartLayoutBinding binding = owner.target.binding;
        // The payload must be a String for this action.
        if (binding != null)
        { binding.toggleButton.setText(
          owner.payload); }
      }
      break;

      // Update the average only
      default:
        SignalFragment.updateAverage(owner.target);
      break;
    }
  }
}
