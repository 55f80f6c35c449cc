package app.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * Sections left null are omitted when Gson uses default settings.
 */
data class AnalyticsData(

	@field:SerializedName("social")
	var social: Social? = null,

	@field:SerializedName("device")
	var device: Device? = null,

	@field:SerializedName("user")
	var user: User? = null
)
