/*
 * Drives the SDK's pay flow end to end against the backend the base class starts, one test per
 * store: the standalone billing web window, Google Play, Huawei, and the errors that end a
 * payment. Each test logs in a guest, starts sdk.pay.pay and then plays the store's answer by
 * hand. That answer is a link in the web view, the Play handler reached through reflection, or
 * Huawei's IapClient results followed by an activity result. The test then checks what the game's
 * callback heard and the transaction the backend recorded. The Huawei results are static fields of
 * IapClient, so unpaid clears them after each test.
 */
package tortafen.octomobsdk.pay

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import app.ui.pay.PayDialog
import com.amplitude.api.Amplitude
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.support.api.client.Status
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.TransactionDetails
import tortafen.octomobsdk.features.billing.Pay
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.R
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType
import tortafen.octomobsdk.testing.SdkTest
import tortafen.octomobsdk.ui.pay.BillingWebView

class PayTest : SdkTest() {

    /**
     * Amplitude event types seen since logEvents added its middleware; the standalone test waits
     * for billing_purchase to appear here.
     */
    private val events = mutableListOf<String>()

    /**
     * The middleware notes each event's type and then passes the payload on with next.run, so
     * events still go on to Amplitude as before.
     */
    private fun logEvents() = Amplitude.getInstance().addEventMiddleware { payload, next ->
        events += payload.event.getString("event_type"); next.run(payload)
    }

    /** What the game heard of its payments: onPurchased and onPayError. */
    private fun payCalls() = calls.filter { it.startsWith("purchased:") || it.startsWith("payError:") }

    /**
     * Null until the pay flow has added the dialog under the tag Pay; the as? cast also yields
     * null if some other fragment holds that tag.
     */
    private fun payDialog() = activity.supportFragmentManager.findFragmentByTag("Pay") as? PayDialog

    @Test
    fun standalonePayBuysThePackItsBillingWindowLinks() {
        registerAsGuest()
        logEvents()
        PrefGame.publishType = PublishType.STANDALONE
        sdk.pay.pay("gems_500", BillingTransitData("order-7"))
        // The window URL checked below carries the session id, so the test waits for sessionId
        // before reading the web view.
        waitUntil { payDialog()?.sessionId != null }
        val dialog = payDialog()!!
        val web = dialog.findCachedView<BillingWebView>(R.id.wv)!!
        assertEquals("https://core.publisher.example/payment-sessions/${dialog.sessionId}/window", shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, dialog.findCachedView<ProgressBar>(R.id.pb)!!.visibility)

        web.webViewClient.shouldOverrideUrlLoading(web, "buy://gems_500/2?type=consumable")
        waitUntil { payCalls().isNotEmpty() && "billing_purchase" in events }
        // The callback writes transaction?.developerPayload, so null here means the standalone
        // purchase reached onPurchased without a developer payload.
        assertEquals(listOf("purchased:gems_500:null"), payCalls())
        val transaction = backend.transaction(sdk.pay.currentTransactionId!!)
        assertEquals("paid", transaction.status)
        assertEquals(2, transaction.pack.id)
        assertEquals(dialog.sessionId, transaction.session.id)
        // The BillingTransitData given to pay is stored on the backend session under billing_data.
        assertEquals("{\"billing_data\":\"order-7\"}", transaction.session.transit.toString())
    }

    @Test
    fun googlePlayPurchaseIsVerifiedWithTheBackend() {
        registerAsGuest()
        sdk.pay.pay("gems_100")
        // pay creates a pending transaction at the backend before Play answers; its id is the
        // developerPayload the purchase data must carry.
        waitUntil { sdk.pay.currentTransactionId != null }
        val id = sdk.pay.currentTransactionId!!
        assertEquals("pending", backend.transaction(id).status)

        // Google Play's verified purchase reaches the BillingProcessor's handler
        val data = """{"orderId":"GPA.1","packageName":"${PrefGame.gameBundle}","productId":"gems_100","purchaseTime":1700000000000,"purchaseState":0,"developerPayload":"$id","purchaseToken":"play-token-1"}"""
        // bp and eventHandler are private, so reflection reaches the BillingProcessor's handler,
        // which is then called as Play's verified purchase would call it.
        val bp = Pay::class.java.getDeclaredField("bp").apply { isAccessible = true }.get(sdk.pay)
        val handler = BillingProcessor::class.java.getDeclaredField("eventHandler").apply { isAccessible = true }.get(bp)
        (handler as BillingProcessor.IBillingHandler).onProductPurchased("gems_100", TransactionDetails(PurchaseInfo(data, "")))
        waitUntil { backend.transaction(id).status == "paid" }
        assertEquals("play-token-1", backend.transaction(id).purchaseToken)
        // The developer payload is the transaction id, so the game hears that id back with the
        // sku.
        assertEquals(listOf("purchased:gems_100:$id"), payCalls())
    }

