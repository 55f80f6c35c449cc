/*
 * Passes responses with a 2xx or 304 status through unchanged, and throws a CodedIOException
 * carrying the body text and status code for any other status.
 */
package app.network.interceptor

import app.error2.CodedIOException
import okhttp3.Interceptor
import okhttp3.Response

class ResponseErrorInterceptor : Interceptor{

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val responseCode = response.code
        // For example, 204 and 304 pass, while 301 or 404 throw.
        val isError = responseCode.toString().startsWith("2").not() && responseCode.toString() != "304"
        if (isError) {
            // A null body gives the message "Api error"; if reading the body fails, an empty
            // message and code 0 are thrown instead.
            val error = runCatching { (response.body?.string() ?: "Api error") to response.code }.getOrNull() ?: ("" to 0)
            throw CodedIOException(error.first, error.second)
        }
        return response
    }
}
