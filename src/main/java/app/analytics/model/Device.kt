package app.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * The wire keys come from SerializedName, not the property names. Unlike the other fields,
 * screen_orient and android_sdk default to 0, so unset values still get sent.
 */
data class Device(

	@field:SerializedName("is_tablet")
	var isTablet: Boolean? = null,

	@field:SerializedName("screen_res")
	var screenRes: String? = null,

	@field:SerializedName("board_hardware")
	var boardHardware: String? = null,

	@field:SerializedName("screen_orient")
	var screenOrient: Int? = 0,

	@field:SerializedName("incremental")
	var incremental: String? = null,

	@field:SerializedName("android_sdk")
	var androidSdk: Int? = 0,

	@field:SerializedName("manufacture")
	var manufacture: String? = null,

	@field:SerializedName("list_apps")
	var listApps: MutableList<ListAppsItem>? = null,

	@field:SerializedName("serial")
	var serial: String? = null,

	@field:SerializedName("host")
	var host: String? = null,

	@field:SerializedName("fingerprint")
	var fingerprint: String? = null,

	@field:SerializedName("model")
	var model: String? = null,

	@field:SerializedName("id")
	var id: String? = null,

	@field:SerializedName("brand")
	var brand: String? = null
)
