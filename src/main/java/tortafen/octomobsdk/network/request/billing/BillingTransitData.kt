/*
 * Holds a billing payload and turns map, JSON or plain-string input into one value, which data
 * returns as is or nested under key when key is set.
 */
package tortafen.octomobsdk.network.request.billing

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class BillingTransitData(
	@SerializedName("key")
	var key: String? = null,
	@SerializedName("value")
	var value: Any
) {

	constructor(value: Map<String, Any>)
			: this(key = null, value = value)

	constructor(json: JSONObject)
			: this(key = null, value = Gson().fromJson(json.toString(), HashMap::class.java))

	/**
	 * A bare string is wrapped as a one-entry map under billing_data, so this path gives data a
	 * map shape.
	 */
	constructor(value: String)
			: this(key = null, value = mapOf("billing_data" to value))

	// Wrapped as a single-entry map under the key when one is set
	var data: Any? = null
		get() = key?.run {
			mapOf(this to value)
		} ?: value
}
