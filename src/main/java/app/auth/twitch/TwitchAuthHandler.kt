/*
 * Runs Twitch's OAuth2 authorization-code login: login builds the authorize URL and the
 * token-exchange parameters and hands them to AuthLauncher under request code 105.
 * onActivityResult reads the launcher's JSON result, extracts the access token, stores it in
 * AccessTokenProvider and fetches the user profile from the Helix users endpoint.
 * TwitchUserCallback handles that response and reports success or failure back to this handler,
 * whose disposables holds the subscription.
 */
package app.auth.twitch

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.httpGet
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tortafen.authsocial.intenal.oauth.AccessTokenProvider
import org.json.JSONObject
import tortafen.authsocial.SocialModule
import tortafen.authsocial.core.error.AuthException
import app.auth.common.launcher.AuthLauncher
import tortafen.authsocial.core.model.AuthSource
import util.getJSONString
import util.randomString
import util.toResultObservable

/**
 * Handle twitch oauth2 login
 */
class TwitchAuthHandler(activity: FragmentActivity) : SocialModule(activity) {

    val config: TwitchConfig by lazy { TwitchConfig() }

    override fun login() {
        val state = randomString(22)
        val uri = "https://id.twitch.tv/oauth2/authorize" +
                "?client_id=" + config.clientId +
                "&response_type=code" +
                "&redirect_uri=" + config.redirectUri +
                "&state=" + state +
                "&scope=user:edit"

        val extra = config.extra
        val params = hashMapOf(
                "redirect_uri" to config.redirectUri,
                "client_id" to config.clientId,
                "client_secret" to config.clientSecret,
                "grant_type" to "authorization_code"
        )

        // If the module has no current activity, login returns without launching anything.
        AuthLauncher.launch(currentActivity() ?: return, 105, AuthSource.TWITCH, uri, extra, "https://id.twitch.tv/oauth2/token", params)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored, and any non-OK result for 105 is reported
        // as a user cancel.
        if (resultCode != Activity.RESULT_OK || requestCode != 105) {
            if (requestCode == 105 && resultCode != Activity.RESULT_OK) {
                fail(AuthException("User has cancelled the job."))
            }

            return
        }

        // A missing extra falls back to an empty JSON object, which then fails the access-token
        // check below.
        val text = data!!.getStringExtra(AuthLauncher.RESULT_KEY) ?: "{}"
        val obj = try {
            JSONObject(text)
        } catch (e: Exception) {
            null
        }

        if (obj == null) {
            fail(AuthException("Failed to get results."))
            return
        }
        val accessToken = obj.getJSONString("access_token", "")
        if (accessToken.isEmpty()) {
            fail(AuthException("Failed to get results."))
            return
        }
        AccessTokenProvider.token = accessToken

        // The profile request runs on a new thread, and the callback receives the result on the
        // main thread.
        val disposable = toResultObservable("https://api.twitch.tv/helix/users".httpGet()
                .header(Pair("Authorization", "Bearer $accessToken")))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(TwitchUserCallback(this, accessToken))

        disposables.add(disposable)
    }
}
