/*
 * Runs the SDK's Google Play billing against FakePlayBilling bound as Play's billing service. It
 * covers product details, consuming owned purchases, restore, and a purchase whose signature the
 * licence key does not verify. The play fixture lists one in-app product and one subscription and
 * owns one gems_100 purchase. Each test binds it before registerAsGuest so the billing start finds
 * it, then waits for onPayReady.
 */
package tortafen.octomobsdk.pay

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tortafen.octomobsdk.testing.SdkTest

class PlayBillingTest : SdkTest() {

    private val play = FakePlayBilling().apply {
        products += """{"productId":"gems_100","type":"inapp","title":"100 gems","description":"A pile of gems","price":"€0.99","price_amount_micros":990000,"price_currency_code":"EUR"}"""
        products += """{"productId":"vip_month","type":"subs","title":"VIP","description":"VIP for a month","price":"€4.99","price_amount_micros":4990000,"price_currency_code":"EUR","subscriptionPeriod":"P1M","freeTrialPeriod":"P1W"}"""
        owned["inapp"] = mutableListOf(purchase("gems_100", "play-token-1"))
    }

    /**
     * Purchase JSON as Play lists it; the token becomes both the orderId suffix and the
     * purchaseToken that consumePurchase matches on.
     */
    private fun purchase(sku: String, token: String) =
        """{"orderId":"GPA.$token","productId":"$sku","purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"$token"}"""

    @Test
    fun playListsTheDetailsAndOwnedPurchasesRestoreAndConsume() {
        play.bind(activity.application)
        registerAsGuest()
        waitUntil { "payReady" in calls }
        assertTrue(sdk.pay.isBillingReady())

        val gems = sdk.pay.purchaseDetails("gems_100")!!
        assertEquals(listOf("gems_100", "100 gems", "A pile of gems", false, "EUR", 990000L, 0.99, "€0.99"),
            listOf(gems.productId, gems.title, gems.description, gems.isSubscription, gems.currency, gems.priceLong, gems.priceValue, gems.priceText))
        val vip = sdk.pay.subscriptionDetails("vip_month")!!
        assertEquals(listOf("vip_month", true, 4990000L, "P1M", "P1W", true),
            listOf(vip.productId, vip.isSubscription, vip.priceLong, vip.subscriptionPeriod, vip.subscriptionFreeTrialPeriod, vip.haveTrialPeriod))
        // Details are asked per type and FakePlayBilling filters on type, so both an unknown sku
        // and an in-app sku asked as a subscription give null.
        assertNull(sdk.pay.purchaseDetails("no_such_sku"))
        assertNull(sdk.pay.subscriptionDetails("gems_100"))

        // the purchase Play listed when the billing started is consumed at Play
        assertTrue(sdk.pay.consume("gems_100"))
        // The first consume used up that purchase, so the second one returns false.
        assertFalse(sdk.pay.consume("gems_100"))
        // one made since (another device) is known only once restore loads the owned purchases
        play.owned["inapp"]!! += purchase("gems_500", "play-token-2")
        assertFalse(sdk.pay.consume("gems_500"))
        assertTrue(sdk.pay.restore())
        assertTrue(sdk.pay.consume("gems_500"))
        // Play received both tokens, in the order they were consumed.
        assertEquals(listOf("play-token-1", "play-token-2"), play.consumed)
    }

    @Test
    fun aFirstStartsPurchaseIsCheckedWithTheLicenceKeyTheKeysGave() {
        play.bind(activity.application)
        registerAsGuest()
        waitUntil { "payReady" in calls }
        // pay asks Play for a buy intent, and the developer payload it passes is kept in
        // play.payloads.
        sdk.pay.pay("gems_500")
        waitUntil { play.payloads.isNotEmpty() }
        // Play's answer carries a signature that the key does not verify
        val data = """{"orderId":"GPA.9","productId":"gems_500","purchaseTime":1700000000000,"purchaseState":0,"developerPayload":"${play.payloads.single()}","purchaseToken":"play-token-9"}"""
        // The result carries Play's purchase data and signature under request code 32459, as
        // Play's buy screen would return them.
        sdk.activityResult(32459, Activity.RESULT_OK, Intent().putExtra("RESPONSE_CODE", 0)
            .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVkIGVsc2V3aGVyZQ=="))
        waitUntil { calls.any { it.startsWith("payError:") } }
        // The unverified signature ends in onPayError with code 102 and no onPurchased.
        assertEquals(listOf("payError:102:null"), calls.filter { it.startsWith("purchased:") || it.startsWith("payError:") })
    }
}
