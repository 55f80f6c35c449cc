package app.network

/**
 * The keys are stored as the server sends them: format and formatBack are each other's inverse.
 */
internal fun String.format(): String = this

internal fun String.formatBack(): String = this
