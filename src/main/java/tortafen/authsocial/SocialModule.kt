package tortafen.authsocial

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import io.reactivex.disposables.CompositeDisposable
import tortafen.authsocial.core.model.AuthResult2
import util.wrapWeak

/**
 * Base of the social sign-in modules. The activity is held weakly; results and errors go to the
 * callbacks set in [auth], and nothing is reported while they are unset.
 */
abstract class SocialModule(activity: FragmentActivity) {

    private val activity: FragmentActivity? by wrapWeak(activity)

    var auth: SocialAuthCallbacks? = null

    val disposables = CompositeDisposable()

    fun currentActivity(): FragmentActivity? = activity

    /** Starts the sign-in of this source. */
    abstract fun login()

    /** Receives the host activity's results; each module picks its own request code. */
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun succeed(result: AuthResult2) {
        auth?.onResult?.invoke(result)
    }

    fun fail(error: Throwable) {
        auth?.onError?.invoke(error)
    }
}
