/*
 * Google sign-in in two steps. login starts Google's sign-in screen, asking for an id token for
 * the configured client id. onActivityResult takes the id token from the returned account,
 * exchanges it for a Firebase credential, and reports the Firebase result with the id token placed
 * in its token.
 */
package tortafen.authsocial.google

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import tortafen.authsocial.SocialModule
import tortafen.authsocial.core.error.AuthException
import tortafen.authsocial.core.model.AuthSource
import util.signInWithCredential

/**
 * Google sign-in: the account's id token signs the user in to Firebase, whose user is handed on
 * with that id token.
 */
class GoogleModule(activity: FragmentActivity, private val config: FlagOptions) : SocialModule(activity) {

    override fun login() {
        val activity = currentActivity() ?: return
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(config.clientTokenId)
            .requestEmail()
            .build()
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes, such as GooglePlayModule's 9002, are ignored here.
        if (requestCode != RC_SIGN_IN) return
        val idToken = try {
            // getResult throws ApiException when sign-in failed or was cancelled.
            GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)?.idToken
        } catch (e: ApiException) {
            fail(AuthException("Failed to get results.", e))
            return
        }
        val activity = currentActivity()
        // A missing id token and a vanished activity end in the same generic failure.
        if (idToken == null || activity == null) {
            fail(AuthException("Failed to get results."))
            return
        }
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        // Held in disposables, which attach clears, so a pending Firebase sign-in is dropped when
        // the modules are rebuilt.
        disposables.add(signInWithCredential(FirebaseAuth.getInstance(), credential, activity, AuthSource.GOOGLE)
            .subscribe({ result ->
                result.token = idToken
                succeed(result)
            }, { fail(it) }))
    }

    companion object {
        const val RC_SIGN_IN = 9001
    }
}
