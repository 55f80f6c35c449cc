// Stand-in of the host SDK org.botoco.sdk (not served by any registry): the login result that
// SDKBase.parseSDKToken reads from the server's answer.
package org.botoco.sdk.model;

public class SDKToken {
    private boolean suc;
    private String userID;
    private String sdkUserID;
    private String username;
    private String sdkUsername;
    private String token;

    /**
     * A failed login.
     */
    public SDKToken() {
        this.suc = false;
    }

    public SDKToken(String userID, String sdkUserID, String username, String sdkUsername, String token) {
        this.suc = true;
        this.userID = userID;
        this.sdkUserID = sdkUserID;
        this.username = username;
        this.sdkUsername = sdkUsername;
        this.token = token;
    }

    public boolean isSuc() {
        return this.suc;
    }

    public String getUserID() {
        return this.userID;
    }

    public String getSdkUserID() {
        return this.sdkUserID;
    }

    public String getUsername() {
        return this.username;
    }

    public String getSdkUsername() {
        return this.sdkUsername;
    }

    public String getToken() {
        return this.token;
    }
}
