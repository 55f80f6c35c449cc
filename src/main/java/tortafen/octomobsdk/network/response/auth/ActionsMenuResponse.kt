/*
 * Carries server settings for which menu buttons show, the background colour and where a floating
 * button sits, and copies them into PrefGame. Every field may be missing, so saveToPref fills in a
 * default for each null.
 */
package tortafen.octomobsdk.network.response.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

data class ActionsMenuResponse(
	// Buttons visibility
	@SerializedName("show_bt_server")
	val showBtServer: Boolean? = null,
	@SerializedName("show_bt_exit")
	val showBtExit: Boolean? = null,
	@SerializedName("show_bt_auth")
	val showBtAuth: Boolean? = null,
	@SerializedName("show_bt_community")
	val showBtCommunity: Boolean? = null,
	@SerializedName("show_bt_support")
	val showBtSupport: Boolean? = null,
	@SerializedName("bg_color")
	val bgColor: String? = null,
	@SerializedName("show_bt_buy")
	val showBtBuy: Boolean? = null,
	@SerializedName("show_floating_button")
	val showFloatingButton: Boolean? = false,
	@SerializedName("fb_x_Percent")
	val fbXPercent: Int? = null,
	@SerializedName("fb_y_Percent")
	val fbYPercent: Int? = null,
	@SerializedName("fb_width")
	val fbWidth: Int? = null,
	@SerializedName("fb_height")
	val fbHeight: Int? = null
) {

	internal fun saveToPref() {

		// Button flags default to shown, so an absent field never hides a button and only an
		// explicit false does.
		PrefGame.showBtServer = showBtServer ?: true
		PrefGame.showBtExit = showBtExit ?: true
		PrefGame.showBtAuth = showBtAuth ?: true
		PrefGame.showBtCommunity = showBtCommunity ?: true
		PrefGame.showBtSupport = showBtSupport ?: true
		PrefGame.showBtBuy = showBtBuy ?: true
		PrefGame.bgColor = bgColor ?: "#66000000"
		// The floating button is the reverse: it shows only on an explicit true, and null or false
		// both leave it off.
		PrefGame.showFloatingButton = showFloatingButton == true
		PrefGame.fbXPercent = fbXPercent ?: 0
		PrefGame.fbYPercent = fbYPercent ?: 0
		PrefGame.fbWidth = fbWidth ?: 0
		PrefGame.fbHeight = fbHeight ?: 0
	}
}
