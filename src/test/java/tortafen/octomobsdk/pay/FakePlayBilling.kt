package tortafen.octomobsdk.pay

import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Google Play's billing service as the anjlab BillingProcessor binds it, answering what the test sets:
 * the products Play lists (details JSON with their "type") and the purchases the player owns per type.
 * Only the calls of the SDK's restore, consume, details and purchase are answered; a purchase opens a
 * screen that the test answers, and the payloads Play was given are kept.
 */
class FakePlayBilling : IInAppBillingService.Stub() {
    val products = mutableListOf<String>()
    val owned = mutableMapOf<String, MutableList<String>>()
    val consumed = mutableListOf<String>()
    val payloads = mutableListOf<String?>()

    /** Play's bind intent reaches this binder. */
    fun bind(app: Application) = shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
        ComponentName("com.android.vending", "InAppBillingService"), this)

    private fun ok() = Bundle().apply { putInt("RESPONSE_CODE", 0) }

    override fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skus: Bundle) = ok().apply {
        val ids = skus.getStringArrayList("ITEM_ID_LIST")!!
        putStringArrayList("DETAILS_LIST", ArrayList(products.filter {
            JSONObject(it).run { getString("type") == type && getString("productId") in ids } }))
    }

    override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?) = ok().apply {
        val data = owned[type].orEmpty()
        putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(data))
        putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(data.map { "signature" }))
    }

    override fun consumePurchase(apiVersion: Int, packageName: String?, purchaseToken: String): Int {
        consumed += purchaseToken
        owned["inapp"]?.removeAll { JSONObject(it).getString("purchaseToken") == purchaseToken }
        return 0
    }

    override fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?): Int = unused()
    override fun getBuyIntent(apiVersion: Int, packageName: String?, sku: String?, type: String?, developerPayload: String?) = ok().apply {
        payloads += developerPayload
        putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, Intent(), PendingIntent.FLAG_IMMUTABLE))
    }
    override fun stub(apiVersion: Int, packageName: String?, type: String?): Int = unused()
    override fun getBuyIntentToReplaceSkus(apiVersion: Int, packageName: String?, oldSkus: List<String>?, newSku: String?, type: String?, developerPayload: String?): Bundle = unused()
    override fun getBuyIntentExtraParams(apiVersion: Int, packageName: String?, sku: String?, type: String?, developerPayload: String?, extraParams: Bundle?): Bundle = unused()
    override fun getPurchaseHistory(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?, extraParams: Bundle?): Bundle = unused()
    override fun isBillingSupportedExtraParams(apiVersion: Int, packageName: String?, type: String?, extraParams: Bundle?): Int = unused()

    private fun unused(): Nothing = throw UnsupportedOperationException("not a call of the SDK's tested paths")
}
