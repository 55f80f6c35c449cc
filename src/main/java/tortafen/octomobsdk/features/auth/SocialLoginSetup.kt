/*
 * Fills a SocialAuthBuilder with one config each for Facebook, Google, Google Play and VK. Each
 * config takes its stored PrefUser value where it needs one, then passes through its configurer.
 * initializeSdks runs this and merges the resulting map into SocialAuthManager.
 */
package tortafen.octomobsdk.features.auth

import app.auth.flow.EnableFlagConfigurer
import app.auth.flow.LargeModeConfigurer
import app.auth.flow.NoOpConfigurer
import app.auth.flow.RestoreSavedValueConfigurer
import app.network.formatBack
import tortafen.authsocial.SocialAuthBuilder
import tortafen.authsocial.core.model.AuthSource
import tortafen.authsocial.facebook.FacebookConfig
import tortafen.authsocial.google.FlagOptions
import tortafen.authsocial.googleplay.FormOptions
import tortafen.authsocial.vk.VKConfig
import tortafen.octomobsdk.shared.PrefUser

internal object SocialLoginSetup : Function1<SocialAuthBuilder, Unit> {

    override fun invoke(authBuilder: SocialAuthBuilder) {
        // A missing Facebook key becomes an empty application id, but the Facebook entry is still
        // added; the Google client token id below is handled the same way.
        var facebookAppId = PrefUser.facebookKey?.formatBack() ?: ""
        var socialConfig = FacebookConfig()
        socialConfig.applicationId = facebookAppId
        LargeModeConfigurer.invoke(socialConfig)
        authBuilder.configs[AuthSource.FACEBOOK] = socialConfig

        var clientTokenId = PrefUser.FirebaseClientTokenId?.formatBack() ?: ""
        var googleConfig = FlagOptions()
        googleConfig.clientTokenId = clientTokenId
        EnableFlagConfigurer.invoke(googleConfig)
        authBuilder.configs[AuthSource.GOOGLE] = googleConfig

        // The Google Play and VK configs read no stored values; they are shaped only by their
        // configurers.
        var googleSetting = FormOptions()
        RestoreSavedValueConfigurer.invoke(googleSetting)
        authBuilder.configs[AuthSource.GOOGLE_PLAY] = googleSetting

        var vkSetting = VKConfig()
        NoOpConfigurer.invoke(vkSetting)
        authBuilder.configs[AuthSource.VK] = vkSetting
    }
}
