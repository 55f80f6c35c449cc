package app.helper.api

import app.core.error.ErrorResponse
import app.error2.CodedIOException
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import util.handleApiError

/**
 * Body of util.thenApi: awaits the call and hands its value to the block. A failed call goes to
 * handleApiError; an API error body ({"error": {"code", "msg"}}) gives the exception the API's code
 * and localized message.
 */
class ThenApiBlock<T>(
    private val deferred: Deferred<T>,
    private val block: suspend (T) -> Unit,
    private val errorBack: (CodedIOException) -> Unit
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val value = try {
            deferred.await()
        } catch (e: Exception) {
            val coded = e as? CodedIOException ?: CodedIOException(e.message ?: e.toString(), null)
            val apiError = runCatching { Gson().fromJson(coded.message, ErrorResponse::class.java)?.error }.getOrNull()
            if (apiError?.code != null) {
                handleApiError(CodedIOException(apiError.getLocalizedMessage(), apiError.code), errorBack)
            } else {
                handleApiError(coded, errorBack)
            }
            return
        }
        block(value)
    }
}
