/*
 * Shared callback that does nothing, for places where a listener is required.
 */
package app.session

object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
