/*
 * Keeps one shared HistorySyncManager that decides whether a history sync is due and, if so,
 * starts a DeviceHistoryQuery on a new single-thread executor. running, pending and pendingJob are
 * read and written under lock, which the query thread shares. The query sets running for its
 * duration, and flagIfDifferent sets pending to end it early.
 */
package app.devicecontrol;

import android.content.Context;

import com.meltavex.au.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.CloudLogger;
import util.ViewUtils;

public final class HistorySyncManager {
    /**
     * Maps the #ddb_datetime placeholder in the query's key condition to the datetime attribute.
     */
    public static final HashMap attributeAliases = new HashMap();
    public static HistorySyncManager instance;
    public final String tag = HistorySyncManager.class.getCanonicalName();
    public boolean running = false;
    public boolean pending = false;
    public CloudLogger pendingJob = null;
    public final Context context;
    public final ReclaimDbHelper timestampStore;
    public final String region;
    public final String identityPoolId;
    public final String dynamoDbEndpoint;
    public final Object lock;

    static {
        attributeAliases.put("#ddb_datetime", "datetime");
        instance = null;
    }

    public HistorySyncManager(Context context) {
        this.context = context;
        this.timestampStore = ReclaimDbHelper.getInstance(context);
        this.region = DeviceConnectionManager.getInstance(context).region;
        this.identityPoolId = DeviceConnectionManager.getInstance(context).poolId;
        this.dynamoDbEndpoint = context.getString(R.string.ddb_endpoint_fmt, region);
        this.lock = new Object();
    }

    public static void setRunning(HistorySyncManager syncManager, boolean running) {
        synchronized (syncManager.lock) {
            syncManager.running = running;
        }
    }

    /**
     * Creates the instance on the first call with that call's context; later calls ignore their
     * context.
     */
    public static HistorySyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new HistorySyncManager(context);
        }
        return instance;
    }

    public final boolean flagIfDifferent(String variableName) {
        synchronized (lock) {
            // Returns true only while a query runs for a different variable, and the pending flag
            // then stops that query after its current page; in any other case pending is left
            // alone and the result is false.
            if (running && pendingJob != null && !((String) pendingJob.endAction).equals(variableName)) {
                pending = true;
                return true;
            }
        }
        return false;
    }

    public final boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    public final boolean isPending() {
        synchronized (lock) {
            return pending;
        }
    }

    public final void requestSync(String variableName, boolean isManual, ValueListener listener) {
        if (variableName != null && !variableName.isEmpty()) {
            try {
                long lastLogTime = this.timestampStore.getLastLogTime(variableName);
                // A stored time of 0 means no logs yet; otherwise the range starts 1 s after the
                // last stored log.
                long startTime = lastLogTime == 0L ? ViewUtils.daysAgoMillis(-30) : lastLogTime + 1000L;
                Calendar calendar = Calendar.getInstance();
                // The end is 23:59:59.999 on the day after today.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                long timeInMillis = calendar.getTimeInMillis();
                // A range shorter than 360 s starts nothing: a stored time of 23:55:00 on that
                // last day gives a start of 23:55:01 and only 298 s.
                if (timeInMillis > startTime && (timeInMillis - startTime) / 1000L >= 360L) {
                    synchronized (lock) {
                        // Stored as pendingJob under lock so flagIfDifferent can compare its
                        // variable with later requests.
                        CloudLogger job = pendingJob = new CloudLogger(this, this.context, listener, isManual, variableName);
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        executor.execute(new DeviceHistoryQuery(job, timeInMillis, startTime));
                        // shutdown lets the submitted query finish and then ends the executor's
                        // thread.
                        executor.shutdown();
                    }
                    return;
                }
                int level = LogTags.level;
                // The listener is told 0 only when no query is running.
                if (!isRunning() && listener != null) {
                    listener.onIntReceived(0);
                }
                return;
            } catch (Exception ignored) {
                // A failed read or set-up starts no query, so the listener is told 0 now.
                if (!isRunning() && listener != null) {
                    listener.onIntReceived(0);
                }
            }
        }
        int level = LogTags.level;
    }
}
