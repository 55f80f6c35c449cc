/*
 * Holds the readiness flag the event helpers check, and builds the register payload posted to the
 * backend. isAnalyticReady turns true only after initAnalytics has once found an Amplitude key.
 */
package tortafen.octomobsdk.features.analytics

import android.app.Application
import android.os.Build
import app.analytics.model.AnalyticsData
import app.analytics.model.AnalyticsRegisterRequest
import app.analytics.model.Device
import app.analytics.model.Social
import app.analytics.model.User
import app.network2.TortaFenApi
import com.amplitude.api.Amplitude
import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson
import tortafen.authsocial.core.model.AuthResult2
import tortafen.octomobsdk.events.releaseStoredAnalyticData
import tortafen.octomobsdk.events.sendAnalyticEvent
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefUser
import util.then

/**
 * Starts Amplitude and AppsFlyer with the stored keys; events sent before that wait in
 * EventsHelper's queue.
 */
class Analytic(val application: Application) {

    /**
     * Only initAnalytics sets it, and only to true; nothing resets it.
     */
    private var ready = false

    /** Runs again once the app keys are stored; until then events stay queued. */
    fun initAnalytics() {
        val amplitudeKey = PrefUser.amplitudeKey
        // A null or blank Amplitude key skips everything, AppsFlyer included.
        if (amplitudeKey.isNullOrBlank()) return
        // The device id is overwritten with the internal client id on each run, so Amplitude and
        // the register request's userId share one id.
        PrefUser.deviceId = PrefUser.internalClientId
        Amplitude.getInstance().initialize(application, amplitudeKey).setDeviceId(PrefUser.deviceId)
        // AppsFlyer is optional: without a token only Amplitude starts, yet ready still becomes
        // true.
        PrefUser.appsflyerToken?.takeIf { it.isNotBlank() }?.let { key ->
            AppsFlyerLib.getInstance().init(key, null, application)
            AppsFlyerLib.getInstance().startTracking(application)
        }
        // Set before the queue is released, so isAnalyticReady already reports true while stored
        // events are sent.
        ready = true
        releaseStoredAnalyticData()
    }

    fun isAnalyticReady(): Boolean = ready

    fun pubEvent(eventName: String, data: Any?) {
        sendAnalyticEvent(eventName, data)
    }

    /**
     * Joins the social profile from the sign-in result, the device's build fields and the stored
     * game and user prefs into one request.
     */
    fun logRegister(result: AuthResult2) {
        val request = AnalyticsRegisterRequest(
            data = AnalyticsData(
                social = Social(
                    accessToken = result.token,
                    id = result.userId,
                    name = result.fullName,
                    firstName = result.firstName,
                    email = result.email,
                    platform = result.source?.name
                ),
                device = Device(
                    model = Build.MODEL,
                    brand = Build.BRAND,
                    manufacture = Build.MANUFACTURER,
                    androidSdk = Build.VERSION.SDK_INT
                ),
                user = User(
                    userId = PrefUser.internalClientId,
                    adsId = PrefUser.adverstingClientId,
                    bundleId = PrefGame.gameBundle,
                    platformName = PrefGame.getPlatformName(),
                    lang = PrefGame.currentLang
                )
            )
        )
        // The request goes as a JSON string, and the empty then block ignores the reply.
        TortaFenApi.factory.fetchApi("https://misc.") { api ->
            then(api.postEvent(Gson().toJson(request))) { }
        }
    }
}
