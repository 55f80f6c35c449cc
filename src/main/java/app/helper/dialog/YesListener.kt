package app.helper.dialog

/**
 * A dialog's confirm action: answers true to the listener.
 */
class YesListener(private val listener: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() {
        listener(true)
    }
}
