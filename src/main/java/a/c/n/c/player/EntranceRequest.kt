/*
 * Gson body carrying a nickname. A null nickname hashes to 0 and equals any other request whose
 * nickname is null.
 */
package a.c.n.c.player

import com.google.gson.annotations.SerializedName

class EntranceRequest(@SerializedName("nickname")
                 val nickname: String? = null) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is EntranceRequest -> nickname == other.nickname
        else -> false
    }

    override fun hashCode() = nickname?.hashCode() ?: 0

    override fun toString() = "EntranceRequest(nickname=$nickname)"

}
