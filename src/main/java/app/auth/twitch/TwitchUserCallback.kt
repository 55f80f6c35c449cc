package app.auth.twitch

import com.github.kittinunf.result.Result
import io.reactivex.functions.BiConsumer
import org.json.JSONObject
import app.auth.common.exception.AuthException
import app.auth.common.model.PlatformType
import app.auth.common.model.SocialAuthResult
import app.auth.getJSONString

class TwitchUserCallback<T1 : Any, T2 : Exception>(
        private val callback: TwitchAuthHandler,
        private val accessToken: String
) : BiConsumer<Result<T1, T2>, Throwable?> {

    override fun accept(result: Result<T1, T2>, throwable: Throwable?) {
        // component1() is the success value. It is null when the request failed, so both paths
        // report the same error.
        if (throwable != null || result.component1() == null) {
            callback.onAuthError(
                    if (throwable != null) AuthException("Failed to get results.", throwable)
                    else AuthException("Failed to get results.")
            )
            return
        }

        val obj = run {
            // The success value is assumed to be the response body as a String.
            val text = result.component1() as String

            // Malformed JSON becomes null and is reported below as a failure.
            try {
                JSONObject(text)
            } catch (e: Exception) {
                null
            }
        }

        val data = obj?.getJSONArray("data")
        // Only the first entry of the data array is used as the signed-in user.
        val jsonObject = data?.getJSONObject(0)

        if (jsonObject == null) {
            callback.onAuthError(AuthException("Failed to get results."))
            return
        }

        val auth = SocialAuthResult().apply {
            isSuccess = true
            setPlatformType(PlatformType.TWITCH)

            id = jsonObject.getJSONString("id")
            displayName = jsonObject.getJSONString("display_name")
            // Email and avatar fall back to empty strings when the fields are absent.
            email = jsonObject.getJSONString("email", "")
            avatarUrl = jsonObject.getJSONString("profile_image_url", "")
            token = accessToken
        }

        callback.onAuthSuccess(auth)
    }
}
