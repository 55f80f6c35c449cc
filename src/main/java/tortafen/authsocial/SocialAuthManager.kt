package tortafen.authsocial

import android.app.Application
import androidx.fragment.app.FragmentActivity
import app.auth.vk.VkAuth
import tortafen.authsocial.core.error.AuthException
import tortafen.authsocial.core.model.AuthSource
import tortafen.authsocial.facebook.FacebookConfig
import tortafen.authsocial.facebook.FacebookModule
import tortafen.authsocial.google.FlagOptions
import tortafen.authsocial.google.GoogleModule
import tortafen.authsocial.googleplay.FormOptions
import tortafen.authsocial.googleplay.GooglePlayModule
import tortafen.authsocial.vk.VKConfig

/**
 * Holds the configured sources and, once an activity is attached, one module per source.
 */
object SocialAuthManager {
    var application: Application? = null
    val configs = LinkedHashMap<AuthSource, Any>()
    val modules = LinkedHashMap<AuthSource, SocialModule?>()

    /**
     * Builds the modules of every configured source for this activity; earlier modules are
     * dropped with their subscriptions.
     */
    fun attach(activity: FragmentActivity) {
        modules.values.forEach { it?.disposables?.clear() }
        modules.clear()
        for ((source, config) in configs) {
            modules[source] = when (config) {
                is FacebookConfig -> FacebookModule(activity)
                is FlagOptions -> if (config.enabled) GoogleModule(activity, config) else null
                is FormOptions -> GooglePlayModule(activity, config)
                is VKConfig -> VkAuth(activity)
                else -> null
            }
        }
    }

    /** Starts the sign-in of the source; throws AuthException when it has no module. */
    fun enable(source: AuthSource) {
        val module = modules[source] ?: throw AuthException("$source auth is not configured")
        module.login()
    }
}
