/*
 * Handles a failed sign-in by logging its message, sending it as an auth_error event, calling
 * callback with null and passing the error to callBack.
 */
package app.auth.flow

import android.util.Log
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.features.auth.Auth

internal class AuthErrorHandler(private val auth: Auth) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.d("TortaFen.Auth", "onError: ${error.message}")
        sendAnalyticEvent("auth_error", error.message)
        auth.callback?.invoke(null)
        auth.callBack?.onUserAuthFailure(error)
    }
}
