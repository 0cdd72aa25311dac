package app.ui;

import com.meltavex.au.MainActivity;
import com.github.mikephil.charting.charts.LineChart;

import app.modbus.ModbusRequest;

/**
 * Delayed actions run on behalf of the chart fragment.
 */
public final class DelayedTask implements Runnable
{
  /**
   * Constant used to represent the highlight clearing delayed action.
   */
  public static final int ACTION_IDLE_TIMEOUT = 0x0;

  /**
   * Constant used to represent the timeout warning delayed action.
   */
  public static final int ACTION_TIMEOUT_WARNING = 0x1;

  /**
   * Constant used to represent the refresh request delayed action.
   */
  public static final int ACTION_REFRESH_UI = 0x2;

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
  public DelayedTask(
    final ChartFragment aOwner, int aAction)
  { action = aAction; owner = aOwner; }

  /**
   * ACTION_REFRESH_UI and any other unknown action fall to the default branch, which sends a fresh
   * request.
   */
  @Override
  public final void run() {

    // Common objects
    long current = 0;

    switch (action) {

      // Remove highlight
      case ACTION_IDLE_TIMEOUT:
        current = System.currentTimeMillis();
        // The highlight is cleared only after 5000 ms without interaction. Otherwise the task
        // reposts itself, so it keeps checking until the user has been idle that long.
        if ((current - owner.lastInteraction) >= 5000L) {
          ChartBinding binding = owner.binding;
          if (binding != null) {
            LineChart chart = binding.chart;
            // The highlight is cleared so none is redrawn after invalidate.
            chart.highlightValues(null);
            chart.invalidate();
          }

        // Wait also
        } else {
          owner.handler.postDelayed(
            this, 5000L
          );
        }
      break;

      // Alert the user to a potential issue
      case ACTION_TIMEOUT_WARNING:
        if (owner.activity instanceof MainActivity) {
          ((MainActivity)owner.activity).showOfflineStatus();
        }

        // Start the load process if not in progress
        if (owner.progressDialog == null) {
          // progressDialog is non-null only while DataLoadTask runs. A second load is therefore
          // not started during a refresh.
          owner.startLoad();
        }
      break;

      default:
        // The request is sent with default contents.
        ModbusRequest sample = new ModbusRequest();
        owner.sendRequest(sample);
      break;
    }
  }
}
