/*
 * Stores analytics values in Kotpref-backed preferences.
 */
package tortafen.octomobsdk.shared

import com.appsflyer.AppsFlyerLib
import com.chibatching.kotpref.KotprefModel

object PrefAnalytics : KotprefModel(){
    /**
     * The fallback UID is read from AppsFlyer when this object is created.
     */
    var AppsFlyerUID: String by stringPref(
        AppsFlyerLib.getInstance().getAppsFlyerUID(context)
    )
    var isFirstLaunch: Boolean by booleanPref(true)
}
