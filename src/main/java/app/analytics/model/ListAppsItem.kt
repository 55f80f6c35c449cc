package app.analytics.model

import com.google.gson.annotations.SerializedName

/**
 * Holds only an id, fixed once built.
 */
data class ListAppsItem(
	@field:SerializedName("id")
		val id: String? = null
)
