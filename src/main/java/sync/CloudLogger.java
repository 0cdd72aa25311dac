/*
 * Holds either a group of ViewPropertyAnimatorCompat objects that start and cancel together, or a
 * DynamoDB client plus sync settings for a HistorySyncManager. The no-argument constructor picks
 * the first use and the five-argument constructor picks the second. In the animation use, start()
 * pushes the shared duration, interpolator and, when an end action is set, the ViewVisibilityTask
 * listener onto every animator. That task counts end callbacks and clears animating once all
 * animators have reported, while cancel() stops them early. In the sync use, insertRecords()
 * flattens fetched attribute maps to strings, notes the datetime of the first and last record, and
 * writes rows into the logdata table inside one transaction.
 */
package sync;

import androidx.core.view.ViewPropertyAnimatorCompat;

import util.ViewUtils;

import app.devicecontrol.BindType;
import app.devicecontrol.HistorySyncManager;
import app.devicecontrol.LogTags;
import app.devicecontrol.ReclaimDbHelper;
import app.devicecontrol.ValueListener;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.view.animation.Interpolator;

import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs a set of view animations together or, when created for a
 * {@link HistorySyncManager}, holds a Dynamo DB client and stores fetched
 * log records in the local database.
 */
public final class CloudLogger {
    /**
     * These fields serve two uses. For animation, items is a list of ViewPropertyAnimatorCompat and listener
     * a ViewVisibilityTask. For sync, listener is the HistorySyncManager, items the Dynamo DB
     * client, interpolator the ValueListener, endAction the unique id and animating the
     * timestampsStored flag. Each cast must match the constructor that built the object.
     */
    public long duration;
    public final Object listener;
    public Object items;
    public Object interpolator;
    public Object endAction;
    public boolean animating;

    /**
     * In the animation use, a duration of -1 means start() leaves each animator's own duration
     * alone, because only values of 0 or more are applied. The ViewVisibilityTask gets this object
     * as its target so its mode-0 callbacks can read items and endAction back from here.
     */
    public CloudLogger() {
        this.duration = -1L;
        this.listener = new ViewVisibilityTask(this);
        this.items = new ArrayList<>();
    }

