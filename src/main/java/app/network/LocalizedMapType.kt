/*
 * Gson type token for a map from String to LocalesResponse.
 */
package app.network

import app.network.locale.LocalesResponse
import com.google.gson.reflect.TypeToken

class LocalizedMapType : TypeToken<Map<String, LocalesResponse>>()
