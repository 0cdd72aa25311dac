package app.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.devicecontrol.ReclaimDbHelper;
import app.modbus.ModbusRequest;

/**
 * The state that the chart screen's helpers (DataLoadTask, DelayedTask, AxisValueProvider,
 * TimeAxisFormatter) share with that screen. The screen itself is not part of the app: a
 * fragment that shows it extends this class, sends the requests and starts the loads.
 */
public abstract class ChartFragment extends Fragment {

    /** A task result: AxisValueProvider takes value as the axis limit when id is 2. */
    public static final class StatusResult {
        public int id;
        public float value;
    }

    public AppCompatActivity activity;

    public ChartBinding binding;

    public final Handler handler = new Handler(Looper.getMainLooper());

    /** When the chart was last touched; DelayedTask clears the highlight 5 s after it. */
    public long lastInteraction;

    /** Shown while a DataLoadTask runs, null otherwise. */
    public ProgressDialog progressDialog;

    public ReclaimDbHelper registers;

    /** Time of the chart's x value 0; x counts minutes from it. */
    public long startTime;

    public float axisLimit;

    /** Starts a DataLoadTask. */
    public abstract void startLoad();

    /** Sends the request to the device; false when it was not sent. */
    public abstract boolean sendRequest(ModbusRequest request);
}
