package app.session

import retrofit2.Response

/**
 * Only holds a response set by the caller; invoking does nothing.
 */
class ResponseIgnoreLambda {
    var response: Response<*>? = null

    // The response is received but not used
    suspend operator fun invoke(response: Response<Void>) = Unit
}
