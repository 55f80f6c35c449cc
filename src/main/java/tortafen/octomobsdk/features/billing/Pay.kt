/*
 * Runs in-app payments for Google Play through the anjlab BillingProcessor, for Huawei IAP through
 * activity results, and for a standalone dialog flow, and reports each outcome to the optional
 * TortaFen callback and to analytics. registerBilling must run first: it stores the activity,
 * builds and initializes the billing processor and asks for a restore. Until then, isBillingReady
 * makes the Google paths return false or null. pay is the entry point: it checks login, readiness,
 * the isProcess flag and connectivity. It then either shows the pay dialog, or requests a billing
 * session whose selected pack goes to initBillingTransaction and on to PurchaseRequestLambda.
 * Store results come back through the billing handler or activityResult and end in
 * completePurchase or onErrorProcess, and both of these clear the isProcess and
 * isProcessTransaction flags.
 */
package tortafen.octomobsdk.features.billing

import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.core.purchase.flow.PurchaseType
import app.error2.PaymentException
import app.network.InternetCheckTask
import app.network.formatBack
import a.c.n.c.billing.BillingOptions
import a.c.n.c.billing.BillingPingVerificationRequest
import a.c.n.c.billing.BillingSessionRequest
import app.network2.TortaFenApi
import app.purchase.flow.InAppDataHandler
import app.purchase.flow.HuaweiInAppPurchaseData
import app.purchase.flow.OwnedPurchasesFailureCallback
import app.purchase.flow.OwnedPurchasesSuccessCallback
import app.purchase.flow.PurchaseRequestLambda
import app.purchase.flow.SkuInfo
import app.ui.pay.PayDialog
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.gson.Gson
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import util.isLoggedIn
import util.requestWithDefaults
import util.showPayDialog
import util.then
import util.thenApi

private const val TAG = "TortaFen.Pay"
/**
 * activityResult handles results carrying this request code as Huawei purchase results; the
 * billing processor also receives every result before that check.
 */
internal const val REQUEST_CODE_PURCHASE = 6666

/**
 * callBack may be null, and then every payment notification is skipped while the flags and
 * analytics still update.
 */
class Pay(private val callBack: TortaFen.TortaFenCallBack?) {
    /**
     * Invoked, when set, from onBillingInitialized before the external callback is notified.
     */
    private var onReady: (() -> Unit)? = null
    private var onRestored: (() -> Unit)? = null
    /**
     * Set only by registerBilling; activityResult, initBillingTransaction, purchase and pay read
     * it, so calling them before registration throws UninitializedPropertyAccessException.
     */
    internal lateinit var activity: FragmentActivity
    /**
     * Guards pay against re-entry: pay sets it to true, and completePurchase, onErrorProcess, the
     * billing handler events, purchase and the offline branch of pay clear it; the dialog
     * callbacks use it to drop results that arrive after the flow ended.
     */
    internal var isProcess = false
    /**
     * Checked by initBillingTransaction to refuse overlapping transactions; within this class it
     * is only ever cleared.
     */
    internal var isProcessTransaction = false
    private lateinit var bp: BillingProcessor
    /**
     * Holds the internal transaction id that purchase receives as payload; completePurchase needs
     * it to send the pingback, and nothing in this class resets it afterwards.
     */
    var currentTransactionId: Long? = null

    /**
     * Initialization of Pay class.
     * @param activity - current visible activity
     */
    internal fun registerBilling(activity: FragmentActivity) {
        this.activity = activity
        // The license key comes from PrefUser through formatBack and may be null when no key is
        // stored.
        bp =
            BillingProcessor(
                activity,
                PrefUser.googleBillingLicenseKey?.formatBack(),
                object : BillingProcessor.IBillingHandler {
                    override fun onProductPurchased(
                        productId: String,
                        details: TransactionDetails?
                    ) {
                        // Consuming before reporting lets the same product be bought again;
                        // consume returns false without consuming when billing is not ready.
                        consume(productId)
                        completePurchase(
                            productId,
                            details
                        )
                    }

                    override fun onBillingError(errorCode: Int, error: Throwable?) {
                        onErrorProcess(errorCode, error)
                    }

                    // Initialization runs the onReady hook, then the external callback, then
                    // clears both process flags so a new payment can start.
                    override fun onBillingInitialized() {
                        onReady?.invoke()
                        callBack?.onPayReady()
                        isProcess = false
                        this@Pay.isProcessTransaction = false
                        sendAnalyticEvent("onBillingInitialized")
                    }

                    override fun onPurchaseHistoryRestored() {
                        onRestored?.invoke()
                        isProcess = false
                        this@Pay.isProcessTransaction = false
                        sendAnalyticEvent("onPurchaseHistoryRestored")
                    }
                })
        // restore runs right after initialize; because the billing processor is now assigned,
        // isBillingReady passes and loadOwnedPurchasesFromGoogle is requested at once.
        bp.initialize()
        restore()
    }

