package app.devicecontrol;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.services.iot.model.AttachPolicyRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateRequest;
import com.meltavex.au.MainActivity;
import com.meltavex.au.R;

/**
 * Runs one of two jobs chosen by mode. Mode 0 checks for a stale Online state, and any other value
 * creates and registers a certificate.
 */
public final class IotTask implements Runnable
{
    public final int mode;
    public final DeviceConnectionManager connection;
    
    public IotTask(DeviceConnectionManager connection, int mode)
    {
        this.mode = mode;
        this.connection = connection;
    }
    
    @Override
    public final void run()
    {
        var connection = this.connection;
        switch (this.mode)
        {
            // drop from Online back to Connected when the last command is
            // at least three minutes newer than the last status
            case 0:
                var lastCommandTime = connection.lastCommandTime;
                // A timestamp of 0 means it was never recorded, and then nothing changes.
                if (lastCommandTime != 0L)
                {
                    var lastStatusTime = connection.lastStatusTime;
                    if (lastStatusTime != 0L)
                    {
                        // The threshold is 180000 ms, which is three minutes. For example, a
                        // command at 200000 with the last status at 20000 differs by exactly
                        // 180000, so the state drops.
                        if (lastCommandTime - lastStatusTime >= 180000L)
                        {
                            // The state is checked and changed under stateLock, so no other writer
                            // can slip in between. The listener is notified even when the state
                            // was not Online.
                            synchronized (connection.stateLock)
                            {
                                if (connection.connectionState == ConnectionState.Online)
                                    connection.connectionState = ConnectionState.Connected;
                                var listener = connection.stateListener;
                                if (listener != null)
                                    ((MainActivity) listener).updateConnectionUi(connection.connectionState);
                            }
                        }
                    }
                }
                break;
            
            // create and register a new certificate
            default:
                var previousCertificateId = connection.certificateId;
                try {
                    
                    // new key pair and certificate
                    var certRequest = new CreateKeysAndCertificateRequest();
                    certRequest.setSetAsActive(true);
                    var certResponse = connection.iotClient.createKeysAndCertificate(certRequest);
                    
                    // create keystore to save the cert
                    AWSIotKeystoreHelper.saveCertificateAndPrivateKey(
                            connection.certificateId = certResponse.getCertificateId(), certResponse.getCertificatePem(),
                            certResponse.getKeyPair().getPrivateKey(), connection.keystorePath,
                            connection.keystoreName, connection.keystorePassword);
                    // certificateId was overwritten inside the save call, so this reload uses the
                    // same alias the entry was saved under.
                    connection.keyStore = AWSIotKeystoreHelper.getIotKeystore(
                            connection.certificateId, connection.keystorePath,
                            connection.keystoreName, connection.keystorePassword);
                    
                    // attach to a base policy
                    var policyRequest = new AttachPolicyRequest();
                    policyRequest.setPolicyName("pswpolicy");
                    policyRequest.setTarget(certResponse.getCertificateArn());
                    // The policy is attached only after the keystore is written. If attaching
                    // throws, the catch below takes both back.
                    connection.iotClient.attachPolicy(policyRequest);
                    
                    // save certificate id
                    android.support.v4.media.session.Helpers.savePreference(connection.context,
                            connection.context.getString(R.string.mr_system),
                            connection.certificateId);
                    
                    // From here on, certificateId holds the new value that was just persisted.
                    if (connection.certificateId.length() > 10)
                        connection.certificateId.substring(0, 10);
                        
                    int level = LogTags.level;
                    if (connection.stateListener != null)
                        ((MainActivity) connection.stateListener).toggleConnection();
                }
                catch (Exception e)
                {
                    // A failure takes back the saved entry, the new id and the keystore, and the
                    // listener is told that the link is down.
                    int level = LogTags.level;
                    try {
                        if (!previousCertificateId.equals(connection.certificateId))
                            AWSIotKeystoreHelper.deleteKeystoreAlias(connection.certificateId, connection.keystorePath,
                                    connection.keystoreName, connection.keystorePassword);
                    } catch (Exception ignored) {
                    }
                    connection.certificateId = previousCertificateId;
                    connection.keyStore = null;
                    connection.setConnectionState(ConnectionState.Disconnected);
                }
                break;
        }
    }
}
