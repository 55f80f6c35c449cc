package app.error2

import java.io.IOException

/**
 * The code is nullable and may be reassigned after the exception is built.
 */
open class CodedIOException(message: String, var code: Int?) : IOException(message)
