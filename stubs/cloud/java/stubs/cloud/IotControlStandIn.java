// Stand-in for the AWS IoT control plane (CreateKeysAndCertificate, AttachPolicy; REST JSON),
// written for this app's tests and start command. Certificates are real: a new RSA key and a client
// certificate signed by the stand-in CA, which the stand-in MQTT broker accepts.
package stubs.cloud;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

final class IotControlStandIn {
    /** The one policy the account holds (CloudStandIn.setPolicy renames it). */
    static volatile String policy = "pswpolicy";

    private final CertAuthority authority;
    /** ARNs of the certificates made so far; AttachPolicy accepts only these. */
    final Set<String> certificateArns = ConcurrentHashMap.newKeySet();

    IotControlStandIn(CertAuthority authority) {
        this.authority = authority;
    }

    /** The answer to method and path, or null if no operation has that route. */
    JSONObject answer(String method, String path, JSONObject request) throws Exception {
        if (method.equals("POST") && path.equals("/keys-and-certificate")) {
            KeyPair keys = CertAuthority.newKeyPair();
            X509Certificate certificate = authority.issue(keys.getPublic(), "AWS IoT Certificate", false);
            StringBuilder id = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())) {
                id.append(String.format("%02x", b));
            }
            String arn = "arn:aws:iot:" + CloudStandIn.REGION + ":" + CloudStandIn.ACCOUNT + ":cert/" + id;
            certificateArns.add(arn);
            return new JSONObject()
                    .put("certificateArn", arn)
                    .put("certificateId", id.toString())
                    .put("certificatePem", CertAuthority.pem(certificate))
                    .put("keyPair", new JSONObject()
                            .put("PublicKey", CertAuthority.pem(keys.getPublic()))
                            .put("PrivateKey", CertAuthority.pem(keys.getPrivate())));
        }
        if (method.equals("PUT") && path.startsWith("/target-policies/")) {
            String policy = path.substring("/target-policies/".length());
            String target = request.optString("target");
            if (!policy.equals(IotControlStandIn.policy)) {
                throw new CloudStandIn.Failure(404, "ResourceNotFoundException", "No policy " + policy);
            }
            if (!certificateArns.contains(target)) {
                throw new CloudStandIn.Failure(404, "ResourceNotFoundException", "No target " + target);
            }
            return new JSONObject();
        }
        return null;
    }
}
