package app.ui;

import androidx.appcompat.widget.Toolbar;

import app.devicecontrol.DeviceHistoryQuery;
import app.devicecontrol.EvvidexTask;
import app.devicecontrol.LogTags;
import app.devicecontrol.ValueListener;

import app.chart.history.LineChartViewHolder;
import app.evvidex.result.EvvidexResult;

import com.meltavex.au.EvvidexActivity;
import com.meltavex.au.MainActivity;
import com.github.mikephil.charting.charts.LineChart;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import sync.CloudLogger;

/**
 * One Runnable serving many posted tasks: kind picks the branch and the type target is cast to. A
 * target of the wrong type for its kind throws ClassCastException.
 */
public final class DispatchRunnable2 implements Runnable {

    public final Object target;
    public final int kind;

    public DispatchRunnable2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        Object receiver = this.target;
        switch (kind) {
            case 19:
            {
                CloudLogger logger = ((DeviceHistoryQuery) receiver).job;
                ((ValueListener) logger.interpolator).onTimeReceived(logger.duration);
                return;
            }
            case 10:
            {
                androidx.fragment.app.FragmentManager manager = (androidx.fragment.app.FragmentManager) receiver;
                manager.executePendingTransactions();
                return;
            }
            case 20:
            {
                ((CountDownLatch) receiver).countDown();
                return;
            }
            case 22:
            {
                DialogClickListener dialogInterfaceOnClickListener = (DialogClickListener) receiver;
                // The progress dialog is dismissed only if it is showing; the activity finishes
                // either way.
                if (((EvvidexTask) dialogInterfaceOnClickListener.owner).progressDialog != null && ((EvvidexTask) dialogInterfaceOnClickListener.owner).progressDialog.isShowing()) {
                    ((EvvidexTask) dialogInterfaceOnClickListener.owner).progressDialog.dismiss();
                }
                ((EvvidexActivity) dialogInterfaceOnClickListener.arg).finish();
                return;
            }
            case 2:
            {
                ExifEditFragment pingTask2 = (ExifEditFragment) receiver;
                // The progress bar is hidden only for a MainActivity host; the values are reloaded
                // regardless.
                if (pingTask2.host instanceof MainActivity) {
                    ((MainActivity) pingTask2.host).hideProgressBar();
                }
                pingTask2.loadExifValues();
                return;
            }
            case 18:
            {
                ((Toolbar) receiver).showOverflowMenu();
                return;
            }
            case 0:
            {
                SamplesFragment pingTask = (SamplesFragment) receiver;
                if (pingTask.activity instanceof MainActivity) {
                    ((MainActivity) pingTask.activity).hideProgressBar();
                }
                pingTask.refreshStatus();
                return;
            }
            case 1:
            {
                ((PingTask) receiver).host.onTaskDone();
                return;
            }
            case 8:
            {
                androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) receiver;
                dialogFragment.onDismiss(dialogFragment.getDialog());
                return;
            }
            case 21:
            {
                int activityLevel = LogTags.level;
                Locale.getDefault();
                EvvidexResult connectionRunnable = (EvvidexResult) receiver;
                String mac = connectionRunnable.bssid;
                String hostAddress = connectionRunnable.ipAddress.getHostAddress();

                new StringBuilder("Controller connected, MAC:").append(mac).append(", IP:").append(hostAddress);
                int logLevel = LogTags.level;
                return;
            }
            default:
            {
                long currentTimeMillis2 = System.currentTimeMillis();
                LineChartViewHolder sensorItem = (LineChartViewHolder) receiver;
                // The highlight is cleared only once 5000 ms have passed since lastRefreshTime;
                // otherwise the check runs again 5000 ms later. Example: highlighted at 1000,
                // checked at 4000, so the highlight is cleared at about 9000.
                if (currentTimeMillis2 - sensorItem.lastRefreshTime >= 5000) {
                    ChartBinding chartHolder = sensorItem.binding;
                    if (chartHolder != null) {
                        LineChart lineChart = (LineChart) chartHolder.chart;
                        lineChart.highlightValues(null);
                        lineChart.setLastHighlighted(null);
                        lineChart.invalidate();
                        return;
                    }
                    return;
                }
                sensorItem.mainHandler.postDelayed(this, 5000);
                return;
            }
        }
    }
}
