/*
 * On a failed transaction request, clears pay.isProcess and hides the dialog's loading; the error
 * itself is not inspected.
 */
package app.purchase.flow

import app.error2.CodedIOException

internal class PurchaseFailureHandler(val parent: PurchaseRequestLambda) : (CodedIOException) -> Unit {
    override fun invoke(e: CodedIOException) {
        parent.pay.isProcess = false
        parent.listener?.setLoading(false)
    }
}
