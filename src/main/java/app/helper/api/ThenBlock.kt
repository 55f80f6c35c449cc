package app.helper.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Body of util.then: awaits the call and hands its value to the block; a failed call is only
 * printed.
 */
class ThenBlock<T>(
    private val deferred: Deferred<T>,
    private val block: suspend (T) -> Unit
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val value = try {
            deferred.await()
        } catch (e: Exception) {
            e.printStackTrace()
            return
        }
        block(value)
    }
}
