/*
 * Wraps a Firebase credential sign-in as an Rx Observable. Subscribing starts
 * signInWithCredential. A successful task is mapped from the current user into one AuthResult2
 * tagged with the given AuthSource. A failed task, or a successful one with no current user, goes
 * to onError instead.
 */
package app.auth.rx

import android.app.Activity
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import tortafen.authsocial.core.error.AuthException
import tortafen.authsocial.core.model.AuthResult2
import tortafen.authsocial.core.model.AuthSource

/**
 * Source of firebase sign in
 */
class FirebaseSignInSource(
        private val auth: FirebaseAuth,
        private val credential: AuthCredential,
        private val activity: Activity,
        private val platformType: AuthSource
)
    : ObservableOnSubscribe<AuthResult2> {

    override fun subscribe(emitter: ObservableEmitter<AuthResult2>) {
        // The listener is registered with the activity, so Play Services removes it when that
        // activity stops.
        auth.signInWithCredential(credential).addOnCompleteListener(activity) {
            if (it.isSuccessful) {
                val user = auth.currentUser

                if (user == null) {
                    emitter.onError(AuthException("Failed to get results."))
                    return@addOnCompleteListener
                }

                // Missing name, email or photo become empty strings, so consumers never see null
                // there.
                val result = AuthResult2().apply {
                    fullName = user.displayName ?: ""
                    email = user.email ?: ""
                    photoMax = user.photoUrl?.toString() ?: ""
                    userId = user.uid
                    verified = user.isEmailVerified
                    source = platformType
                }
                emitter.onNext(result)
            } else {
                emitter.onError(it.exception!!)
            }
        }
    }
}
