/*
 * On a true answer from the merge-conflict dialog, resubmits the same login with the flag true;
 * false does nothing.
 */
package app.auth.flow

import tortafen.octomobsdk.features.auth.Auth

internal class RetryAuthHandler(private val parent: MergeConflictHandler) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        if (ok) {
            val p = parent.parent
            p.auth.submitAuthRequest(p.request, true, p.gamePlatform, p.appId, p.loginResult)
        }
    }
}
