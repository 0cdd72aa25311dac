package app.devicecontrol;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.handlers.HandlerChainFactory;
import com.amazonaws.handlers.RequestHandler;
import com.amazonaws.handlers.RequestHandler2;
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
import com.amazonaws.services.iot.model.transform.ConflictExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ConflictingResourceUpdateExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.DeleteConflictExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.IndexNotReadyExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InternalExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InternalFailureExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.InternalServerExceptionUnmarshaller;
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
import com.amazonaws.services.iot.model.transform.ServiceQuotaExceededExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ServiceUnavailableExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.SqlParseExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.TaskAlreadyExistsExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ThrottlingExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.TransferAlreadyCompletedExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.TransferConflictExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.UnauthorizedExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.ValidationExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.VersionConflictExceptionUnmarshaller;
import com.amazonaws.services.iot.model.transform.VersionsLimitExceededExceptionUnmarshaller;
import com.amazonaws.transform.JsonErrorUnmarshaller;
import com.meltavex.au.MainActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves two roles: it takes the mobile-client initialization result, and it dispatches incoming
 * MQTT messages by the mode fixed at construction.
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
    public void a(Exception e)
    {
        // Initialization failure is not passed on, and no MQTT or IoT client is created in this
        // case.
        int level = LogTags.level;
    }
    
    // callback (initialization result)
    @Override
    public void b(Object result_)
    {
        // Runs only after a successful initialization. The cast throws if the result is anything
        // other than UserStateDetails.
        var result = (UserStateDetails) result_;
        var connection = this.connection;
        var region = RegionUtils.a(connection.region);
        var mqttLog = AWSIotMqttManager.B;
        
        // MQTT client
        var endpoint = "your-endpoint-id-ats.iot." + connection.region + ".amazonaws.com";
        var mqttManager = new AWSIotMqttManager(connection.clientId, endpoint);
        // The manager is stored on the connection before any keystore work, so it is set even when
        // no certificate is found below.
        connection.iotManager = mqttManager;
        var context = connection.context;
        mqttManager.h = 60;
        mqttManager.t = false;
        AWSIotMqttManager.B.h("Metrics collection is ".concat("disabled"));
        
        // IoT control plane client
        var mobileClient = AWSMobileClient.g();
        var clientConfig = new ClientConfiguration();
        var iotClient = new AWSIotClient(clientConfig, new UrlHttpClient(clientConfig));
        iotClient.h = mobileClient;
        
        // This replaces the list rather than appending to it, so these are the only error
        // unmarshallers. The generic JsonErrorUnmarshaller stays last so the specific types are
        // tried before it.
        iotClient.i = new ArrayList<>();
        iotClient.i.add(new CertificateConflictExceptionUnmarshaller());
        iotClient.i.add(new CertificateStateExceptionUnmarshaller());
        iotClient.i.add(new CertificateValidationExceptionUnmarshaller());
        iotClient.i.add(new ConflictExceptionUnmarshaller());
        iotClient.i.add(new ConflictingResourceUpdateExceptionUnmarshaller());
        iotClient.i.add(new DeleteConflictExceptionUnmarshaller());
        iotClient.i.add(new IndexNotReadyExceptionUnmarshaller());
        iotClient.i.add(new InternalExceptionUnmarshaller());
        iotClient.i.add(new InternalFailureExceptionUnmarshaller());
        iotClient.i.add(new InternalServerExceptionUnmarshaller());
        iotClient.i.add(new InvalidAggregationExceptionUnmarshaller());
        iotClient.i.add(new InvalidQueryExceptionUnmarshaller());
        iotClient.i.add(new InvalidRequestExceptionUnmarshaller());
        iotClient.i.add(new InvalidResponseExceptionUnmarshaller());
        iotClient.i.add(new InvalidStateTransitionExceptionUnmarshaller());
        iotClient.i.add(new LimitExceededExceptionUnmarshaller());
        iotClient.i.add(new MalformedPolicyExceptionUnmarshaller());
        iotClient.i.add(new NotConfiguredExceptionUnmarshaller());
        iotClient.i.add(new RegistrationCodeValidationExceptionUnmarshaller());
        iotClient.i.add(new ResourceAlreadyExistsExceptionUnmarshaller());
        iotClient.i.add(new ResourceNotFoundExceptionUnmarshaller());
        iotClient.i.add(new ResourceRegistrationFailureExceptionUnmarshaller());
        iotClient.i.add(new ServiceQuotaExceededExceptionUnmarshaller());
        iotClient.i.add(new ServiceUnavailableExceptionUnmarshaller());
        iotClient.i.add(new SqlParseExceptionUnmarshaller());
        iotClient.i.add(new TaskAlreadyExistsExceptionUnmarshaller());
        iotClient.i.add(new ThrottlingExceptionUnmarshaller());
        iotClient.i.add(new TransferAlreadyCompletedExceptionUnmarshaller());
        iotClient.i.add(new TransferConflictExceptionUnmarshaller());
        iotClient.i.add(new UnauthorizedExceptionUnmarshaller());
        iotClient.i.add(new ValidationExceptionUnmarshaller());
        iotClient.i.add(new VersionConflictExceptionUnmarshaller());
        iotClient.i.add(new VersionsLimitExceededExceptionUnmarshaller());
        iotClient.i.add(new JsonErrorUnmarshaller());
        
        iotClient.e = "iot";
        iotClient.f("iot.us-east-1.amazonaws.com");
        iotClient.f = "iot";
        
        var chainFactory = new HandlerChainFactory();
        iotClient.d.addAll(chainFactory.a("/com/amazonaws/services/iot/request.handlers", RequestHandler.class));
        iotClient.d.addAll(chainFactory.a("/com/amazonaws/services/iot/request.handler2s", RequestHandler2.class));
        connection.iotClient = iotClient;
        
        iotClient.g(region);
        
        // keystore location
        var filesDir = connection.thingName = context.getFilesDir().getPath();
        // certificateId doubles as the keystore file name inside that directory.
        connection.certificateId = "iot_keystore";
        connection.keystorePassword = "KEYSTORE_PASSWORD";
        
        try
        {
            // The file check runs first, so the helper is consulted only when a keystore file
            // already exists.
            var fileExists = new File(filesDir, connection.certificateId).exists();
            if (!fileExists || !AWSIotKeystoreHelper.e(connection.selectedSystem,
                    connection.thingName, connection.certificateId, connection.keystorePassword))
            {
                // Missing or unusable keystore: keyStore is left unset, which triggers certificate
                // creation below.
                int level = LogTags.level;
            }
            else
            {
                if (connection.selectedSystem.length() > 10)
                    connection.selectedSystem.substring(0, 10);
                
                int level = LogTags.level;
                connection.keyStore = AWSIotKeystoreHelper.c(connection.selectedSystem,
                        connection.thingName, connection.certificateId, connection.keystorePassword);
                
                // The listener is optional. When set, it is cast to MainActivity, and a failed
                // cast lands in the catch below.
                var stateListener = connection.stateListener;
                if (stateListener != null)
                    ((MainActivity) stateListener).toggleConnection();
            }
        }
        catch (Exception ex)
        {
            // Any exception while loading leaves keyStore unset, so the background creation below
            // still runs.
            int level = LogTags.level;
        }
        // no stored certificate: create one in the background
        if (connection.keyStore == null)
            new Thread(new IotTask(connection, 1)).start();
    }

    // callback (message received)
    @Override
    public void c(String aTopic, byte[] data)
    {
        // Every branch catches its own exceptions, so this callback never throws back into the
        // MQTT client.
        var connection = this.connection;
        switch (this.mode)
        {
            // replies on the status topic
            case 1:
                try
                {
                    var statusTopic = connection.getStatusTopic();
                    // The topic match ignores case. In this mode, messages on any other topic are
                    // dropped.
                    if (statusTopic.equalsIgnoreCase(aTopic))
                    {
                        var text = new String(data, "UTF-8");
                        // The payload is decoded as UTF-8 before being handed on as text.
                        DeviceConnectionManager.processCommandReply(connection, aTopic, text);
                    }
                    else
                    {
                        int level = LogTags.level;
                    }
                }
                catch (Exception e)
                {
                    int level = LogTags.level;
                }
                break;
            // shadow update responses
            default:
                try
                {
                    var message = new String(data, "UTF-8");
                    // Only topics ending in "accepted" update the state from the shadow document.
                    // All other responses are ignored.
                    if (aTopic.endsWith("accepted"))
                    {
                        int level = LogTags.level;
                        DeviceConnectionManager.handleShadowUpdate(connection, message);
                    }
                    else
                    {
                        int level = LogTags.level;
                    }
                }
                catch (Exception e)
                {
                    int level = LogTags.level;
                }
                break;
        }
    }
}
