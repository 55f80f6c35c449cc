/*
 * Turns the Helix users response into an AuthResult2 and reports it to TwitchAuthHandler. An Rx
 * error, a null value or a body that is not valid JSON fails with AuthException. Otherwise the
 * first user's fields and the access token are passed to succeed.
 */
package app.auth.twitch

import com.github.kittinunf.result.Result
import io.reactivex.functions.BiConsumer
import org.json.JSONObject
import tortafen.authsocial.core.error.AuthException
import tortafen.authsocial.core.model.AuthResult2
import tortafen.authsocial.core.model.AuthSource
import util.getJSONString

class TwitchUserCallback<T1 : Any, T2 : Exception>(
        private val callback: TwitchAuthHandler,
        private val accessToken: String
) : BiConsumer<Result<T1, T2>, Throwable?> {

    override fun accept(result: Result<T1, T2>, throwable: Throwable?) {
        if (throwable != null || result.component1() == null) {
            callback.fail(
                    if (throwable != null) AuthException("Failed to get results.", throwable)
                    else AuthException("Failed to get results.")
            )
            return
        }

        val obj = run {
            // The value is cast to String, so T1 must be String at runtime.
            val text = result.component1() as String

            try {
                JSONObject(text)
            } catch (e: Exception) {
                null
            }
        }

        val data = obj?.getJSONArray("data")
        // Only the first entry of the data array is used.
        val jsonObject = data?.getJSONObject(0)

        if (jsonObject == null) {
            callback.fail(AuthException("Failed to get results."))
            return
        }

        val auth = AuthResult2().apply {
            verified = true
            source = AuthSource.TWITCH

            userId = jsonObject.getJSONString("id")
            fullName = jsonObject.getJSONString("display_name")
            // email and profile_image_url default to empty strings, while id and display_name are
            // read without a default.
            email = jsonObject.getJSONString("email", "")
            photoMax = jsonObject.getJSONString("profile_image_url", "")
            token = accessToken
        }

        callback.succeed(auth)
    }
}
