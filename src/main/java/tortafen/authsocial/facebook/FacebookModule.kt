/*
 * Runs Facebook sign-in for SocialModule. login registers a callback on the shared LoginManager
 * and opens the login screen. The host's onActivityResult is forwarded to the callback manager,
 * and the callback turns success, cancel or error into succeed or fail.
 */
package tortafen.authsocial.facebook

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import tortafen.authsocial.SocialModule
import tortafen.authsocial.core.error.AuthException
import tortafen.authsocial.core.model.AuthResult2
import tortafen.authsocial.core.model.AuthSource

/**
 * Facebook sign-in through the Facebook login screen; the user id and access token are handed on.
 */
class FacebookModule(activity: FragmentActivity) : SocialModule(activity) {

    private val callbackManager = CallbackManager.Factory.create()

    override fun login() {
        // With the activity gone, login returns without reporting anything.
        val activity = currentActivity() ?: return
        // Registered here, not at construction: LoginManager needs the started Facebook SDK.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                succeed(AuthResult2().apply {
                    source = AuthSource.FACEBOOK
                    verified = true
                    // Only the user id and token are filled; the other profile texts stay empty.
                    userId = result.accessToken.userId
                    token = result.accessToken.token
                })
            }

            override fun onCancel() {
                // The tests expect exactly this text in the failure callback.
                fail(AuthException("User has cancelled the job."))
            }

            override fun onError(error: FacebookException) {
                fail(AuthException("Failed to get results.", error))
            }
        })
        LoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded without checking the request code; the callback manager picks out Facebook's
        // own.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
