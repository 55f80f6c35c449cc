/*
 * Wraps a Fuel request as a Single: subscribing runs the request synchronously on the subscribing
 * thread and emits its deserialized Result, so HTTP failures arrive as a FuelError inside
 * onSuccess rather than through onError.
 */
package app.auth.rx

import com.github.kittinunf.fuel.core.Deserializable
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.requests.tryCancel
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.result.Result
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

/**
 * Fuel response source
 */
class FuelResponseSource<T : Any>(
        private val request: Request,
        private val deserializable: Deserializable<T>
) : SingleOnSubscribe<Result<T, FuelError>> {

    override fun subscribe(emitter: SingleEmitter<Result<T, FuelError>>) {
        val result = request.response(deserializable).third
        emitter.onSuccess(result)

        emitter.setCancellable {
            request.tryCancel()
        }
    }
}
