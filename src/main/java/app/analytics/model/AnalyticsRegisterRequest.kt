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
	var D: D? = D(),

	@field:SerializedName("v")
	var V: String? = "1.2.10",

	@field:SerializedName("ts")
	var ts: Long? = Date().getTime()
)
