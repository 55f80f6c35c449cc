package app.auth.rx

import android.app.Activity
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import app.auth.common.exception.AuthException
import app.auth.common.model.PlatformType
import app.auth.common.model.SocialAuthResult

/**
 * Source of firebase sign in
 */
class FirebaseSignInSource(
        private val auth: FirebaseAuth,
        private val credential: AuthCredential,
        private val activity: Activity,
        private val platformType: PlatformType
)
    : ObservableOnSubscribe<SocialAuthResult> {

    override fun subscribe(emitter: ObservableEmitter<SocialAuthResult>) {
        // Passing the activity scopes the listener to it, so nothing is emitted if the activity
        // stops before the sign-in task completes.
        auth.signInWithCredential(credential).addOnCompleteListener(activity) {
            if (it.isSuccessful) {
                val user = auth.currentUser

                // A successful task can still leave currentUser null. That case is reported as an
                // error, not as an empty result.
                if (user == null) {
                    emitter.onError(AuthException("Failed to get results."))
                    return@addOnCompleteListener
                }

                // Null profile fields become empty strings.
                val result = SocialAuthResult().apply {
                    displayName = user.displayName ?: ""
                    email = user.email ?: ""
                    avatarUrl = user.photoUrl?.toString() ?: ""
                    id = user.uid
                    isEmailVerified = user.isEmailVerified
                    isSuccess = true
                    setPlatformType(platformType)
                }
                emitter.onNext(result)
            } else {
                // A failed task is expected to carry its exception.
                emitter.onError(it.exception!!)
            }
        }
    }
}
