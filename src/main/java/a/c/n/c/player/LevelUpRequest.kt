package a.c.n.c.player

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

/**
 * serverId defaults from PrefSession per construction; an explicit null skips the default
 * and stays null.
 */
class LevelUpRequest(@SerializedName("level")
                val level: Int? = null,
                @SerializedName("serverId")
                val serverId: Long? = PrefSession.gameServerId) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is LevelUpRequest -> level == other.level && serverId == other.serverId
        else -> false
    }

    /**
     * E.g. level 3 with serverId null gives 31 * 3 = 93.
     */
    override fun hashCode() = 31 * (level?.hashCode() ?: 0) + (serverId?.hashCode() ?: 0)

    override fun toString() = "LevelUpRequest(level=$level, serverId=$serverId)"

}
