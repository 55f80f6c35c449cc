package app.auth.flow

import android.util.Log
import app.error2.CodedIOException
import tortafen.common.network.ApiError
import util.showUserMergeConflictDialog

/**
 * Keeps the failed request so the dialog's answer can resubmit it through RetryAuthHandler.
 */
internal class MergeConflictHandler(val parent: AuthRequestLambda) : (CodedIOException) -> Unit {
    override fun invoke(e: CodedIOException) {
        // A merge conflict is put to the user; any other error is logged and reaches the host
        if (e.code == ApiError.USER_MERGE_CONFLICT_CODE) {
            showUserMergeConflictDialog(parent.auth.activity, RetryAuthHandler(this))
        } else {
            Log.e("TortaFen", e.localizedMessage)
            parent.auth.callBack?.onUserAuthFailure(e)
        }
    }
}
