package app.helper.dialog

/**
 * A dialog's cancel action: answers false to the listener.
 */
class NoListener(private val listener: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        listener(false)
    }
}
