/*
 * Keeps one shared MQTT session with the AWS IoT broker and turns inbound register replies and
 * shadow documents into database rows and UI updates. getInstance creates the shared object on
 * first use. initializeConfiguration reads the Cognito pool and region, makes a random client id,
 * restores the certificate id and starts the mobile client. Client status callbacks move
 * connectionState through setConnectionState under stateLock, and each change is forwarded to the
 * attached activity. publish sends outgoing commands only while connected and to a non-empty
 * topic, and processCommandReply and processShadowUpdate handle the inbound side.
 */
package app.devicecontrol;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.services.iot.AWSIotClient;
import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

import app.modbus.ByteCodec;
import app.modbus.ModbusRequest;
import app.modbus.VersionInfo;
import tasks.HandlerTaskRunner;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceConnectionManager implements AWSIotMqttClientStatusCallback {
    /**
     * Wait before ConnectedNotifier runs when a Connected status arrives while a reconnect is
     * pending.
     */
    private static final int RECONNECT_DELAY_MS = 2000;
    private static final long RESPONSE_TIMEOUT_MS = 5000;
    private static final String IOT_ROOT = "meltavex";
    public final Context context;
    public final ReclaimDbHelper database;
    public AWSIotClient iotClient = null;
    public AWSIotMqttManager iotManager = null;
    public ActivityHost stateListener = null;
    public ClientListener readingListener = null;
    public AWSConfiguration awsConfiguration = null;
    public String region = "";
    public String poolId = "";
    public String clientId = "";
    /**
     * Starts as the text "null", not a null reference, until initializeConfiguration stores the
     * saved preference or "default".
     */
    public String certificateId = "null";
    public String keystorePath = "";
    public String keystoreName = "";
    public String keystorePassword = "";
    public KeyStore keyStore = null;
    /**
     * isConnected counts only Connected and Online, so this starting value reads as not connected.
     */
    public ConnectionState connectionState = ConnectionState.HasInternet;
    public String topicPrefix = "";
    /**
     * Raw list of topic strings. publishAllPending sends an empty message to each, and
     * unsubscribeAll drops each one's "/+" wildcard before clearing the list.
     */
    public final ArrayList pendingTopics = new ArrayList();
    public long lastCommandTime = 0;
    public long lastStatusTime = 0;
    /**
     * While set, the next Connected status is reported as HasInternet and the real notice is
     * deferred to ConnectedNotifier.
     */
    public boolean reconnectPending = false;
    public final Object stateLock = new Object();
    /**
     * Set once by getInstance, so the Context passed on the first call is the one kept afterwards.
     */
    public static DeviceConnectionManager instance;
    /**
     * Passed to subscribeToTopic in subscribeToStatus, so it receives the status topic messages.
     */
    public final IotSetupCallback messageCallback = new IotSetupCallback(this, 1);
    public final IotSetupCallback resubscribeCallback = new IotSetupCallback(this, 2);

    public DeviceConnectionManager(Context context) {
        this.context = context;
        this.database = ReclaimDbHelper.getInstance(context);
    }

    /**
     * Process a register reply received on a topic.
     */
    public static void processCommandReply(DeviceConnectionManager manager, String topic, String payload) {
        // Parse failures return through the null check, and any later exception is swallowed, so a
        // bad payload changes nothing visible.
        try {
            ModbusRequest request = ModbusRequest.parse(payload);
            if (request == null) return;

            // Store the values in the database
            boolean anySuccess = false;
            // One value is saved as a single register row. For example, register 40 with values
            // [7] gives saveRegister(now, 40, 7). Longer arrays go to recordReadings.
            if (request.values.length == 1) {
                for (int i = 0; i < request.values.length; i++) {
                    try {
                        long timestamp = System.currentTimeMillis();
                        int offset = request.register + i;
                        int value = request.values[i];
                        if (manager.database.saveRegister(timestamp, offset, value))
                            anySuccess = true;
                    } catch (Exception ignoredException) {
                    }
                }
            } else {
                // An empty values array also lands here, and recordReadings returns false for it,
                // so no update follows.
                anySuccess = manager.recordReadings(request.register, request.values, topic);
            }

            // Listeners and state react only after at least one row was stored, so replies that
            // store nothing stay silent.
            if (anySuccess) {

                // Update UI if attached
                if (manager.readingListener != null) {
                    manager.readingListener.onUpdate(request);
                    manager.readingListener.toString();
                }

                // Update device status
                manager.lastStatusTime = System.currentTimeMillis();
                // The state is forced to Online. Unlike setConnectionState, the listener is told
                // even when the state was already Online.
                synchronized (manager.stateLock) {
                    if (manager.connectionState != ConnectionState.Online) {
                        manager.connectionState = ConnectionState.Online;
                    }

                    // Notify listener
                    if (manager.stateListener != null) ((MainActivity) manager.stateListener).updateConnectionUi(manager.connectionState);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads state.reported from a shadow document and keeps its version and URL only when the
     * version matches VersionInfo's pattern and the URL is a web address.
     */
    public static void processShadowUpdate(DeviceConnectionManager manager, String payload) {
        Context context = manager.context;
        try {
            JSONObject root = new JSONObject(payload);
            JSONObject state = root.optJSONObject("state");
            // A document without a state object or a reported section is ignored without touching
            // the database.
            if (state == null) {
                int i = LogTags.level;
                return;
            }
            JSONObject reported = state.optJSONObject("reported");
            if (reported == null) return;

            String versionStr = reported.optString("version_current");
            String urlStr = reported.optString("url_current");
            if (!VersionInfo.matchesVersionPattern(versionStr) || !android.support.v4.media.session.Helpers.isWebUrl(urlStr))
                return;

            String changelog = "";
            // The changelog is the details text of the first entry whose version equals the
            // current version. It stays empty if there is no such entry or no array.
            JSONArray changelogArray = reported.optJSONArray("changelog");
            if (changelogArray != null) {
                for (int i = 0; i < changelogArray.length(); i++) {
                    JSONObject entry = changelogArray.getJSONObject(i);
                    if (entry != null && entry.optString("version").equals(versionStr)) {
                        changelog = entry.optString("details");
                        break;
                    }
                }
            }

            ReclaimDbHelper database = manager.database;
            if (database == null) return;
            // Because of the && short-circuit, the URL is saved only after the version save
            // succeeds. Both must succeed before the pending topics are dropped.
            if (database.saveConfig(context.getString(R.string.cfg_key_update_version), versionStr)
                    && database.saveConfig(context.getString(R.string.cfg_key_update_url), urlStr)) {
                manager.unsubscribeAll();
                int tag = LogTags.level;
            }
            // The changelog key is built from a format string with the version, and it is saved
            // whether or not the saves above succeeded.
            database.saveConfig(context.getString(R.string.cfg_key_changelog_fmt, versionStr), changelog);

        } catch (Exception e) {
            int i = LogTags.level;
        }
    }

    public static DeviceConnectionManager getInstance(Context context) {
        // No locking here: the null check and assignment are not atomic.
        if (instance == null) {
            instance = new DeviceConnectionManager(context);
        }
        return instance;
    }

    /**
     * Disconnect from MQTT.
     */
    public void disconnect() {
        // Nothing happens when no manager exists, and connectionState is left as it is.
        if (iotManager != null) {
            try {
                if (isConnected()) {
                    iotManager.disconnect();
                }
                // Clearing the prefix makes getStatusTopic and sendCommand yield empty topics, so
                // later publishes return false until a new prefix is set.
                topicPrefix = "";
            } catch (Exception e) {
            }
        }
    }

    /**
     * Check if connected to MQTT.
     */
    public boolean isConnected() {
        ConnectionState state;
        // The state is read under stateLock and compared outside it.
        synchronized (stateLock) {
            state = connectionState;
        }
        return state == ConnectionState.Connected || state == ConnectionState.Online;
    }

    /**
     * Get status topic for current system.
     */
    public String getStatusTopic() {
        if (topicPrefix == null || topicPrefix.isEmpty()) {
            return "";
        }

        // For example, prefix "abc" gives "abc/status/psw".
        return topicPrefix + "/status/psw";
    }

    /**
     * Load the AWS configuration and initialize the mobile client.
     */
    public void initializeConfiguration() {
        Context context = this.context;

        // Initialize AWS configuration
        try {
            // Any failure reading the configuration returns early. clientId and certificateId
            // then keep their old values and the mobile client is not initialized.
            awsConfiguration = new AWSConfiguration(context);

            // Extract the region and pool from the default configuration
            JSONObject credentialsProviderJson = awsConfiguration.optJsonObject("CredentialsProvider");
            // getJSONObject and getString throw when a key is missing. A null from optJsonObject
            // throws here too, and both end in the early return.
            JSONObject cognitoIdentityJson = credentialsProviderJson.getJSONObject("CognitoIdentity");
            JSONObject defaultJson = cognitoIdentityJson.getJSONObject("Default");
            poolId = defaultJson.getString("PoolId");
            region = defaultJson.getString("Region");

        } catch (Exception e) {
            return;
        }

        // Generate a unique client ID
        clientId = UUID.randomUUID().toString();

        // Restore the certificate id
        String key = context.getString(R.string.pref_iot_certificate_id);
        // "default" is kept when the preference is absent or reading it fails.
        String storedCertificateId = "default";
        try {
            SharedPreferences preferences = context.getSharedPreferences("reclaimv2", Context.MODE_PRIVATE);
            if (preferences != null) {
                storedCertificateId = preferences.getString(key, "default");
            }
        } catch (Exception e) {
        }
        certificateId = storedCertificateId;

        // The IotSetupCallback in mode 0 receives the outcome of the mobile client initialization.
        AWSMobileClient.getInstance().initialize(context, awsConfiguration, new IotSetupCallback(this, 0));
    }

    // Maps MQTT client status changes to the connection state
    @Override
    public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
        status.toString();
        // None is the "leave unchanged" marker, checked before setConnectionState at the end.
        ConnectionState newState = ConnectionState.None;

        switch (status) {
            case Connected:
                synchronized (stateLock) {
                    // A pending reconnect holds the visible state at HasInternet. The main-thread
                    // handler then runs ConnectedNotifier after RECONNECT_DELAY_MS.
                    if (reconnectPending) {
                        newState = ConnectionState.HasInternet;
                        new Handler(Looper.getMainLooper()).postDelayed(new ConnectedNotifier(this), RECONNECT_DELAY_MS);
                    } else {
                        newState = ConnectionState.Connected;
                    }
                }
                break;

            case Connecting:
                newState = ConnectionState.Connecting;
                break;

            // ConnectionLost and Reconnecting leave newState as None, so the state is not changed
            // here. Each instead runs an InternetCheckTask on a new single-thread executor, with
            // results posted to the main looper.
            case ConnectionLost:
                InternetCheckTask connectionLostTask = new InternetCheckTask(context, new ConnectivityListener(this), 5, false);
                Handler handler = new Handler(Looper.getMainLooper());
                // Each status event builds its own single-thread executor.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new HandlerTaskRunner(connectionLostTask, handler));
                // shutdown lets the already queued check finish and then lets the thread end, so
                // executors do not pile up.
                executor.shutdown();
                break;

            case Reconnecting:
                // Same check as ConnectionLost, but the results go to InternetStateListener
                // instead of ConnectivityListener.
                InternetCheckTask reconnectingTask = new InternetCheckTask(context, new InternetStateListener(this), 5, false);
                Handler reconnectHandler = new Handler(Looper.getMainLooper());
                ExecutorService reconnectExecutor = Executors.newSingleThreadExecutor();
                reconnectExecutor.execute(new HandlerTaskRunner(reconnectingTask, reconnectHandler));
                reconnectExecutor.shutdown();
                break;

            default:
                break;
        }

        if (newState != ConnectionState.None) {
            setConnectionState(newState);
        }
    }

    public boolean sendCommand(String command) {
        // For example, prefix "abc" gives "abc/cmd/psw". An empty or null prefix gives "", which
        // publish rejects.
        String topic = (topicPrefix != null && !topicPrefix.isEmpty()) ? topicPrefix + "/cmd/psw" : "";
        return publish(topic, command);
    }

    /**
     * Publish a message to MQTT.
     */
    public boolean publish(String topic, String message) {
        // No broker manager or a non-connected state returns false before any topic check.
        if (iotManager == null || !isConnected()) {
            return false;
        }

        try {
            if (topic == null || topic.isEmpty() || message == null) {
                return false;
            }

            // QOS0 is MQTT's at-most-once level, so true means the message was handed to the
            // client, not that it arrived.
            iotManager.publishString(message, topic, AWSIotMqttQos.QOS0);
            // lastCommandTime is stamped only after the publish call returns. IotTask 0 is then
            // passed to runOnMainThreadDelayed with RESPONSE_TIMEOUT_MS (5000 ms).
            lastCommandTime = System.currentTimeMillis();

            android.support.v4.media.session.Helpers.runOnMainThreadDelayed(new IotTask(this, 0), RESPONSE_TIMEOUT_MS);

            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Publish an empty message to all pending topics.
     */
    public boolean publishAllPending() {
        // Returns true if at least one publish succeeded. An empty list returns false.
        boolean anySuccess = false;
        for (Object pendingTopic : pendingTopics) {
            String topic = (String) pendingTopic;
            if (publish(topic, "")) {
                anySuccess = true;
            }
        }
        return anySuccess;
    }

    /**
     * Set reconnect pending flag.
     */
    public void setReconnectPending(boolean pending) {
        // Written under stateLock because onStatusChanged reads it under the same lock.
        synchronized (stateLock) {
            this.reconnectPending = pending;
        }
    }

    /**
     * Subscribe to device status topic.
     */
    public boolean subscribeToStatus() {
        // The topic is computed before the connection check. An empty prefix passes an empty topic
        // to subscribeToTopic.
        String topic = getStatusTopic();
        if (iotManager == null || !isConnected()) {
            return false;
        }

        try {
            iotManager.subscribeToTopic(topic, AWSIotMqttQos.QOS0, messageCallback);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Unsubscribe from topic.
     */
    public boolean unsubscribe(String topic) {
        // Null or empty topics and a missing or non-connected manager all return false without a
        // broker call.
        if (iotManager == null || !isConnected() || topic == null || topic.isEmpty()) {
            return false;
        }

        try {
            iotManager.unsubscribeTopic(topic);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Unsubscribe from all pending topics.
     */
    public void unsubscribeAll() {
        if (!pendingTopics.isEmpty()) {
            Iterator iterator = pendingTopics.iterator();
            while (iterator.hasNext()) {
                String topic = (String) iterator.next();
                // Each stored topic is widened with the single-level wildcard, so all its direct
                // subtopics are dropped.
                unsubscribe(topic + "/+");
            }
            // The list is cleared even when some unsubscribe calls returned false.
            pendingTopics.clear();
        }
    }

    /**
     * Set connection state and notify listener.
     */
    public void setConnectionState(ConnectionState state) {
        synchronized (stateLock) {
            // Setting the same state again is a no-op, so the listener hears only real changes.
            if (connectionState != state) {
                connectionState = state;
                state.toString();

                if (stateListener != null) {
                    ((MainActivity) stateListener).updateConnectionUi(connectionState);
                }
            }
        }
    }

    public boolean recordReadings(int register, int[] values, String topic) {
        // Null or empty input returns false, so nothing is written.
        if (values == null || values.length <= 0) return false;
        // Register 1 carries address/value pairs; otherwise the values are consecutive registers
        int count = values.length;
        // For example, register 1 with values [17, 3, 18, 2] gives count 2, addresses [17, 18] and
        // values [3, 2].
        if (register == 1) count = count / 2;
        int[] addresses = new int[count];
        int[] sanitized = new int[count];
        int idx = 0;
        for (int j = 0; j < values.length; j++) {
            if (register == 1) {
                // The extra j++ makes each pass consume an address and its value.
                addresses[idx] = values[j++];
                sanitized[idx] = values[j];
            } else {
                // For example, register 100 with values [5, 6] gives addresses [100, 101].
                addresses[idx] = register + j;
                sanitized[idx] = values[j];
            }
            idx++;
        }

        // idx is the number of filled slots. The method's return value depends only on this insert
        // being nonzero.
        long result = database.insertRegisterValues(System.currentTimeMillis(), addresses, sanitized, idx);

        if (register == 1) {
            String topicMac = null;
            // The system key is the text after IOT_ROOT up to the first slash. It is only taken
            // when the topic starts with IOT_ROOT and the slash lies past it.
            if (topic != null && topic.startsWith(IOT_ROOT)) {
                int slash = topic.indexOf('/');
                // A slash right after the root, or before it, leaves topicMac null, so isMac
                // rejects it below.
                if (slash > IOT_ROOT.length()) topicMac = topic.substring(IOT_ROOT.length(), slash);
            }
            if (android.support.v4.media.session.Helpers.isMac(topicMac)) {
                SQLiteOpenHelper helper = database;
                // Exactly one systems row must carry this key. Zero rows or duplicate rows skip
                // the update.
                Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM systems WHERE sysmac = ?", new String[]{topicMac});
                int match = 0;
                if (cursor.moveToFirst()) match = cursor.getInt(0);
                cursor.close();
                if (match == 1) {
                    int controllerVersion = 0;
                    int versionMajor = 0;
                    int versionMinor = 0;
                    // Registers missing from the batch keep these defaults: 0 for the version
                    // parts and -1 for the models. They are still written.
                    int sysmodel = -1;
                    int systankmodel = -1;
                    int nameIdx = 0;
                    int[] nameBuf = new int[8];
                    // Registers 17, 18 and 19 give the version parts, 51 gives the model and 41010
                    // the tank model. Up to 8 words from 65488 to 65495 fill the name buffer in
                    // the order they arrive.
                    for (int i = 0; i < idx; i++) {
                        int reg = addresses[i];
                        if (reg == 17) {
                            controllerVersion = sanitized[i];
                        } else if (reg == 18) {
                            versionMajor = sanitized[i];
                        } else if (reg == 19) {
                            versionMinor = sanitized[i];
                        } else if (reg == 51) {
                            sysmodel = sanitized[i];
                        } else if (reg == 41010) {
                            systankmodel = sanitized[i];
                        } else if (reg >= 65488 && reg <= 65495 && nameIdx < 8) {
                            nameBuf[nameIdx] = sanitized[i];
                            nameIdx++;
                        }
                    }
                    String sysname = ByteCodec.decodeString(nameBuf);
                    // The format is the controller version, a semicolon, the major/minor pair and
                    // a trailing semicolon.
                    String sysver = VersionInfo.formatVersion(controllerVersion) + ";" + VersionInfo.formatVersionPair(versionMajor, versionMinor) + ";";
                    SQLiteDatabase db = helper.getWritableDatabase();
                    ContentValues systemValues = new ContentValues();
                    systemValues.put("sysname", sysname);
                    systemValues.put("sysmodel", sysmodel);
                    systemValues.put("sysver", sysver);
                    systemValues.put("systankmodel", systankmodel);
                    // All four columns are overwritten on the row whose sysmac equals the topic
                    // key.
                    db.update("systems", systemValues, "sysmac = ?", new String[]{topicMac});
                }
            }
        }
        return result != 0;
    }
}
