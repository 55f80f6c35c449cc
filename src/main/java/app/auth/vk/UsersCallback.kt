/*
 * Turns the VK users.get response into an AuthResult2 and passes it to VkAuth.succeed. Empty
 * results and request errors go to VkAuth.fail instead. The token captured at login supplies the
 * email and the access token string.
 */
package app.auth.vk

import tortafen.authsocial.core.error.AuthException
import tortafen.authsocial.core.model.AuthResult2
import tortafen.authsocial.core.model.AuthSource
import com.vk.api.sdk.VKApiCallback
import com.vk.api.sdk.auth.VKAccessToken

class UsersCallback(val provider: VkAuth, val token: VKAccessToken?) : VKApiCallback<List<VkUser>> {
    override fun success(result: List<VkUser>) {
        if (result.isEmpty()) {
            this.provider.fail(AuthException("Failed to get results."))
            return
        }
        // Only the first user is used, and any further entries are ignored.
        val user = result.first()
        // A null token, or one without an email, yields an empty email string.
        val email: String = token?.email ?: ""
        val userCredentials = AuthResult2().apply {
            source = AuthSource.VK
            verified = true
            userId = user.userId.toString()
            fullName = "${user.firstName} ${user.lastName}"
            birthDate = user.birthDate
            photoMax = user.photoMax
            firstName = user.firstName
            nickname = user.nickname
            this.email = email
            token = this@UsersCallback.token?.accessToken.orEmpty()
        }
        this.provider.succeed(userCredentials)
    }

    override fun fail(error: Exception) {
        provider.fail(AuthException("Failed to get results.", Exception(error.localizedMessage ?: "")))
    }
}
