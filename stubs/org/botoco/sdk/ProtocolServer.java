// Stand-in of the host SDK's server (org.botoco.sdk, not served by any registry): works out the answer
// to a protocol from the parameters sent, in the JSON form SDKBase.parseSDKToken reads.
package org.botoco.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ProtocolServer {
    static final String LOGIN = "10005";

    static String answer(String id, Map<String, String> params) {
        JSONObject resp = new JSONObject();
        try {
            if (!LOGIN.equals(id)) {
                resp.put("suc", false);
                resp.put("msg", "unknown protocol " + id);
                return resp.toString();
            }
            String userId = value(params, "game_user_id");
            String serverId = value(params, "game_server_id");
            String sessionKey = value(params, "session_key");
            String ts = value(params, "ts");
            String sig = value(params, "sig");
            // A login without a user, a session or a signature is refused.
            if (userId.isEmpty() || sessionKey.isEmpty() || sig.isEmpty()) {
                resp.put("suc", false);
                resp.put("msg", "login refused");
                return resp.toString();
            }
            resp.put("suc", true);
            resp.put("userID", userId);
            resp.put("sdkUserID", serverId + "_" + userId);
            resp.put("username", "player" + userId);
            resp.put("sdkUsername", "player" + userId + "@" + serverId);
            resp.put("token", sha256(userId + ":" + sessionKey + ":" + ts + ":" + sig));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return resp.toString();
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    private static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
