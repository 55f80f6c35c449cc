package tortafen.authsocial

import android.app.Application
import tortafen.authsocial.core.model.AuthSource

/**
 * Collects the config of each source before it is handed to SocialAuthManager.
 */
class SocialAuthBuilder(val application: Application) {
    val configs = LinkedHashMap<AuthSource, Any>()
}
