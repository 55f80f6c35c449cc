// Stand-in of the host SDK org.botoco.sdk (not served by any registry): the base class the game's
// SDK.java extends. Only the members SDK.java overrides or calls.
package org.botoco.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import org.botoco.sdk.model.PayParams;
import org.botoco.sdk.model.SDKToken;
import org.botoco.sdk.model.UserExtraData;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKBase {

    /**
     * Receives the server's answer to a protocol run by executeProtocol.
     */
    public interface ProtocolExecutionListener {
        void onFinish(String result);
    }

    protected abstract SDKUnityContext getSDKUnityContext();

    /**
     * Hands the protocol's parameters to the server and gives its answer to the listener.
     */
    protected void executeProtocol(SDKProtocol protocol, ProtocolExecutionListener listener) {
        String result = ProtocolServer.answer(protocol.getId(), protocol.getParams());
        if (listener != null) {
            listener.onFinish(result);
        }
    }

    /**
     * Reads a login answer of the server. An answer that is not JSON is a failed login.
     */
    protected SDKToken parseSDKToken(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (!json.optBoolean("suc", false)) {
                return new SDKToken();
            }
            return new SDKToken(json.getString("userID"), json.getString("sdkUserID"),
                    json.getString("username"), json.getString("sdkUsername"), json.getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new SDKToken();
        }
    }

    public abstract void onActivityCreate(SDKUnityContext context, Bundle savedInstanceState);

    public abstract void onActivityStart(SDKUnityContext context);

    public abstract void onActivityResume(SDKUnityContext context);

    public abstract void onActivityPause(SDKUnityContext context);

    public abstract void onActivityStop(SDKUnityContext context);

    public abstract void onActivityDestroy(SDKUnityContext context);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onActivityWindowFocusChanged(boolean hasFocus);

    public abstract void onActivityRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onActivityNewIntent(Intent intent);

    public abstract void onActivityRestart(SDKUnityContext context);

    public abstract void onActivityConfigurationChanged(Configuration newConfig);

    public abstract void onActivityBackPressed();

    public abstract void SDKBaseVIPAccess();

    public abstract boolean dispatchTouchEvent(MotionEvent event);

    public abstract boolean onCreateOptionsMenu(Menu menu);

    public abstract boolean onKeyUp(int keyCode, KeyEvent event);

    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract void onSaveInstanceState(Bundle outState);

    public abstract boolean onOptionsItemSelected(MenuItem item);

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract boolean SDKBaseTranslatedInit();

    public abstract void cdnResourcesRequestFlowLaunch(String url);

    public abstract void cdnResourcesRequestFlowComplete(String url);

    public abstract void cdnResourcesRequestFlowError(String url, String message);

    public abstract void init();

    public abstract void login();

    public abstract void switchLogin();

    public abstract void logout(String roleID, String roleName, String roleLevel, String serverID);

    public abstract void exit();

    public abstract void UserLoginSuccess(String info);

    public abstract void submitExtraData(UserExtraData data);

    public abstract void pay(PayParams params);

    public abstract boolean isSupportExit();

    public abstract boolean isSupportLogout();

    public abstract boolean isSupportAccountCenter();

    public abstract void showAccountCenter();

    public abstract void loginCustom(String customData);

    public abstract void sdkRebirth();

    public abstract void sdkaccountBind();

    public abstract void preRegistration();

    public abstract void FBShare();

    public abstract void Invite(String sceneid, String url, String title, String des, String appicon);

    public abstract void goToShop();

    public abstract void giveALike();
}
