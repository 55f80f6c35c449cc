/*
 * Play Games sign-in without Firebase. login starts the games sign-in screen, asking for a server
 * auth code when a client id is configured. onActivityResult turns the returned account straight
 * into an AuthResult2.
 */
package tortafen.authsocial.googleplay

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import tortafen.authsocial.SocialModule
import tortafen.authsocial.core.error.AuthException
import tortafen.authsocial.core.model.AuthResult2
import tortafen.authsocial.core.model.AuthSource

/**
 * Google Play Games sign-in: the player's account is handed on with the server auth code issued
 * for the web client id in the config.
 */
class GooglePlayModule(activity: FragmentActivity, private val config: FormOptions) : SocialModule(activity) {

    override fun login() {
        val activity = currentActivity() ?: return
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        // The server auth code can only be asked for a web client id.
        config.value?.takeIf { it.isNotBlank() }?.let { builder.requestServerAuthCode(it) }
        // With value null or blank, no server auth code is requested, so the token handed on is
        // empty.
        activity.startActivityForResult(GoogleSignIn.getClient(activity, builder.build()).signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only 9002 is handled here; GoogleModule's 9001 results pass through.
        if (requestCode != RC_SIGN_IN) return
        val account = try {
            // Throws ApiException on a failed or cancelled sign-in, which is reported as a
            // failure.
            GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
        } catch (e: ApiException) {
            fail(AuthException("Failed to get results.", e))
            return
        }
        // A null account or one without an id counts as a failure; past this check the id is
        // non-null.
        if (account?.id == null) {
            fail(AuthException("Failed to get results."))
            return
        }
        succeed(AuthResult2().apply {
            source = AuthSource.GOOGLE_PLAY
            verified = true
            userId = account.id.orEmpty()
            // A missing name, email or photo becomes an empty text, matching the defaults of
            // AuthResult2.
            fullName = account.displayName.orEmpty()
            email = account.email.orEmpty()
            photoMax = account.photoUrl?.toString().orEmpty()
            token = account.serverAuthCode.orEmpty()
        })
    }

    companion object {
        const val RC_SIGN_IN = 9002
    }
}
