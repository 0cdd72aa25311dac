package app.ui;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.devicecontrol.LogTags;
import app.ui.ChartFragment.StatusResult;

/**
 * Receives request results for the chart fragment and provides the fill
 * line position for its data sets.
 */
public final class AxisValueProvider
  implements OnCompleteListener, IFillFormatter
{

  /**
   * Constant used to select the right axis minimum.
   */
  public static final int ACTION_TEMPERATURE_EVENT = 0x0;

  /**
   * Constant used to select the left axis minimum.
   */
  public static final int ACTION_DECIMATION_EVENT = 0x1;

  /**
   * The action to be served.
   */
  public final int action;

  /**
   * Reference to the parent fragment.
   */
  public final ChartFragment owner;

  /**
   * Constructor that saves a reference to the parent object.
   *
   * @param aOwner The parent fragment object.
   * @param aAction The action to be served.
   */
  public AxisValueProvider(
    final ChartFragment aOwner, int aAction)
  { action = aAction; owner = aOwner; }

  @Override
  public void onComplete(Task result) {
    // Only a successful result with id 2 changes axisLimit, and other ids are ignored. A failure
    // leaves all state unchanged.
    if (result.isSuccessful()) {
      StatusResult data = (StatusResult)result.getResult();
      if (data.id == 2) {
        owner.axisLimit = data.value;
      }
    } else {
      result.getException();
      int level = LogTags.level;
    }
  }

  /**
   * Returns the position the fill line is drawn to.
   *
   * @param dataSet The data set being filled.
   * @param provider The provider of the chart data.
   *
   * @return The minimum of the selected axis.
   */
  @Override
  public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider provider) {
    float result = 0;
    switch (action) {
      // The decimation action reads the left axis. Every other action, including
      // ACTION_TEMPERATURE_EVENT, reads the right axis.
      case ACTION_DECIMATION_EVENT:
        if (owner.binding != null)
          result = owner.binding.chart.getAxisLeft().getAxisMinimum();
      break;

      default: {
        ChartBinding binding = owner.binding;
        // Without a view, the fill line is drawn to 0.
        if (binding != null) {
          result = binding.chart.getAxisRight().getAxisMinimum();
        }
      }
      break;
    }

    return result;
  }
}
