/*
 * Error handler that just prints a coded IO exception's stack trace.
 */
package app.session

import app.error2.CodedIOException

object PrintStackTraceAction : (CodedIOException) -> Unit {
    override fun invoke(error: CodedIOException) = error.printStackTrace()
}
