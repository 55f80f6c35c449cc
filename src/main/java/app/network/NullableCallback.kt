package app.network

/**
 * Lets callers invoke unconditionally; a null callback makes invoke a no-op.
 */
class NullableCallback(val callback: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        callback?.invoke()
    }
}
