package app.network

/**
 * Implements the function type, so it fits any () -> Unit parameter and does nothing.
 */
class NoOpCallback : () -> Unit {
    override fun invoke() {}
}
