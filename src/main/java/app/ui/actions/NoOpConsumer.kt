/*
 * Stateless failure callback for ApiRequestAction, so a failed switch changes nothing.
 */
package app.ui.actions

import app.error2.CodedIOException

object NoOpConsumer : (CodedIOException) -> Unit {
    override fun invoke(error: CodedIOException) {
        // Errors are ignored.
    }
}