    /**
     * Requires a CloudLogger built with a HistorySyncManager, or the cast below fails. Returns the
     * number of rows executed, and 0 for a null or empty list.
     * A batch rolled back on an error counts 0.
     */
    public static int insertRecords(
            final CloudLogger cloudLogger,
            final List<Map<String, AttributeValue>> records) {
        // The cast runs before the null check, so a CloudLogger from the no-argument constructor
        // fails here even when records is null.
        final HistorySyncManager historySyncManager = (HistorySyncManager) cloudLogger.listener;
        if (records != null) {
            int numRecords = records.size();
            if (numRecords > 0) {
                // Determine the date range for log records to be synchronized.
                ArrayList<Map<String, String>> recordStrings = new ArrayList<Map<String, String>>();
                // Zero means no timestamp was found. startTimestamp is read only from the record
                // at index 0 and endTimestamp only from the last index, so middle records never
                // affect the range. With three records, indexes 0 and 2 set it; with one record,
                // index 0 is also numRecords - 1, so both come from the same datetime.
                long endTimestamp = 0;
                long startTimestamp = 0;
                int recordIndex = 0;
                for (Map<String, AttributeValue> record : records) {
                    Map<String, String> recordString = new HashMap<String, String>();
                    for (Map.Entry<String, AttributeValue> entry : record.entrySet()) {
                        String key = entry.getKey();
                        AttributeValue attributeValue = entry.getValue();
                        String valueString = null;
                        if (attributeValue != null) {
                            // The string value is preferred over the number. An entry with neither
                            // is skipped, so that record lacks the key.
                            valueString = (attributeValue.getS() != null) ? attributeValue.getS() : attributeValue.getN();
                        }
                        if (valueString == null) {
                            String tag = historySyncManager.tag;
                            int logLevel = LogTags.level;
                            continue;
                        }
                        recordString.put(key, valueString);
                        if (key.equals("datetime")) {
                            if (recordIndex == 0) {
                                startTimestamp = ViewUtils.parseTimestamp(valueString);
                            }
                            if (recordIndex == (numRecords - 1)) {
                                endTimestamp = ViewUtils.parseTimestamp(valueString);
                            }
                        }
                    }
                    if (!recordStrings.add(recordString)) {
                        String tag = historySyncManager.tag;
                        String.format(Locale.getDefault(), "Error adding record %s", recordString);
                        int logLevel = LogTags.level;
                    }
                    // The index advances for every record, even one whose entries were all
                    // skipped, so the last record still matches numRecords - 1.
                    recordIndex++;
                }
                int insertCount = 0;
                // duration takes the last record's datetime only when it parsed to a nonzero
                // value; otherwise the value from the constructor or an earlier call remains.
                if (endTimestamp != 0) {
                    cloudLogger.duration = endTimestamp;
                }
                // Save the log records into the logdata table in db
                SQLiteOpenHelper dbHelper = HistorySyncManager.instance.timestampStore;
                if (!recordStrings.isEmpty()) {
                    SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
                    // One compiled statement with 17 placeholders, bound by position 1 to 17
                    // below; INSERT OR REPLACE makes SQLite replace a row that conflicts on a
                    // uniqueness constraint instead of aborting.
                    SQLiteStatement statement = writableDatabase.compileStatement("INSERT OR REPLACE INTO logdata (logudid, logtm, logtanktemp, logcasetemp, logoutlettemp, loginlettemp, logdischargetemp, logsuctiontemp, logevaporatortemp, logambienttemp, logcompressorspeed, logwaterpumpspeed, logfanmotorspeed, logcompressortime, logcompressorstarts, loginputcurrent, logpowerusage) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    // All rows of this call commit together. endTransaction in the finally block
                    // rolls everything back unless setTransactionSuccessful was reached. For
                    // example, if five of eight rows have executed and the sixth throws, none of
                    // the five remain and the method returns 0.
                    writableDatabase.beginTransaction();
                    try {
                        for (Map<String, String> recordValues : recordStrings) {
                            // The same statement is reused for every record, so the previous
                            // record's bindings are dropped before the new ones are set.
                            statement.clearBindings();
                            // A record executes only when every bindValue call returns true. The
                            // && chain stops at the first false, so the later columns stay unbound
                            // and the record is skipped without being counted. The last argument
                            // is false for positions 1 to 4 and true for 5 to 17; what it changes
                            // is decided inside ReclaimDbHelper.
                            if (ReclaimDbHelper.bindValue(statement, 1, recordValues, "uniqueDeviceId", BindType.BindType_String, false)
                                    && ReclaimDbHelper.bindValue(statement, 2, recordValues, "datetime", BindType.BindType_Timestamp, false)) {
                                BindType doubleType = BindType.BindType_Double;
                                if (ReclaimDbHelper.bindValue(statement, 3, recordValues, "tankTemp", doubleType, false)
                                        && ReclaimDbHelper.bindValue(statement, 4, recordValues, "caseTemp", doubleType, false)
                                        && ReclaimDbHelper.bindValue(statement, 5, recordValues, "outletTemp", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 6, recordValues, "inletTemp", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 7, recordValues, "dischargeTemp", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 8, recordValues, "suctionTemp", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 9, recordValues, "evaporatorTemp", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 10, recordValues, "ambientTemp", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 11, recordValues, "compressorSpeed", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 12, recordValues, "waterPumpSpeed", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 13, recordValues, "fanMotorSpeed", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 14, recordValues, "compressorTime", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 15, recordValues, "compressorStarts", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 16, recordValues, "inputCurrent", doubleType, true)
                                        && ReclaimDbHelper.bindValue(statement, 17, recordValues, "powerUsage", doubleType, true)) {
                                    statement.execute();
                                    // Counts only executed rows, so skipped records lower the
                                    // result but do not stop the commit.
                                    insertCount++;
                                }
                            }
                        }
                        writableDatabase.setTransactionSuccessful();
                    } catch (Exception e) {
                        int logLevel = LogTags.level;
                        insertCount = 0;
                    } finally {
                        // Both steps run on success and on failure, so the database never stays
                        // inside an open transaction; the transaction is ended before the
                        // statement is closed.
                        writableDatabase.endTransaction();
                        statement.close();
                    }
                }
                String tag = historySyncManager.tag;
                ViewUtils.formatTime(startTimestamp);
                ViewUtils.formatTime(endTimestamp);
                int logLevel = LogTags.level;
                return insertCount;
            }
        }
        String tag = historySyncManager.tag;
        int logLevel = LogTags.level;
        return 0;
    }

    /**
     * Does nothing unless start() has set animating. After cancelling every animator it clears the
     * flag, so start() can run the group again.
     */
    public void cancel() {
        if (!this.animating) {
            return;
        }
        ArrayList<ViewPropertyAnimatorCompat> arrayList = (ArrayList) this.items;
        int arraySize = arrayList.size();
        for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
            ViewPropertyAnimatorCompat target = arrayList.get(arrayIndex);
            target.cancel();
        }
        this.animating = false;
    }

