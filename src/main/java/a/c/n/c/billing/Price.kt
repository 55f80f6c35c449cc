/*
 * A price's amount and currency, each null when the JSON leaves them out.
 */
package a.c.n.c.billing

import com.google.gson.annotations.SerializedName

data class Price(
        @SerializedName("amount")
        val amount: Double? = null,
        @SerializedName("currency")
        val currency: String? = null)