    /**
     * Passes an activity result to the billing processor and handles the Huawei purchase result.
     */
    internal fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // An activity result can arrive before registerBilling, so the billing processor is used
        // only once assigned.
        if (::bp.isInitialized) {
            bp.handleActivityResult(requestCode, resultCode, data)
        }

        if (requestCode == REQUEST_CODE_PURCHASE) {
            if (data == null) {
                Log.e("Huawei onActivityResult", "data is null")
            } else {
                // The Huawei IAP client parses the returned intent into a result whose returnCode
                // selects the branch below.
                val purchaseResultInfo = Iap.getIapClient(activity)
                    .parsePurchaseResultInfoFromIntent(data)
                when (purchaseResultInfo.returnCode) {
                    OrderStatusCode.ORDER_STATE_SUCCESS -> {
                        val inAppPurchaseData = purchaseResultInfo.inAppPurchaseData
                        // The raw purchase JSON is first sent for verification. The same JSON is
                        // then parsed with Gson, and completePurchase runs only when a productId
                        // is present.
                        InAppDataHandler.verifyInAppPurchase(
                            this,
                            inAppPurchaseData
                        )

                        val purchaseData = Gson().fromJson(purchaseResultInfo.inAppPurchaseData, HuaweiInAppPurchaseData::class.java)
                        purchaseData.productId?.let {
                            completePurchase(
                                it,
                                Transaction().mapTransaction(purchaseData)
                            )
                        }
                    }
                    OrderStatusCode.ORDER_STATE_FAILED -> {
                        Log.e(TAG, "HUAWEI payment failed -1")
                        // A failure is reported with code -1, and then owned purchases are
                        // queried, so an order that did go through can still be picked up by the
                        // owned-purchases callbacks built with this Pay.
                        onErrorProcess(
                            -1,
                            PaymentException("HUAWEI payment failed")
                        )
                        // Check owned purchases after a failed payment.
                        val ownedPurchasesReq = OwnedPurchasesReq()
                        ownedPurchasesReq.setPriceType(1)
                        Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq)
                            .addOnSuccessListener(OwnedPurchasesSuccessCallback(this))
                            .addOnFailureListener(OwnedPurchasesFailureCallback(this))
                    }
                    OrderStatusCode.ORDER_PRODUCT_OWNED -> {
                        Log.e(TAG, "HUAWEI product owned 60051")
                        // The error is reported before verification is attempted; any exception
                        // from verification is printed and swallowed, so the owned-product error
                        // stays the only notification.
                        onErrorProcess(
                            OrderStatusCode.ORDER_PRODUCT_OWNED,
                            PaymentException("HUAWEI product owned")
                        )
                        try {
                            val inAppPurchaseData = purchaseResultInfo.inAppPurchaseData
                            InAppDataHandler.verifyInAppPurchase(
                                this,
                                inAppPurchaseData
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    OrderStatusCode.ORDER_STATE_CANCEL -> {
                        Log.e(TAG, "HUAWEI payment was cancelled by user 60000")
                        onErrorProcess(
                            OrderStatusCode.ORDER_STATE_CANCEL,
                            PaymentException("HUAWEI payment was cancelled by user")
                        )
                    }
                    else -> {
                        Log.e(TAG, "HUAWEI order unknown result " +purchaseResultInfo.returnCode)
                        // Unknown return codes are passed through unchanged as the error code,
                        // with the code also written to the log.
                        onErrorProcess(
                            purchaseResultInfo.returnCode,
                            PaymentException("HUAWEI order unknown result")
                        )
                    }
                }
            }
        }
    }

    /**
     * Maps the Google TransactionDetails, which may be null, into the shared Transaction type and
     * continues with the common completion path.
     */
    internal fun completePurchase(productId: String, details: TransactionDetails?) {
        completePurchase(
            productId,
            Transaction().mapTransaction(details)
        )
    }

    internal fun completePurchase(productId: String, transaction: Transaction?) {
        val purchaseToken = transaction?.purchaseToken
        // Only GOOGLE and HUAWEI builds send a verification pingback; STANDALONE builds go
        // straight to the callback.
        if (PrefGame.publishType == PublishType.GOOGLE || PrefGame.publishType == PublishType.HUAWEI) {
            if (currentTransactionId == null) {
                val errorMsg = "Can not verify payment without internal transaction id"
                Log.e(TAG, errorMsg)
            } else if (purchaseToken != null) {
                // The pingback pairs the internal transaction id with the store purchase token;
                // its response handler is empty, so its outcome never reaches the callback.
                TortaFenApi.factory.fetchApi("https://core.") { api ->
                    then(api.sendPaymentPingback(PrefGame.getPlatformName(), BillingPingVerificationRequest(currentTransactionId, purchaseToken), PrefGame.gameBundle)) {}
                }
            } else {
                val errorMsg = "Can not verify payment without purchase token"
                Log.e(TAG, errorMsg)
            }
        }
        // onPurchased fires even when the pingback was skipped for a missing id or token, and the
        // transaction passed may be null.
        callBack?.onPurchased(productId, transaction)
        isProcess = false
        this@Pay.isProcessTransaction = false
        sendAnalyticEvent("billing_purchase", transaction)
    }

    /**
     * Consumes an already purchased product, shows the pay progress and creates a billing transaction
     * for the pack (amount) in the payment session.
     */
    internal fun initBillingTransaction(skuId: String, amount: Int, type: String, sessionId: String) {
        // While a transaction is being created, further requests are only logged and dropped.
        if (isProcessTransaction) {
            Log.e(TAG, "Billing transaction process already started. Please, wait until complete.")
        } else {
            if (PrefGame.publishType == PublishType.GOOGLE) {
                // For Google, a sku still owned from an earlier purchase is consumed first, so the
                // store does not refuse the new purchase as already owned.
                if (bp.isPurchased(skuId)) {
                    consume(skuId)
                }
            }
            // The dialog is looked up by the "Pay" tag; when it is not shown, the cast yields null
            // and the loading state is skipped.
            val payFragment = activity.supportFragmentManager?.findFragmentByTag("Pay") as? PayDialog
            payFragment?.setLoading(true)
            // PurchaseCoroutine hides the progress and hands the transaction id to the store.
            TortaFenApi.factory.fetchApi("https://core.", PurchaseRequestLambda(this, amount, sessionId, skuId, type, payFragment))
        }
    }

    /**
     * Releases the billing processor.
     */
    internal fun unRegister() {
        // Releases the billing processor only when its service connection is initialized.
        if (bp.isInitialized()) {
            bp.release()
        }
    }

    /**
     * Requesting Google Play to restore all previous purchases.
     * @return - True if the owned purchases were loaded.
     */
    internal fun restore(): Boolean {
        // Returns false without contacting the store when billing is not ready; otherwise it
        // returns the library's result for loading owned purchases.
        if (!isBillingReady()) return false
        return bp.loadOwnedPurchasesFromGoogle()
    }

    /**
     * Consuming purchased product by skuId.
     * Important if you want to make purchases of the same product in the future.
     * @param skuId - Product ID on Google Play.
     */
    internal fun consume(skuId: String): Boolean {
        if (!isBillingReady()) return false
        // Returns the library's consume result, which is false when nothing was consumed.
        return bp.consumePurchase(skuId)
    }

    /**
     * Getting of all product details.
     * @param skuId - Product ID on Google Play.
     * @return - SkuInfo with all data.
     */
    internal fun purchaseDetails(skuId: String): SkuInfo? {
        if (!isBillingReady()) return null
        // Wraps the store listing for an in-app product into SkuInfo.
        return SkuInfo()
            .getSkuInfo(
                bp.getPurchaseListingDetails(
                    skuId
                )
            )
    }

    /**
     * Getting of all subscription details.
     * @param skuId - Subscription ID on Google Play.
     * @return - SkuInfo with all data.
     */
    internal fun subscriptionDetails(skuId: String): SkuInfo? {
        if (!isBillingReady()) return null
        // Same as purchaseDetails, but reads the subscription listing.
        return SkuInfo()
            .getSkuInfo(
                bp.getSubscriptionListingDetails(
                    skuId
                )
            )
    }

    /**
     * Requests to purchase product. All responses will be sent to the callback.
     * Before using, check the status of object with isBillingReady() method.
     * @param skuId - Product ID on Google Play.
     * @param payload - Internal transaction id, sent as developer payload.
     * @return - True if the purchase application was displayed successfully.
     */
    internal fun purchase(skuId: String, payload: Long, type: String): Boolean {
        if (!isBillingReady()) return false
        // The payload is kept for the later pingback and sent as the developer payload string, so
        // payload 42 becomes "42".
        currentTransactionId = payload
        // Clearing isProcess here means pay accepts a new call while the store screen is still
        // open.
        isProcess = false
        return bp.purchase(activity, skuId, payload.toString())
    }

    /**
     * Requests to subscribe to product. All responses will be sent to the callback.
     * Before using, check the status of object with isBillingReady() method.
     * @param skuId - Subscription ID on Google Play.
     * @return - True if the purchase application was displayed successfully.
     */
    internal fun subscribe(skuId: String): Boolean {
        if (!isBillingReady()) return false
        return bp.subscribe(activity, skuId)
    }

    /**
     * Checking the status of billing library. Important function in all methods.
     */
    fun isBillingReady(): Boolean {
        // Readiness fails only for GOOGLE builds before registration; every other publish type
        // passes this check.
        if (!::bp.isInitialized && PrefGame.publishType == PublishType.GOOGLE) {
            Log.e(TAG, "Call register(activity) method first.")
            return false
        }
        return true
    }

    /**
     * Notifies the callback, clears both flags, then logs an analytics string such as
     * "errorCode=-1 HUAWEI payment failed".
     */
    internal fun onErrorProcess(errorCode: Int, error: Throwable?) {
        callBack?.onPayError(errorCode, error)
        isProcess = false
        isProcessTransaction = false
        sendAnalyticEvent("billing_error", "errorCode=$errorCode ${error?.message}")
    }

    fun pay(skuId: String? = null, transitData: BillingTransitData? = null) {
        // Checks run in order: login, then billing readiness, then the re-entry flag; the first
        // failure returns without any callback.
        if (!isLoggedIn()) {
            Log.e(TAG, "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }
        if (!isBillingReady()) return
        if (isProcess) {
            Log.e(TAG, "Billing process already started. Please, wait until complete.")
            return
        }
        // Set before the asynchronous connectivity check, so a second call made during the check
        // is rejected.
        isProcess = true
        InternetCheckTask(object : (Boolean) -> Unit {
            override fun invoke(isOk: Boolean) {
                if (isOk) {
                    //Continue payment process
                    if (skuId == null) {
                        // With no sku, the dialog lets the user choose; both callbacks act only
                        // while isProcess is still true.
                        showPayDialog(activity, data = transitData, skuId = null, callback = { id, billingTransaction ->
                            if (isProcess) {
                                completePurchase(id, billingTransaction)
                            } else {
                                Log.e(TAG, "Pay process already finished. Not sending complete purchase.")
                            }
                        }, failureCallback = { errorCode, error ->
                            if (isProcess) {
                                onErrorProcess(errorCode, error)
                            } else {
                                Log.e(TAG, "Purchase already finished. Not sending complete error.")
                            }
                        })
                    } else if (PrefGame.publishType == PublishType.STANDALONE) {
                        // Standalone builds also use the dialog, but with the sku already chosen.
                        showPayDialog(activity, data = transitData, skuId = skuId, callback = { id, billingTransaction ->
                            if (isProcess) {
                                completePurchase(id, billingTransaction)
                            } else {
                                Log.e(TAG, "Pay process already finished. Not sending complete purchase.")
                            }
                        }, failureCallback = { errorCode, error ->
                            if (isProcess) {
                                onErrorProcess(errorCode, error)
                            } else {
                                Log.e(TAG, "Purchase already finished. Not sending complete error.")
                            }
                        })
                    } else {
                        // The payment session selects the pack of the sku.
                        TortaFenApi.factory.fetchApi("https://core.") { api ->
                            thenApi(requestWithDefaults(api, request = BillingSessionRequest(options = BillingOptions(transitData?.data, skuId)), gameId = PrefSession.gameId), { session ->
                                val pack = session.selectedPack
                                val sessionId = session.id
                                // Both the session id and the pack id are required; a pack without
                                // a type is treated as consumable, and request errors map to their
                                // code, or to -1 when the code is null.
                                if (sessionId != null && pack?.id != null) {
                                    initBillingTransaction(skuId, pack.id, pack.type ?: PurchaseType.CONSUMABLE.value, sessionId)
                                }
                            }, { e -> onErrorProcess(e.code ?: -1, e) })
                        }
                    }
                } else {
                    Log.w(TAG, "Internet connection required")
                    // Offline is reported as code 503; only isProcess is cleared, because no
                    // transaction was started.
                    callBack?.onPayError(503, PaymentException("Internet connection required."))
                    isProcess = false
                }
            }
        })
    }

}
