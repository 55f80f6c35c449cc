package app.network.server

import com.google.gson.annotations.SerializedName

/**
 * Body of select-server: the id the server page handed back in server://id.
 */
data class ServerSelectRequest(
    @SerializedName("serverId") val serverId: Int,
)
