/*
 * Runs one paged DynamoDB query for a device's history between two times and passes each page to
 * CloudLogger.insertRecords. The HistorySyncManager held as the job's listener stays marked
 * running for the whole run, so a second query started meanwhile returns at once. Its pending
 * flag, set when another variable is requested, ends paging after the current page. The page size
 * and the pause between pages depend on the job's animating flag and on the range length. Each
 * pause waits on the main looper.
 */
package app.devicecontrol;

import android.os.Handler;
import android.os.Looper;

import app.ui.ScreenDispatchRunnable;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import progress.ProgressNotifier;
import sync.CloudLogger;
import util.ViewUtils;

public final class DeviceHistoryQuery implements Runnable {
    /**
     * Supplies the HistorySyncManager (listener), the DynamoDB client (items), the string matched
     * against uniqueDeviceId (endAction), the animating flag and the optional interpolator that
     * enables main-thread posts.
     */
    public final CloudLogger job;
    public final long    endTime;
    public final long    startTime;

    /**
     * The end time comes before the start time in the argument list: endTime comes first and startTime is
     * second.
     */
    public DeviceHistoryQuery(CloudLogger cloudLogger, long endTime, long startTime) {
        this.job = cloudLogger;
        this.endTime = endTime;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        if (!((HistorySyncManager) this.job.listener).isRunning()) {
            // Running is set before pending is cleared, so a pending flag left over from an
            // earlier run cannot end this run after its first page.
            HistorySyncManager.setRunning((HistorySyncManager) this.job.listener, true);
            HistorySyncManager syncManager = (HistorySyncManager) this.job.listener;
            synchronized (syncManager.lock) {
                syncManager.pending = false;
            }
            boolean manual = this.job.animating;
            int longRangeLimit = 120;
            // Under the two-day span, an animating job reads 120 items per page with 300 ms
            // pauses; any other job reads 300 items with 150 ms pauses.
            int limit = manual ? 120 : 300;
            long longRangeDelay = 300L;
            long delay = manual ? 300L : 150L;
            // ranges of two days or more use other page sizes and delays
            if (this.endTime - this.startTime >= 172800000L) {
                // For example, a 30-day range gives 60 items and 450 ms when animating, and 120
                // items and 300 ms otherwise; exactly 172800000 ms already counts as long.
                limit = manual ? 60 : longRangeLimit;
                delay = manual ? 450L : longRangeDelay;
            }
            int insertedCount = 0;
            // Normal completion breaks out of finished and skips the failure log; an exception
            // during set-up or during paging reaches that log first.
            finished:
            {
                failed:
                {
                    HashMap attributeValues;
                    Map startKey;
                    try {
                        attributeValues = new HashMap();
                        AttributeValue attributeValue = new AttributeValue();
                        attributeValue.setS((String) this.job.endAction);
                        attributeValues.put(":v_uniqueDeviceId", attributeValue);
                        String from = ViewUtils.formatTime(this.startTime);
                        AttributeValue fromValue = new AttributeValue();
                        fromValue.setS(from);
                        attributeValues.put(":v_from", fromValue);
                        String to = ViewUtils.formatTime(this.endTime);
                        AttributeValue toValue = new AttributeValue();
                        toValue.setS(to);
                        attributeValues.put(":v_to", toValue);
                        String tag = ((HistorySyncManager) this.job.listener).tag;
                        Locale.getDefault();
                        Object asc = this.job.endAction;
                        int level = LogTags.level;
                        startKey = null;
                        insertedCount = 0;
                    } catch (Exception ignored) {
                        break failed;
                    }
                    try {
                        HistorySyncManager manager;
                        while (true) {
                            QueryRequest queryRequest = new QueryRequest();
                            queryRequest.setTableName("rcv2_prod");
                            // BETWEEN includes both ends; #ddb_datetime resolves to the datetime
                            // attribute through attributeAliases.
                            queryRequest.setKeyConditionExpression("uniqueDeviceId = :v_uniqueDeviceId and #ddb_datetime between :v_from and :v_to");
                            queryRequest.setExpressionAttributeNames(HistorySyncManager.attributeAliases);
                            queryRequest.setExpressionAttributeValues(attributeValues);
                            // The filter is applied after a page is read, so a page can hold fewer
                            // items than the limit, even none, and still return a key for the next
                            // page.
                            queryRequest.setFilterExpression("attribute_not_exists(faults) AND attribute_not_exists(pvInput) AND attribute_not_exists(heatPumpStatus) AND attribute_not_exists(apiAccessRead) AND attribute_not_exists(apiAccessWrite)");
                            queryRequest.setLimit(limit);
                            queryRequest.setExclusiveStartKey(startKey);
                            QueryResult queryResult = ((AmazonDynamoDBClient) this.job.items).query(queryRequest);
                            insertedCount += CloudLogger.insertRecords(this.job, queryResult.getItems());
                            startKey = queryResult.getLastEvaluatedKey();
                            // A null or empty last key means the range is used up.
                            if (startKey == null || startKey.isEmpty()) {
                                manager = (HistorySyncManager) this.job.listener;
                                break;
                            }
                            if (this.job.interpolator != null) {
                                new Handler(Looper.getMainLooper()).post(new ScreenDispatchRunnable(19, this));
                            }
                            CloudLogger job = this.job;
                            // wait on the main looper before asking for the next page
                            CountDownLatch latch = new CountDownLatch(1);
                            // The latch goes to ScreenDispatchRunnable kind 20, posted after the
                            // page delay; this worker thread stays blocked until the latch is
                            // counted down.
                            new Handler(Looper.getMainLooper()).postDelayed(new ScreenDispatchRunnable(20, latch), delay);
                            try {
                                latch.await();
                            } catch (Exception ignored) {
                                String tag = ((HistorySyncManager) job.listener).tag;
                                int level = LogTags.level;
                            }
                            // Checked after each page, so a request for another variable stops the
                            // run with the current page already stored.
                            if (((HistorySyncManager) this.job.listener).isPending()) {
                                manager = (HistorySyncManager) this.job.listener;
                                break;
                            }
                        }
                        String tag = manager.tag;
                        int level = LogTags.level;
                        break finished;
                    } catch (Exception ignored) {
                    }
                }
                String tag = ((HistorySyncManager) this.job.listener).tag;
                int level = LogTags.level;
            }
            // Also posted on the failure path, carrying the number of records inserted before the
            // stop.
            if (this.job.interpolator != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new ProgressNotifier(this, insertedCount, 6), 1000L);
            }
            // Cleared after success and after a caught failure alike, so the next query can run.
            HistorySyncManager.setRunning((HistorySyncManager) this.job.listener, false);
        } else {
            // A query that is already running makes this run return without touching the store.
            String tag = ((HistorySyncManager) this.job.listener).tag;
            int level = LogTags.level;
        }
    }
}
