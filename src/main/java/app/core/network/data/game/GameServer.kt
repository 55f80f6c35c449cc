/*
 * Game server id and external id from JSON; a missing id reads 0.
 */
package app.core.network.data.game

import com.google.gson.annotations.SerializedName

data class GameServer(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("externalId") val externalId: String? = null,
)
