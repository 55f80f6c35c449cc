/*
 * Bridges the game client to a login backend through the SDKBase hooks. Most lifecycle, input and
 * feature hooks do nothing, while init and onActivityCreate report "OnInitSuc" through the stored
 * context. UserLoginSuccess turns the client's JSON into protocol request "10005", and
 * loginListener reports that request's result back as "OnLoginSuc". The context is set only in
 * onActivityCreate and is null before it, so init, UserLoginSuccess, submitExtraData and pay
 * depend on that call having run first.
 */
package com.cydemex.rpg.legacy.of.destiny2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import java.util.Currency;

import org.botoco.sdk.SDKBase;
import org.botoco.sdk.SDKProtocol;
import org.botoco.sdk.SDKUnityContext;
import org.botoco.sdk.model.PayParams;
import org.botoco.sdk.model.SDKToken;
import org.botoco.sdk.model.UserExtraData;
import org.json.JSONException;
import org.json.JSONObject;

public class SDK extends SDKBase {
    /**
     * Values compared with UserExtraData.getDataType() in submitExtraData. DAILY_TASK and
     * JOIN_GUILD_ have no case of their own and reach default.
     */
    public static final int DATATYPE_CREATE_ROLE = 2;
    public static final int DATATYPE_DAILY_TASK = 5;
    public static final int DATATYPE_ENTER_GAME = 3;
    public static final int DATATYPE_JOIN_GUILD_ = 6;
    public static final int DATATYPE_LEVEL_UP = 4;
    public static final int DATATYPE_SELECT_SERVER = 1;
    private static final String TAG = "Unity";
    /**
     * Set by onActivityCreate and returned by getSDKUnityContext. Every message sent to the client
     * in this class goes through it.
     */
    private SDKUnityContext context;
    private boolean isInit = true;
    private String strServerName = "";
    /**
     * Only gates the log line in login. It starts true, and switchLogin and logout set it to true
     * again.
     */
    private boolean canLogin = true;
    String createTime = "";
    boolean initState = false;
    /**
     * Sends "OnLoginSuc" even when login fails. The receiver must read "isSuc" to tell the two
     * apart; a result that cannot be parsed sends isSuc false.
     */
    private ProtocolExecutionListener loginListener = new ProtocolExecutionListener() {
        @Override
        public void onFinish(String result) {
            JSONObject resp = new JSONObject();
            try {
                resp.put("isSuc", false);
                // If parsing throws here, resp holds only {"isSuc":false}, without the
                // isSwitchAccount key.
                SDKToken token = SDK.this.parseSDKToken(result);
                resp.put("isSuc", token.isSuc());
                resp.put("isSwitchAccount", false);
                // User fields are added only on success, so a failed token sends
                // {"isSuc":false,"isSwitchAccount":false}.
                if (token.isSuc()) {
                    resp.put("userID", token.getUserID());
                    resp.put("sdkUserID", token.getSdkUserID());
                    resp.put("username", token.getUsername());
                    resp.put("sdkUsername", token.getSdkUsername());
                    resp.put("token", token.getToken());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Sent outside the try, so each onFinish sends exactly one OnLoginSuc, whether parsing
            // worked or not.
            SDK.this.context.sendCallback("OnLoginSuc", resp.toString());
        }
    };

    @Override
    protected SDKUnityContext getSDKUnityContext() {
        return this.context;
    }

    @Override
    public void onActivityCreate(SDKUnityContext context, Bundle savedInstanceState) {
        // Stored before the callback is sent, because init, UserLoginSuccess and the other methods
        // read this field later.
        this.context = context;
        // OnInitSuc is sent here on creation and again by init(), so the client can receive it
        // more than once.
        context.sendCallback("OnInitSuc", null);
    }

    @Override
    public void onActivityStart(SDKUnityContext context) {
    }

    @Override
    public void onActivityResume(SDKUnityContext context) {
    }

    @Override
    public void onActivityPause(SDKUnityContext context) {
    }

    @Override
    public void onActivityStop(SDKUnityContext context) {
    }

    @Override
    public void onActivityDestroy(SDKUnityContext context) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityNewIntent(Intent intent) {
    }

    @Override
    public void onActivityRestart(SDKUnityContext context) {
    }

    @Override
    public void onActivityConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onActivityBackPressed() {
    }

    @Override
    public void SDKBaseVIPAccess() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean SDKBaseTranslatedInit() {
        return false;
    }

    /**
     * The three CDN hooks only log. The error hook logs the message but not the URL.
     */
    @Override
    public void cdnResourcesRequestFlowLaunch(String url) {
        Log.i("CDN启动", "cdnURL地址:" + url);
    }

    @Override
    public void cdnResourcesRequestFlowComplete(String url) {
        Log.i("CDN成功", "cdnURL地址:" + url);
    }

    @Override
    public void cdnResourcesRequestFlowError(String url, String message) {
        Log.i("CDN失败", "报错信息:" + message);
    }

    @Override
    public void init() {
        // isInit is never changed in this class, so each init() sends OnInitSuc as long as context
        // has been set.
        if (this.isInit) {
            this.context.sendCallback("OnInitSuc", null);
        }
    }

    @Override
    public void login() {
        // No callback is sent from here. OnLoginSuc comes only from UserLoginSuccess and
        // loginListener.
        if (this.canLogin) {
            Log.i("INFO", "Button pressed LOGIN");
        }
    }

    @Override
    public void switchLogin() {
        this.canLogin = true;
    }

    @Override
    public void logout(String roleID, String roleName, String roleLevel, String serverID) {
        // The role and server arguments are ignored; the only effect is setting canLogin to true.
        this.canLogin = true;
    }

    @Override
    public void exit() {
    }

    @Override
    public void UserLoginSuccess(String info) {
        try {
            // Every getString throws JSONException on a missing key. The catch below then sends
            // the client a failed login.
            JSONObject object = new JSONObject(info);
            Log.i("game_user_id", object.getString("game_user_id"));
            Log.i("game_server_id", object.getString("game_server_id"));
            Log.i("is_adult", object.getString("is_adult"));
            Log.i("ts", object.getString("ts"));
            Log.i("game_user_id", object.getString("game_user_id"));
            // The request is built from the parsed fields with extra left empty. executeProtocol
            // hands its result to loginListener. session_key and sig are read only here, so if
            // either is missing, the log lines above have already run before the exception.
            SDKProtocol p = new SDKProtocol("10005");
            p.put("game_user_id", object.getString("game_user_id"));
            p.put("game_server_id", object.getString("game_server_id"));
            p.put("session_key", object.getString("session_key"));
            p.put("is_adult", object.getString("is_adult"));
            p.put("ts", object.getString("ts"));
            p.put("sig", object.getString("sig"));
            p.put("extra", "");
            executeProtocol(p, this.loginListener);
        } catch (JSONException e) {
            e.printStackTrace();
            // Uses the same shape loginListener sends for a failed token, so the client parses
            // both failures alike.
            this.context.sendCallback("OnLoginSuc", "{\"isSuc\":false,\"isSwitchAccount\":false}");
        }
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        // strServerName is the only value this method keeps after returning; everything else is
        // local.
        this.strServerName = data.getServerName();
        this.context.getString(R.string.app_name);
        String serverID = "" + data.getServerID();
        String serverName = data.getServerName();
        String roleId = data.getRoleID();
        String roleName = data.getRoleName();
        // A level that is not an integer is taken as 0.
        int level = 0;
        try {
            // For example, "12" gives 12, while "Lv12", "" or null throws NumberFormatException
            // and leaves level at 0.
            level = Integer.parseInt(data.getRoleLevel());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int dataType = data.getDataType();
        switch (dataType) {
            case DATATYPE_SELECT_SERVER:
                return;
            case DATATYPE_CREATE_ROLE:
                return;
            case DATATYPE_ENTER_GAME:
                return;
            case DATATYPE_LEVEL_UP:
                return;
            default:
                return;
        }
    }

    @Override
    public void pay(PayParams params) {
        // Reads and logs the order details; nothing is sent to the client from this method.
        String productId = params.getProductId();
        String money = params.getDiamonds();
        Log.i("productId-------------:", productId + "");
        Log.i("productName-----------:", money + "");
        double price = params.getPrice();
        Currency.getInstance("USD");
        this.context.getString(R.string.app_name);
        String server_id = "" + params.getServerId();
        String server_name = params.getServerName();
        String role_id = params.getRoleId();
        String role_name = params.getRoleName();
        String role_level = params.getRoleLevel();
        String product_id = params.getProductId();
        String product_name = params.getProductName();
        String product_desc = params.getProductDesc();
        String game_order = params.getOrderID();
    }

    /**
     * Of the three capability flags, only isSupportLogout returns true.
     */
    @Override
    public boolean isSupportExit() {
        return false;
    }

    @Override
    public boolean isSupportLogout() {
        return true;
    }

    @Override
    public boolean isSupportAccountCenter() {
        return false;
    }

    @Override
    public void showAccountCenter() {
    }

    @Override
    public void loginCustom(String customData) {
    }

    @Override
    public void sdkRebirth() {
    }

    @Override
    public void sdkaccountBind() {
    }

    @Override
    public void preRegistration() {
    }

    @Override
    public void FBShare() {
    }

    @Override
    public void Invite(String sceneid, String url, String title, String des, String appicon) {
    }

    @Override
    public void goToShop() {
    }

    @Override
    public void giveALike() {
    }
}
