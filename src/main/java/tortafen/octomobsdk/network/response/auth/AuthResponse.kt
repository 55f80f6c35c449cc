/*
 * Holds the tokens returned by authentication and writes them into session and user preferences.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import java.util.Date

data class AuthResponse(
	@SerializedName("auth_token")
	val authToken: String? = null,
	@SerializedName("exp")
	val exp: Long = 0,
	@SerializedName("refresh_token")
	val refreshToken: String? = null,
	@SerializedName("unique_user_id")
	val uniqueUserId: String? = null
) {

	internal fun saveToPref() {
		PrefSession.authToken = authToken
		PrefSession.exp = exp
		PrefSession.refreshToken = refreshToken
		// Token fields are overwritten even with null, but a missing user id keeps the stored one.
		uniqueUserId?.let { PrefUser.uniqueUserId = it }
		// Records the save time in epoch seconds, since milliseconds divided by 1000 drop the
		// remainder.
		PrefSession.lastAuthTokenRefreshedInSecs = Date().time / 1000
	}

}
