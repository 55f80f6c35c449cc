package app.error2

/**
 * An error that carries only its message.
 */
class PaymentException(message: String) : RuntimeException(message)
