/*
 * Error handler that drops any CodedIOException without logging or reporting it.
 */
package app.auth.flow

import app.error2.CodedIOException

object IgnoreResult : (CodedIOException) -> Unit {
    override fun invoke(ex: CodedIOException) {}
}
