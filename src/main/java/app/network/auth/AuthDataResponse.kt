/*
 * Describes the configuration the server returns for authentication. Gson fills it by matching
 * each @SerializedName key to a Kotlin property, and the keys' casing varies from "FirebaseApiKey"
 * to "actions_menu". Nullable strings and nested objects (Updater, ActionsMenuResponse,
 * SupportInfo) start as null, while the six boolean flags for login buttons, auto guest and the
 * web view back button start as true. The class only carries data, so callers must handle any null
 * field themselves.
 */
package app.network.auth

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.network.response.auth.ActionsMenuResponse
import tortafen.octomobsdk.network.response.auth.Updater

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * and a parsed reply that omits a key keeps the default shown here rather than Gson's zero value.
 * zendesk is a val and cannot be reassigned after parsing, unlike the var fields.
 */
data class AuthDataResponse(
    @SerializedName("FirebaseDatabaseUrl")
    var firebaseDatabaseUrl: String? = null,

    @SerializedName("FirebaseApplicationId")
    var firebaseApplicationId: String? = null,

    @SerializedName("facebookKey")
    var facebookKey: String? = null,

    @SerializedName("googleOAuthWebId")
    var googleOAuthWebId: String? = null,

    @SerializedName("FirebaseClientTokenId")
    var firebaseClientTokenId: String? = null,

    @SerializedName("vkKey")
    var vkKey: String? = null,

    @SerializedName("FirebaseApiKey")
    var firebaseApiKey: String? = null,

    @SerializedName("FirebaseStorageBucket")
    var firebaseStorageBucket: String? = null,

    @SerializedName("authAppIdFb")
    var authAppIdFb: String? = null,

    @SerializedName("authAppIdGoogle")
    var authAppIdGoogle: String? = null,

    @SerializedName("authAppIdGooglePlay")
    var authAppIdGooglePlay: String? = null,

    @SerializedName("authAppIdVk")
    var authAppIdVk: String? = null,

    @SerializedName("googleBillingLicenseKey")
    var googleBillingLicenseKey: String? = null,

    @SerializedName("adMobAppId")
    var adMobAppId: String? = null,

    @SerializedName("amplitudeToken")
    var amplitudeToken: String? = null,

    @SerializedName("appsflyerToken")
    var appsflyerToken: String? = null,

    @SerializedName("showFBLoginButton")
    var showFBLoginButton: Boolean = true,

    @SerializedName("showGoogleLoginButton")
    var showGoogleLoginButton: Boolean = true,

    @SerializedName("showGooglePlayLoginButton")
    var showGooglePlayLoginButton: Boolean = true,

    @SerializedName("showVKLoginButton")
    var showVKLoginButton: Boolean = true,

    @SerializedName("passwordRestoreURL")
    var passwordRestoreURL: String? = null,

    @SerializedName("isAutoGuestAllowed")
    var isAutoGuestAllowed: Boolean = true,

    @SerializedName("updater")
    var updater: Updater? = null,

    @SerializedName("allowBackButtonForWebView")
    var allowBackButtonForWebView: Boolean = true,

    @SerializedName("supportURL")
    var supportURL: String? = null,

    @SerializedName("communityURL")
    var communityURL: String? = null,

    @SerializedName("actions_menu")
    var actionsMenu: ActionsMenuResponse? = null,

    @SerializedName("zendesk")
    val zendesk: SupportInfo? = null,

    ) {
    // Replaces the generated data-class toString, so a property added to the constructor will not
    // appear in this text until it is also added to the template. The text includes the raw key
    // and token values.
    override fun toString(): String {
        return "AuthDataResponse(firebaseDatabaseUrl=$firebaseDatabaseUrl, firebaseApplicationId=$firebaseApplicationId, facebookKey=$facebookKey, googleOAuthWebId=$googleOAuthWebId, firebaseClientTokenId=$firebaseClientTokenId, vkKey=$vkKey, firebaseApiKey=$firebaseApiKey, firebaseStorageBucket=$firebaseStorageBucket, authAppIdFb=$authAppIdFb, authAppIdGoogle=$authAppIdGoogle, authAppIdGooglePlay=$authAppIdGooglePlay, authAppIdVk=$authAppIdVk, googleBillingLicenseKey=$googleBillingLicenseKey, adMobAppId=$adMobAppId, amplitudeToken=$amplitudeToken, appsflyerToken=$appsflyerToken, showFBLoginButton=$showFBLoginButton, showGoogleLoginButton=$showGoogleLoginButton, showGooglePlayLoginButton=$showGooglePlayLoginButton, showVKLoginButtonToken=$showVKLoginButton, passwordRestoreURL=$passwordRestoreURL, isAutoGuestAllowed=$isAutoGuestAllowed, updater=$updater, allowBackButtonForWebView=$allowBackButtonForWebView, supportURL=$supportURL, communityURL=$communityURL, actionsMenuResponse=$actionsMenu, zendesk=$zendesk)"
    }
}
