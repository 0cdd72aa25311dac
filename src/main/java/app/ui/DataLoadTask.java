package app.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.meltavex.au.R;

import app.devicecontrol.LogTags;
import app.modbus.ModbusRequest;
import util.ViewUtils;

/**
 * Task that requests a data refresh from the hub.
 */
public final class DataLoadTask
  extends AsyncTask<Object,Integer,Integer>
{
  /**
   * Non-static parent object.
   */
  public final ChartFragment owner;

  /**
   * Flag indicating the it's current state.
   */
  public boolean forceRefresh = false;

  /**
   * Constructor initializing all final parameters in use by the
   * refresh task.
   *
   * @param aOwner Parent object that spawned this task.
   */
  public DataLoadTask(final ChartFragment aOwner) {
    owner = aOwner;
  }

  /**
   * objects[0] must be a Boolean and objects[1] an Integer count of one-second attempts. A missing
   * or wrong argument is caught and -1 is returned.
   */
  @Override
  public final Integer doInBackground(Object... objects) {

    int result = -1;

    try {

      // Unbox parameters
      forceRefresh = (Boolean)objects[0];
      int timeout = (int)objects[1];

      // Start the register write operation
      int[] values = new int[] { forceRefresh ? 1 : 0 };
      ModbusRequest sample = new ModbusRequest(
        values, 40990
      );
      boolean success = false;
      // The send is retried once per second up to timeout times. A timeout of 0 or less sends
      // nothing and returns -1.
      for (int t = 0; t < timeout; t++) {

        // Fired?
        success = owner.sendRequest(sample);

        // Wait a second
        if (!success) {
          Thread.sleep(1000);

        // Active
        } else { break; }
      }

      if (success) {

        // Wait for the response, one second per attempt
        for (int t = 0; t < timeout; t++) {

          // Notify progress
          publishProgress(t);

          // Spawn a task to request the value again
          Handler handler = new Handler(Looper.getMainLooper());
          // Each cycle asks for a fresh read on the main thread, then sleeps one second before
          // checking the register.
          handler.postDelayed(new DelayedTask(
            owner, DelayedTask.ACTION_REFRESH_UI), 0L);

          // Wait a second
          Thread.sleep(1000);

          // Response received
          result = owner.registers.getRegisterValue(40990);
          // The loop stops once the register echoes the written value. Otherwise result keeps the
          // last value read.
          if (result == values[0]) {
            break;
          }
        }
      }

    } catch (Exception e) {
      int level = LogTags.level;
    }

    // -1 means the send never succeeded, the wait loop never ran, or an exception was thrown
    // before any register was read.
    return result;
  }

  @Override
  public final void onPostExecute(Integer applied) {
    super.onPostExecute(applied);
    try {
      int level = LogTags.level;
      // progressDialog is set to null to mark that no load is running; DelayedTask relies on this
      // before starting another.
      owner.progressDialog.dismiss();
      owner.progressDialog = null;

      // Update the series after a short delay
      Handler handler = new Handler(Looper.getMainLooper());
      // The chart is refreshed 200 ms after the dialog closes.
      handler.postDelayed(new DelayedTask(
        owner, DelayedTask.ACTION_REFRESH_UI), 200L);

    } catch (Exception e) {
      int level = LogTags.level;
    }
  }

  @Override
  public final void onPreExecute() {
    super.onPreExecute();
    try {
      // Indicate UI loading state
      owner.progressDialog = new ProgressDialog(
        owner.activity);
      owner.progressDialog.setTitle(
        R.string.dialogTitleRefresh);
      owner.progressDialog.setIcon(
        R.drawable.ic_chart);
      owner.progressDialog.setMessage(
        owner.getString(R.string.dialogDefaultMessage)
      );
      owner.progressDialog.setIndeterminate(false);
      owner.progressDialog.setCancelable(false);
      ViewUtils.styleDialog(owner.progressDialog);
      owner.progressDialog.show();
    } catch (Exception e) {
      int level = LogTags.level;
    }
  }

  @Override
  public final void onProgressUpdate(Integer... values)
  {
    // Execute base class method
    super.onProgressUpdate(values);
    try {
      // Create a dynamic dialog message
      String label = forceRefresh ? owner.getString(R.string.dialogDataForce) :
        owner.getString(R.string.dialogDataRefresh);
      label = label.toLowerCase();
      StringBuilder builder = new StringBuilder(
        owner.getString(R.string.dialogMessageRefresh, label)
      );
      // One dot is added per second already waited, so progress 3 shows "...".
      for (int c = 0; c < values[0]; c++) { builder.append('.'); }

      // Set the message
      owner.progressDialog.setMessage(builder);

    } catch (Exception e) {
      int level = LogTags.level;
    }
  }
}
