/*
 * Persists support-desk settings and request IDs in Kotpref-backed preferences.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

object PrefSupport : KotprefModel() {
    var zendeskUrl by nullableStringPref ()
    var zendeskClientId by nullableStringPref ()
    var zendeskAppId by nullableStringPref ()
    /**
     * Declared val, so it changes by mutating the returned set; starts empty.
     */
    val zendeskReqsIDsWithSysComment by stringSetPref (emptySet())
}
