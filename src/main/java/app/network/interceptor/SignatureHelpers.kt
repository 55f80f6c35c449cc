/*
 * A Gson type token for String-keyed maps, and a lowercase hex SHA-256 of a string's bytes.
 */
package app.network.interceptor

import com.google.gson.reflect.TypeToken
import java.security.MessageDigest

class StringMapTypeToken : TypeToken<Map<String, Any>>()

internal fun String.sha256(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }
