package progress;

import app.devicecontrol.DeviceHistoryQuery;
import app.devicecontrol.ValueListener;

/**
 * Tells a history query's listener how many records the query stored.
 */
public final class ProgressNotifier implements Runnable {
    public final DeviceHistoryQuery query;
    public final int count;

    /** kind is the caller's task number (6: records stored). */
    public ProgressNotifier(DeviceHistoryQuery query, int count, int kind) {
        this.query = query;
        this.count = count;
    }

    @Override
    public void run() {
        ((ValueListener) query.job.interpolator).onIntReceived(count);
    }
}
