/*
 * Gson-mapped wrapper holding an optional API error under the key "error".
 */
package app.core.error

import com.google.gson.annotations.SerializedName
import tortafen.common.network.ApiError

data class ErrorResponse(
    @SerializedName("error")
    var error: ApiError? = null,
)
