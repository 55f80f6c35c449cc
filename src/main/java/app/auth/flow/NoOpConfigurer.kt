package app.auth.flow

import tortafen.authsocial.vk.VKConfig

object NoOpConfigurer : (VKConfig) -> Unit {
    /**
     * Leaves every VKConfig field exactly as it was passed in.
     */
    override fun invoke(options: VKConfig) {}
}
