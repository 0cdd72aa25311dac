/*
 * Sets up the AWS IoT connection once the mobile client reports its state, and routes incoming
 * MQTT messages. onResult builds an MQTT manager and an IoT control-plane client and stores both
 * on the shared DeviceConnectionManager. It then looks for a stored certificate in the app's
 * keystore. If one loads, the MainActivity listener is asked to toggle the connection; otherwise
 * an IotTask in mode 1 is started on a new thread to create and register a certificate.
 * onMessageArrived passes status-topic replies or accepted shadow updates to static
 * DeviceConnectionManager handlers, depending on mode.
 */
package app.devicecontrol;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.http.UrlHttpClient;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.transform.CertificateConflictExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.CertificateStateExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.CertificateValidationExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ConflictingResourceUpdateExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.DeleteConflictExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.IndexNotReadyExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InternalExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InternalFailureExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InvalidAggregationExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InvalidQueryExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InvalidRequestExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InvalidResponseExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InvalidStateTransitionExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.LimitExceededExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.MalformedPolicyExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.NotConfiguredExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.RegistrationCodeValidationExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ResourceAlreadyExistsExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ResourceNotFoundExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ResourceRegistrationFailureExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ServiceUnavailableExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.SqlParseExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.TaskAlreadyExistsExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ThrottlingExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.TransferAlreadyCompletedExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.TransferConflictExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.UnauthorizedExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.VersionConflictExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.VersionsLimitExceededExceptionUnmarshaller;
import com.amazonaws.transform.JsonErrorUnmarshaller;
import com.meltavex.au.MainActivity;

import java.io.File;
import java.util.ArrayList;

import util.LibraryAccess;

/**
 * One instance serves both as the AWSMobileClient initialization callback and as an MQTT message
 * callback; mode only affects message routing, not onResult.
 */
public final class IotSetupCallback implements Callback, AWSIotMqttNewMessageCallback
{
    // fields
    public final int mode;
    public final DeviceConnectionManager connection;

    // mode selects how incoming messages are handled: 1 -> status topic, otherwise -> shadow updates
    public IotSetupCallback(DeviceConnectionManager connection, int mode)
    {
        this.mode = mode;
        this.connection = connection;
    }

    // callback (initialization failed)
    @Override
    public void onError(Exception e)
    {
        // A failed initialization leaves the connection untouched: no MQTT manager, IoT client or
        // keystore is set, and no certificate task starts.
        int level = LogTags.level;
    }
    
