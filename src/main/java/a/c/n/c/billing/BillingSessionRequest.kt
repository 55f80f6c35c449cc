/*
 * Gson body naming the game user and server for a billing session, with optional BillingOptions
 * nested under "options". Equality and hashing cover all three fields and use BillingOptions' own
 * equals and hashCode for the nested part.
 */
package a.c.n.c.billing

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefSession

/**
 * Omitted ids are read from PrefSession at each construction, not once.
 */
class BillingSessionRequest(
        @SerializedName("gameUserId")
        val gameUserId: Long = PrefSession.gameUserId,
        @SerializedName("gameServerId")
        val gameServerId: Long = PrefSession.gameServerId,
        @SerializedName("options")
        var options: BillingOptions? = null) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is BillingSessionRequest -> gameUserId == other.gameUserId && gameServerId == other.gameServerId && options == other.options
        else -> false
    }

    /**
     * Folds the fields in declaration order: ids 1 and 2 with no options give 31 * (31 * 1 + 2) +
     * 0 = 1023.
     */
    override fun hashCode() = 31 * (31 * gameUserId.hashCode() + gameServerId.hashCode()) + (options?.hashCode() ?: 0)

    override fun toString() = "BillingSessionRequest(gameUserId=$gameUserId, gameServerId=$gameServerId, options=$options)"
}
