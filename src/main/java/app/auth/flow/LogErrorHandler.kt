package app.auth.flow

import android.util.Log
import app.error2.CodedIOException

object LogErrorHandler : (CodedIOException) -> Unit {
    /**
     * Logs the message under the "TortaFen" tag; the error goes no further.
     */
    override fun invoke(ex: CodedIOException) {
        Log.e("TortaFen", ex.localizedMessage)
    }
}
