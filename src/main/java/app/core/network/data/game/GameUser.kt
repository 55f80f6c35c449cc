/*
 * Game user id and guid from JSON; missing values read 0.
 */
package app.core.network.data.game

import com.google.gson.annotations.SerializedName

data class GameUser(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("guid") val guid: Long = 0,
)
