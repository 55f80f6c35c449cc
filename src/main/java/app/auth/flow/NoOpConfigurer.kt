package app.auth.flow

import app.auth.vk.ConfigOptions

object NoOpConfigurer : (ConfigOptions) -> Unit {
    /**
     * Leaves every ConfigOptions field exactly as it was passed in.
     */
    override fun invoke(options: ConfigOptions) {}
}
