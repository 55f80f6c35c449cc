/*
 * Keeps user identity, social-login, location and third-party service settings as properties
 * persisted in SharedPreferences through Kotpref, so the values survive process restarts; each
 * property reads and writes its own key, which Kotpref names after the property by default.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel

/**
 * A singleton, so every caller shares one preference file; Kotpref must be initialised with a
 * Context before the first property access.
 */
object PrefUser : KotprefModel() {

    /**
     * Until written, these return the given default; assigning null stores a null string, which
     * SharedPreferences treats as removing the key, so later reads fall back to this default
     * rather than null.
     */
    var authAppIdFb: String? by nullableStringPref("YOUR_FACEBOOK_APP_ID")
    var authAppIdVk : String? by nullableStringPref("YOUR_VK_APP_ID")

    var authAppIdGoogle : String? by nullableStringPref("1")
    var authAppIdGooglePlay : String? by nullableStringPref("1")

    /**
     * No default is given, so these read null until set.
     */
    var internalClientId : String? by nullableStringPref()
    var uniqueUserId : String? by nullableStringPref()
    var deviceId : String? by nullableStringPref()
    var adverstingClientId : String? by nullableStringPref()

    var country : String? by nullableStringPref()
    var city : String? by nullableStringPref()

    /**
     * Non-null strings that read as empty until set.
     */
    var userName by stringPref("")
    var email by stringPref("")
    var platform by stringPref("")
    var userNikNameSocial by stringPref("")
    var userIdSocial by stringPref("")
    var userNikName by stringPref("")
    var profilePicture by stringPref("")
    var gender by stringPref("")
    var age by stringPref("")
    var birthday by stringPref("")

    var amplitudeKey by nullableStringPref()

    var appsflyerToken by nullableStringPref()

    var adMobAppId by stringPref("")
    var FirebaseApplicationId by nullableStringPref()
    var FirebaseApiKey by nullableStringPref()
    var FirebaseDatabaseUrl by nullableStringPref()
    var FirebaseStorageBucket by nullableStringPref()
    var FirebaseClientTokenId by nullableStringPref()

    var googleOAuthWebId : String? by nullableStringPref()
    var googleBillingLicenseKey : String? by nullableStringPref()
    var facebookKey : String? by nullableStringPref()
    /**
     * Reads 0 while unset.
     */
    var vkKey : Int by intPref() // 0
}
