/*
 * Error handler that only prints the error's stack trace.
 */
package app.support

import app.error2.CodedIOException

object PrintStackTraceHandler : ((CodedIOException) -> Unit) {
    override fun invoke(error: CodedIOException) {
        error.printStackTrace()
    }
}
