/*
 * Bridge object exposed to page JavaScript. Each @JavascriptInterface method logs its call and
 * then either dismisses the hosting dialog or forwards to the analytic, auth, pay, server or API
 * parts of the TortaFen singleton. The optional parent decides what closes: a BaseDialog through
 * close(), a DialogFragment through dismissAllowingStateLoss(), and any other value, including
 * null, is ignored.
 */
package tortafen.octomobsdk

import android.util.Log
import android.webkit.JavascriptInterface
import androidx.fragment.app.DialogFragment
import app.session.ResponseIgnoreLambda
import app.sdk.ui.BaseDialog
import app.network2.TortaFenApi
import a.c.n.c.player.LevelUpRequest
import util.then
import util.requestWithDefaultsAndCallback
import tortafen.octomobsdk.network.request.billing.BillingTransitData
import tortafen.octomobsdk.shared.PrefSession
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNUSED")
internal class JavaScriptInterface(val parent: Any? = null) {

  private fun closeCurrentDialog() {
    when {
      parent is BaseDialog -> parent.close()
      // dismissAllowingStateLoss still dismisses after the fragment state has been saved instead
      // of throwing.
      parent is DialogFragment -> parent.dismissAllowingStateLoss()
    }
  }

  @Suppress("UNUSED_PARAMETER")
  @JavascriptInterface
  fun onClosePopup(popupName: String) {
    Log.d("TortaFen", "onClosePopup popupName=$popupName")
    closeCurrentDialog()
  }

  @JavascriptInterface
  fun onGameEntrance(nickname: String) {
    Log.d("TortaFen", "onGameEntrance nickname=$nickname")
    TortaFen.getInstance().analytic.pubEvent("game.entrance", nickname)
  }

  @JavascriptInterface
  fun onGameLevelUp(level: Int) {
    Log.d("TortaFen", "onGameLevelUp level=$level")
    // The level-up request is sent only while PrefSession.gameUserGUID is positive; its response
    // is discarded through ResponseIgnoreLambda.
    if (PrefSession.gameUserGUID > 0)
      TortaFenApi.factory.fetchApi("https://core.") { then(requestWithDefaultsAndCallback(it, request = LevelUpRequest(level)), ResponseIgnoreLambda()::invoke) }
  }

  @JavascriptInterface
  fun openAuthWindow() {
    Log.d("TortaFen", "openAuthWindow")
    TortaFen.getInstance().auth.auth()
  }

  @JavascriptInterface
  fun reloadGame() {
    Log.d("TortaFen", "reloadGame")
    closeCurrentDialog()
    TortaFen.getInstance().restartActivity()
  }

  @Throws(JSONException::class)
  @JavascriptInterface
  fun showRechargePopup(sku: String? = null, transit: String? = null) {
    Log.d("TortaFen", "showRechargePopup 1 sku=$sku transit=$transit")
    // A non-null transit string is parsed as JSON into BillingTransitData, and malformed JSON
    // makes JSONObject throw JSONException, hence @Throws. apply runs on the nullable result, so
    // pay receives null when transit is null.
    transit?.let { BillingTransitData(JSONObject(it)) }.apply {
      Log.d("TortaFen", "showRechargePopup 2 sku=$sku transit=$this")
      TortaFen.getInstance().pay.pay(sku, this)
    }
  }

  @JavascriptInterface
  fun showServerChoosePopup() {
    Log.d("TortaFen", "showServerChoosePopup")
    TortaFen.getInstance().server.changeServer()
  }
}
