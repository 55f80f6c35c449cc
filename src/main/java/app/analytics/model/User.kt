package app.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * All fields are optional strings; unset ones are dropped from default Gson output.
 */
data class User(

	@field:SerializedName("country")
	var country: String? = null,

	@field:SerializedName("user_id")
	var userId: String? = null,

	@field:SerializedName("city")
	var city: String? = null,

	@field:SerializedName("ads_id")
	var adsId: String? = null,

	@field:SerializedName("bundle_id")
	var bundleId: String? = null,

	@field:SerializedName("platform_name")
	var platformName: String? = null,

	@field:SerializedName("lang")
	var lang: String? = null,

	@field:SerializedName("user_agent")
	var userAgent: String? = null
)