    // callback (initialization result)
    @Override
    public void onResult(Object result_)
    {
        var result = (UserStateDetails) result_;
        var connection = this.connection;
        // Resolves the region once for the IoT client; the raw region string is also built into
        // the MQTT endpoint host name.
        var region = RegionUtils.getRegion(connection.region);
        
        // MQTT client
        var endpoint = "your-endpoint-id-ats.iot." + connection.region + ".amazonaws.com";
        var mqttManager = new AWSIotMqttManager(connection.clientId, endpoint);
        connection.iotManager = mqttManager;
        var context = connection.context;
        // Keep-alive is given in seconds, so the broker expects traffic or a ping at least every
        // 60 seconds.
        mqttManager.setKeepAlive(60);
        mqttManager.setMetricsIsEnabled(false);
        
        // IoT control plane client
        var mobileClient = AWSMobileClient.getInstance();
        var clientConfig = new ClientConfiguration();
        // The control-plane client takes its credentials from AWSMobileClient and sends requests
        // over a UrlHttpClient built from the same ClientConfiguration.
        var iotClient = new AWSIotClient(mobileClient, clientConfig, new UrlHttpClient(clientConfig));
        
        // Specific IoT error types come first and the generic JsonErrorUnmarshaller last, so a
        // service error maps to its own exception class before falling back to the generic one.
        var unmarshallers = new ArrayList<JsonErrorUnmarshaller>();
        unmarshallers.add(new CertificateConflictExceptionUnmarshaller());
        unmarshallers.add(new CertificateStateExceptionUnmarshaller());
        unmarshallers.add(new CertificateValidationExceptionUnmarshaller());
        unmarshallers.add(new ConflictingResourceUpdateExceptionUnmarshaller());
        unmarshallers.add(new DeleteConflictExceptionUnmarshaller());
        unmarshallers.add(new IndexNotReadyExceptionUnmarshaller());
        unmarshallers.add(new InternalExceptionUnmarshaller());
        unmarshallers.add(new InternalFailureExceptionUnmarshaller());
        unmarshallers.add(new InvalidAggregationExceptionUnmarshaller());
        unmarshallers.add(new InvalidQueryExceptionUnmarshaller());
        unmarshallers.add(new InvalidRequestExceptionUnmarshaller());
        unmarshallers.add(new InvalidResponseExceptionUnmarshaller());
        unmarshallers.add(new InvalidStateTransitionExceptionUnmarshaller());
        unmarshallers.add(new LimitExceededExceptionUnmarshaller());
        unmarshallers.add(new MalformedPolicyExceptionUnmarshaller());
        unmarshallers.add(new NotConfiguredExceptionUnmarshaller());
        unmarshallers.add(new RegistrationCodeValidationExceptionUnmarshaller());
        unmarshallers.add(new ResourceAlreadyExistsExceptionUnmarshaller());
        unmarshallers.add(new ResourceNotFoundExceptionUnmarshaller());
        unmarshallers.add(new ResourceRegistrationFailureExceptionUnmarshaller());
        unmarshallers.add(new ServiceUnavailableExceptionUnmarshaller());
        unmarshallers.add(new SqlParseExceptionUnmarshaller());
        unmarshallers.add(new TaskAlreadyExistsExceptionUnmarshaller());
        unmarshallers.add(new ThrottlingExceptionUnmarshaller());
        unmarshallers.add(new TransferAlreadyCompletedExceptionUnmarshaller());
        unmarshallers.add(new TransferConflictExceptionUnmarshaller());
        unmarshallers.add(new UnauthorizedExceptionUnmarshaller());
        unmarshallers.add(new VersionConflictExceptionUnmarshaller());
        unmarshallers.add(new VersionsLimitExceededExceptionUnmarshaller());
        unmarshallers.add(new JsonErrorUnmarshaller());
        LibraryAccess.set(iotClient, "jsonErrorUnmarshallers", unmarshallers);
        
        // Stored before the certificate thread is started at the end, since IotTask mode 1 calls
        // createKeysAndCertificate and attachPolicy on connection.iotClient.
        connection.iotClient = iotClient;
        
        iotClient.setRegion(region);
        
        // keystore location
        var filesDir = connection.keystorePath = context.getFilesDir().getPath();
        // keystoreName serves as the keystore file name inside that directory.
        connection.keystoreName = "iot_keystore";
        connection.keystorePassword = "KEYSTORE_PASSWORD";
        
        try
        {
            // Checking the file first skips the alias lookup when no keystore has been written
            // yet, because the || short-circuits.
            var fileExists = new File(filesDir, connection.keystoreName).exists();
            if (!fileExists || !AWSIotKeystoreHelper.keystoreContainsAlias(connection.certificateId,
                    connection.keystorePath, connection.keystoreName, connection.keystorePassword))
            {
                // No file, or no entry for certificateId, leaves keyStore null, which sends
                // control to the certificate-creation thread below.
                int level = LogTags.level;
            }
            else
            {
                if (connection.certificateId.length() > 10)
                    connection.certificateId.substring(0, 10);
                
                int level = LogTags.level;
                // Loads the stored certificate and key under the certificateId alias; keyStore
                // becoming non-null is what skips certificate creation.
                connection.keyStore = AWSIotKeystoreHelper.getIotKeystore(connection.certificateId,
                        connection.keystorePath, connection.keystoreName, connection.keystorePassword);
                
                var stateListener = connection.stateListener;
                // The listener is told only when a stored certificate loaded. If it is not a
                // MainActivity, the cast throws into the catch, but keyStore is already set.
                if (stateListener != null)
                    ((MainActivity) stateListener).toggleConnection();
            }
        }
        catch (Exception ex)
        {
            // Any failure while checking or loading leaves keyStore as it was, so a still-null
            // keystore falls through to certificate creation.
            int level = LogTags.level;
        }
        // no stored certificate: create one in the background
        if (connection.keyStore == null)
            new Thread(new IotTask(connection, 1)).start();
    }

    // callback (message received)
    @Override
    public void onMessageArrived(String aTopic, byte[] data)
    {
        var connection = this.connection;
        // Mode 1 instances listen to the device status topic; every other mode value handles
        // shadow update responses.
        switch (this.mode)
        {
            // replies on the status topic
            case 1:
                try
                {
                    // Topic names are compared ignoring case; the topic is then passed on exactly
                    // as received.
                    var statusTopic = connection.getStatusTopic();
                    if (statusTopic.equalsIgnoreCase(aTopic))
                    {
                        // The charset-name form of the String constructor declares
                        // UnsupportedEncodingException, which the catch below absorbs along with
                        // any handler failure.
                        var text = new String(data, "UTF-8");
                        // Handlers are static on DeviceConnectionManager, so the connection
                        // instance is passed in explicitly.
                        DeviceConnectionManager.processCommandReply(connection, aTopic, text);
                    }
                    else
                    {
                        // Messages on any other topic are dropped.
                        int level = LogTags.level;
                    }
                }
                catch (Exception e)
                {
                    // No exception leaves the callback, so a bad payload or handler error never
                    // propagates to the MQTT client.
                    int level = LogTags.level;
                }
                break;
            // shadow update responses
            default:
                try
                {
                    var message = new String(data, "UTF-8");
                    // Shadow replies arrive on topics such as .../shadow/update/accepted; only
                    // accepted documents are applied, and other suffixes such as rejected are not.
                    if (aTopic.endsWith("accepted"))
                    {
                        int level = LogTags.level;
                        // Passes the full shadow JSON text, not a parsed object, to the static
                        // handler.
                        DeviceConnectionManager.processShadowUpdate(connection, message);
                    }
                    else
                    {
                        int level = LogTags.level;
                    }
                }
                catch (Exception e)
                {
                    // As in mode 1, errors are absorbed here so message delivery continues.
                    int level = LogTags.level;
                }
                break;
        }
    }
}
