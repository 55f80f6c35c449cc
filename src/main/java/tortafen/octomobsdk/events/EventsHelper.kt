/*
 * Routes analytics events and user properties to Amplitude, Facebook and AppsFlyer, and reports
 * nickname and level changes to the game backend. While the analytic component reports not ready,
 * events and properties are queued in two in-memory lists. releaseStoredAnalyticData later replays
 * properties, then events, through the same entry points and clears both lists. Once ready,
 * sendAnalyticEvent sends each event to the three per-service senders, then applies the backend
 * and user-property side effects.
 */
package tortafen.octomobsdk.events

import android.os.Bundle
import androidx.annotation.Keep
import util.requestWithDefaultsAndCallback
import util.then
import app.network2.TortaFenApi
import a.c.n.c.player.EntranceRequest
import a.c.n.c.player.LevelUpRequest
import app.session.user.ResponseSkipLambda
import app.session.user.ResponseVoidLambda
import app.session.user.UserProperty
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import org.json.JSONException
import org.json.JSONObject

@Keep
const val GAME_ON_ENTRANCE_WITH_NICKNAME = "game.entrance"

@Keep
const val GAME_LEVEL_UP = "game.levelUp"

const val AUTH_ERROR = "auth_error"

const val BILLING_ERROR = "billing_error"
const val BILLING_PURCHASE = "billing_purchase"

var fbLogger: AppEventsLogger? = null

/**
 * Events captured before analytics is ready, kept in arrival order; drained only by
 * releaseTempEvents.
 */
private val tempEvents: MutableList<Event> = ArrayList()

internal fun sendAnalyticEvent(eventName: String, data: Any? = null) {
    if (!TortaFen.getInstance().analytic.isAnalyticReady()) {
        tempEvents.add(Event(eventName, data))
        return
    }

    sendAmplitudeEvent(eventName, data)
    sendFacebookEvent(eventName, data)
    sendAppsflyerEvent(eventName, data)

    // An entrance counts only with a String nickname and a positive game user GUID; the nickname
    // is saved locally before the backend update is requested.
    if (eventName == GAME_ON_ENTRANCE_WITH_NICKNAME && data is String && PrefSession.gameUserGUID > 0) {
        PrefUser.userNikName = data

        TortaFenApi.factory.fetchApi("https://core.") { api ->
            val request = EntranceRequest(data)
            then(api.updateNickname(
                PrefGame.getPlatformName(),
                PrefSession.gameUserGUID.toString(), request
            ), ResponseVoidLambda()::invoke)
        }
    } else if (eventName == GAME_LEVEL_UP) {
        if (data is Int && PrefSession.gameUserGUID > 0) {
            TortaFenApi.factory.fetchApi("https://core.") { api ->
                val levelUpRequest = LevelUpRequest(data)
                with(api) {
                    then(requestWithDefaultsAndCallback(this, request = levelUpRequest),
                        ResponseSkipLambda()::invoke
                    )
                }
            }
        }

        // Runs for every level-up event, even when data is not an Int or no GUID is set, so the
        // property takes whatever value was passed.
        setAnalyticUserProperty(eventName, data)
    }
}

internal fun releaseTempEvents() {
    for (event in tempEvents) {
        sendAnalyticEvent(event.eventName, event.data)
    }

    // Cleared only after the whole loop has replayed every queued event.
    tempEvents.clear()
}


internal fun sendAmplitudeEvent(eventName: String, data: Any? = null) {
    val eventProperties = JSONObject()
    // A JSONException is swallowed, for example when data is Double.NaN, and the event is still
    // logged with empty properties.
    try {
        eventProperties.put(eventName, data)
    } catch (ignore: JSONException) {
    }

    // Amplitude logging is skipped entirely until a device id is stored.
    if (PrefUser.deviceId != null) {
        Amplitude.getInstance().logEvent(eventName, eventProperties)
    }
}

internal fun sendAppsflyerEvent(eventName: String, data: Any? = null) {
    // Purchase events are never forwarded to AppsFlyer from here.
    if (eventName == BILLING_PURCHASE)
        return
    AppsFlyerLib.getInstance().trackEvent(
        TortaFen.getInstance().application, eventName,
        mapOf(eventName to data)
    )
}

internal fun sendFacebookEvent(eventName: String, data: Any? = null) {
    if (!FacebookSdk.isInitialized())
        return

    // The logger is created once, on first use, and reused for all later events.
    if (fbLogger == null) {
        fbLogger = AppEventsLogger.newLogger(TortaFen.getInstance().application)
    }

    // For example, a level-up with data 5 logs the achieved-level event with fb_level "5", while a
    // non-Int level logs nothing. Other events are logged by name only, without data.
    if (eventName == GAME_LEVEL_UP) {
        if (data is Int) {
            val bundle = Bundle()
            bundle.putString("fb_level", data.toString())
            fbLogger?.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle)
        }
    } else fbLogger?.logEvent(eventName)
}

internal fun setAnalyticUserProperty(property: String, value: Any? = null) {
    if (!TortaFen.getInstance().analytic.isAnalyticReady()) {
        tempProperties.add(UserProperty(property, value))
        return
    }

    if (PrefUser.deviceId != null) {
        val identify = Identify()
        identify.set(property, value)
        Amplitude.getInstance().identify(identify, true)
    }
}

/**
 * Properties queued before analytics is ready; replayed and cleared by releaseTempProperties.
 */
private val tempProperties: MutableList<UserProperty> = ArrayList()

internal fun releaseTempProperties() {
    for (property in tempProperties) {
        setAnalyticUserProperty(property.property, property.value)
    }

    tempProperties.clear()
}

internal fun releaseStoredAnalyticData() {
    // Properties are applied before queued events are replayed.
    releaseTempProperties()
    releaseTempEvents()
}

const val PROP_REFERER = "referer"
const val PROP_REFERER_BEGIN = "prop_referer_begin"
const val PROP_REFERER_CLICK = "prop_referer_click"