    @Test
    fun huaweiPurchaseResultIsVerifiedAndCompleted() {
        registerAsGuest()
        PrefGame.publishType = PublishType.HUAWEI
        // A success status with a PendingIntent lets the SDK open Huawei's payment screen, which
        // Robolectric records as the activity's intent sender request.
        IapClient.purchaseIntentResult = PurchaseIntentResult().apply {
            status = Status(0, PendingIntent.getActivity(activity, 0, Intent(), PendingIntent.FLAG_IMMUTABLE))
        }
        sdk.pay.pay("gems_100")
        waitUntil { sdk.pay.currentTransactionId != null }
        val id = sdk.pay.currentTransactionId!!
        assertEquals(6666, shadowOf(activity).lastIntentSenderRequest.requestCode) // Huawei's payment screen
        // Set before the activity result, so the SDK reads this result when it handles request
        // 6666.
        IapClient.purchaseResultInfo = PurchaseResultInfo().apply {
            returnCode = 0
            inAppPurchaseData = """{"productId":"gems_100","purchaseToken":"hw-token-1","developerPayload":"$id","orderId":"hw-1"}"""
        }
        sdk.activityResult(6666, Activity.RESULT_OK, Intent())
        waitUntil { backend.transaction(id).status == "paid" }
        assertEquals("hw-token-1", backend.transaction(id).purchaseToken)
        assertEquals(listOf("purchased:gems_100:$id"), payCalls())
    }

    @Test
    fun huaweiResultCodesReachOnPayErrorAndOwnedPurchasesAreVerified() {
        registerAsGuest()
        PrefGame.publishType = PublishType.HUAWEI
        sdk.pay.pay("gems_100") // the stand-in refuses the purchase intent: unpaid
        // With no purchase intent result set, pay ends in onPayError; that is the first of the
        // five entries asserted below.
        waitUntil { payCalls().isNotEmpty() }
        val id = sdk.pay.currentTransactionId!!
        // Owned purchases are set before the result codes are replayed; one of those results leads
        // the SDK to verify them, which the final wait on hw-owned shows.
        IapClient.ownedPurchasesResult = OwnedPurchasesResult().apply {
            inAppPurchaseDataList = listOf("""{"productId":"gems_100","purchaseToken":"hw-owned","developerPayload":"$id"}""")
        }
        // Each result code gives exactly one onPayError, in the order asserted below.
        for (code in listOf(-1, 60051, 60000, 60003)) {
            IapClient.purchaseResultInfo = PurchaseResultInfo().apply { returnCode = code; inAppPurchaseData = "{}" }
            sdk.activityResult(6666, Activity.RESULT_OK, Intent())
        }
        assertEquals(listOf("payError:-1:-1: IAP request failed", "payError:-1:HUAWEI payment failed",
            "payError:60051:HUAWEI product owned", "payError:60000:HUAWEI payment was cancelled by user",
            "payError:60003:HUAWEI order unknown result"), payCalls())
        waitUntil { backend.transaction(id).purchaseToken == "hw-owned" }
    }

    @Test
    fun payRunsOneAtATimeForALoggedInUserAndErrorsEndIt() {
        // register is called without waiting, so the first pay runs before any login.
        sdk.register(activity, callback)
        sdk.pay.pay() // not logged in yet: nothing
        waitUntil { calls.any { it.startsWith("auth:") } }
        // An unknown pack fails with code 1404 and ends that payment, so the next pay may start.
        sdk.pay.pay("no_such_pack")
        waitUntil { payCalls().size == 1 }
        sdk.pay.pay()
        waitUntil { payDialog()?.sessionId != null }
        // Pointing the connectivity probe at an address where it fails makes the SDK find no
        // internet for the pays that follow; finally restores the value setUpSdk uses.
        System.setProperty("tortafen.connectivity.probe", "127.0.0.1:1")
        try {
            sdk.pay.pay() // one runs already: nothing
            payDialog()!!.dismiss() // the player closes the pay window
            waitUntil { payCalls().size == 2 }
            // Dismissing the window ended the running payment, so this pay starts and fails its
            // connectivity check with 503.
            sdk.pay.pay()
            waitUntil { payCalls().size == 3 }
        } finally {
            System.setProperty("tortafen.connectivity.probe", "127.0.0.1:443")
        }
        assertEquals(listOf("payError:1404:Unexpected error. Code 1404", "payError:1:Payment cancelled",
            "payError:503:Internet connection required."), payCalls())
    }

    @After
    fun unpaid() {
        IapClient.purchaseIntentResult = null
        IapClient.purchaseResultInfo = null
        IapClient.ownedPurchasesResult = null
    }
}