    /**
     * Returns at once while animating is true, so a second call before the group ends or is
     * cancelled does not restart the animators. Settings are read from the fields at this point,
     * so they must be assigned before calling.
     */
    public void start() {
        if (this.animating) {
            return;
        }
        ArrayList<ViewPropertyAnimatorCompat> arrayList = (ArrayList) this.items;
        int arraySize = arrayList.size();
        for (int arrayIndex = 0; arrayIndex < arraySize; arrayIndex++) {
            ViewPropertyAnimatorCompat target = arrayList.get(arrayIndex);
            // Skips the -1 set by the animation constructor; 0 is applied as a real duration.
            if (this.duration >= 0) {
                target.setDuration(this.duration);
            }
            // In the animation use this field must hold an Interpolator or null; the sync use
            // stores a ValueListener in the same field.
            Interpolator interpolator = (Interpolator) this.interpolator;
            if (interpolator != null) {
                target.setInterpolator(interpolator);
            }
            // The listener is attached only when endAction is set. Without it, no
            // ViewVisibilityTask callback clears animating, so only cancel() resets the flag.
            if (this.endAction != null) {
                ViewVisibilityTask viewVisibilityTask =
                        (ViewVisibilityTask) this.listener;
                target.setListener(viewVisibilityTask);
            }
            target.start();
        }
        this.animating = true;
    }

    /**
     * Sync constructor. The fields receive default values before the try block, so they are
     * assigned even if building the client throws. On failure items stays null.
     */
    public CloudLogger(
            final HistorySyncManager historySyncManager,
            final Context context,
            final ValueListener listener,
            final boolean timestampsStored,
            final String uniqueId) {
        super();
        this.listener = historySyncManager;

        this.items = null;      // Dynamo DB client from AWS Android SDK.
        this.interpolator = null;
        this.endAction = "";
        this.animating = false;
        this.duration = 0;

        try {
            // If the manager reports that it is already running, no client is built and the fields
            // keep the defaults above.
            if (historySyncManager.isRunning()) {
                int logLevel = LogTags.level;
            } else {
                // Initialize the AWS Amazon Web Services credentials
                // Create a service object using the credentials.
                CognitoCachingCredentialsProvider credentialsProvider =
                        new CognitoCachingCredentialsProvider(
                                context,
                                HistorySyncManager.instance.identityPoolId,
                                Regions.fromName(HistorySyncManager.instance.region));
                // Credentials come from a Cognito caching provider for the configured identity
                // pool and region, and setEndpoint then points the client at the configured
                // endpoint. An unknown region name makes Regions.fromName throw, and the catch
                // below absorbs it.
                this.items = new AmazonDynamoDBClient(credentialsProvider);
                ((AmazonWebServiceClient) this.items).setEndpoint(
                        HistorySyncManager.instance.dynamoDbEndpoint);

                // These values are stored only after the client has been built, so a failure
                // earlier leaves them at their defaults. insertRecords() later overwrites duration
                // with the last record's datetime.
                this.interpolator = listener;
                this.animating = timestampsStored;
                this.endAction = uniqueId;
                this.duration = 0;
            }
        } catch (Exception e) {
            String tag = historySyncManager.tag;
            int logLevel = LogTags.level;
        }
    }
}
