package app.analytics.model

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Gson writes these under the keys t, d, v and ts; ts defaults to the construction time in epoch
 * milliseconds.
 */
data class AnalyticsRegisterRequest(

	@field:SerializedName("t")
	var T: Int? = null,

	@field:SerializedName("d")
	var data: AnalyticsData? = AnalyticsData(),

	@field:SerializedName("v")
	var version: String? = "1.2.10",

	@field:SerializedName("ts")
	var ts: Long? = Date().getTime()
)
