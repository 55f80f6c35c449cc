/*
 * An error handler that drops a CodedIOException without taking any action.
 */
package app.ui.pay

import app.error2.CodedIOException

object IgnoreResultLambda : (CodedIOException) -> Unit {
    override fun invoke(e: CodedIOException) {
        // ignore
    }
}
