/*
 * Opens a payment window in a dialog. onCreate sends shop_open, and onViewCreated shows the
 * progress bar and asks TortaFenApi's factory for an API, with SessionLoader as the receiver that
 * later fills sessionId and loads the billing page. transitData and sessionExtra must be set
 * before the view is created to reach the session request. payListener must be set before a
 * product is picked. onDestroy sends shop_close and then runs callBack. A lazily built id-to-view
 * cache keeps looked-up views until the view is destroyed.
 */
package app.ui.pay

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import tortafen.octomobsdk.R
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import app.sdk.ui.BaseDialog
import app.network2.TortaFenApi
import util.beVisible
import util.setVisibleIf

/**
 * PayDialog - shows payment options of the billing service to the user
 * */
class PayDialog : BaseDialog() {

    companion object {}

    var sessionId: String? = null
    var transitData: BillingTransitData? = null
    var sessionExtra: String? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, which
     * happens if a product is picked first.
     */
    lateinit var payListener:(productId:String, amount:Int, type:String, sessionId:String) -> Unit

    /**
     * Runs when the dialog is destroyed, after shop_close.
     */
    var callBack: () -> Unit = {}

    var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendAnalyticEvent("shop_open", null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        beVisible(findCachedView<ProgressBar>(R.id.pb)!!)
        TortaFenApi.factory.fetchApi("https://core.", SessionLoader(this))
    }

    /**
     * Returns null before the fragment has a view. A cached null is searched again on the next
     * call.
     */
    fun <T : View> findCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        @Suppress("UNCHECKED_CAST")
        var view: T? = viewCache!![id] as? T
        if (view == null) {
            // Nothing is cached while the fragment has no view yet
            val rootView = this.view ?: return null
            view = rootView.findViewById<T>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }
    /**
     * Call this only while the view exists, since the !! throws otherwise.
     */
    fun setLoading(loading: Boolean) {
        findCachedView<ProgressBar>(R.id.pb)!!.setVisibleIf(loading)
    }

    override fun onDestroy() {
        // The close event is sent before callBack and before super, mirroring the open event in
        // onCreate.
        sendAnalyticEvent("shop_close", null)
        callBack()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache drops views from the destroyed hierarchy, so a recreated view is
        // looked up afresh.
        viewCache?.clear()
    }

}
