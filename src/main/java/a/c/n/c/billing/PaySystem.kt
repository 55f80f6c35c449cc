/*
 * A payment system's id and name, each null when the JSON omits it.
 */
package a.c.n.c.billing

import com.google.gson.annotations.SerializedName

data class PaySystem(
        @SerializedName("id")
        val id: Int? = null,
        @SerializedName("name")
        val name: String? = null)
