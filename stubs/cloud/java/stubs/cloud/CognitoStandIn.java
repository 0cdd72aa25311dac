// Stand-in for Amazon Cognito Identity (guest sign-in: GetId, GetCredentialsForIdentity; JSON 1.1),
// written for this app's tests and start command. No signature or pool checks.
package stubs.cloud;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class CognitoStandIn {

    /** The answer to operation (the part of X-Amz-Target after the dot), or null if unknown. */
    JSONObject answer(String operation, JSONObject request) throws JSONException {
        switch (operation) {
            case "GetId":
                return new JSONObject().put("IdentityId", CloudStandIn.REGION + ":" + UUID.randomUUID());
            case "GetCredentialsForIdentity":
                JSONObject credentials = new JSONObject()
                        .put("AccessKeyId", "ASIA" + token(16))
                        .put("SecretKey", token(40))
                        .put("SessionToken", token(64))
                        .put("Expiration", System.currentTimeMillis() / 1000 + 3600);
                return new JSONObject()
                        .put("IdentityId", request.getString("IdentityId"))
                        .put("Credentials", credentials);
            default:
                return null;
        }
    }

    private static String token(int length) {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) text.append(UUID.randomUUID().toString().replace("-", "").toUpperCase());
        return text.substring(0, length);
    }
}
