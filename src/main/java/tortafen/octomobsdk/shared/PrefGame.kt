/*
 * Keeps game settings in Kotpref-backed preferences. They cover init parameters such as the
 * bundle, URLs and publish type, launcher button visibility and floating-button geometry, and
 * locale settings. Each property returns its default until a value is written. Several defaults
 * are computed from the device locale and configuration when the object is first initialized.
 * getPlatformName maps the stored publish type to a platform label.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import java.util.Locale

object PrefGame : KotprefModel(){

    //INIT PARAMS
    var gameBundle: String by stringPref("")
    var htmlGameUrl: String? by nullableStringPref()
    var publishType: PublishType by enumValuePref(PublishType.GOOGLE)
    var passwordRestoreURL: String? by nullableStringPref()
    var isAutoGuestAllowed: Boolean by booleanPref(true)
    var allowBackButtonForWebView: Boolean by booleanPref(true)

    //LAUNCHER PARAMS
    var supportURL: String? by nullableStringPref()
    var communityURL: String? by nullableStringPref()
    var showBtServer: Boolean by booleanPref(true)
    var showBtExit: Boolean by booleanPref(true)
    var showBtAuth: Boolean by booleanPref(true)
    var showBtCommunity: Boolean by booleanPref(true)
    var showBtSupport: Boolean by booleanPref(true)
    var bgColor: String by stringPref("#66000000")
    var showBtBuy: Boolean by booleanPref(true)
    var showFloatingButton: Boolean by booleanPref(false)
    var fbXPercent: Int by intPref(0)
    var fbYPercent: Int by intPref(0)
    var fbWidth: Int by intPref(0)
    var fbHeight: Int by intPref(0)

    //LOCALES PARAMS
    var currentLang: String by stringPref(Locale.getDefault().language)
    val supportedLangs: MutableSet<String> by stringSetPref(emptySet())
    val currentCounty: String by stringPref(context.resources.configuration.locale.country)

    /**
     * For example, publishType HUAWEI returns "huawei", GOOGLE returns "android" and APK returns
     * "android_apk".
     */
    fun getPlatformName() : String{
       return when(publishType){
            PublishType.HUAWEI -> "huawei"
            PublishType.GOOGLE -> "android"
            PublishType.APK -> "android_apk"
            else -> "android_apk"
        }
    }


}
