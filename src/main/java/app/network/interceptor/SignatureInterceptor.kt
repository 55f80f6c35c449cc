package app.network.interceptor

import com.google.gson.Gson
import tortafen.octomobsdk.TortaFen
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.util.Locale

class SignatureInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val headerParamNamesSigned: MutableList<String> = mutableListOf()
        val pathParamNamesSigned: MutableList<String> = mutableListOf()
        val paramsSigned: MutableList<String> = mutableListOf()

        val secretKey = TortaFen.getInstance().secretKey

        val initialRequest = chain.request()

        initialRequest.headers.toMultimap().forEach { header ->
            if (header.key.startsWith("octo-", true)) {
                // Only the first value of a repeated header enters the signature.
                headerParamNamesSigned.add("${header.key.lowercase(Locale.US)}=${header.value.first()}")
            }
        }

        // Secured segments keep their URL order in the signature, unlike headers and body fields,
        // which are sorted.
        initialRequest.url.encodedPathSegments.forEach { segment ->
            if (segment.startsWith("!secured!")) {
                pathParamNamesSigned.add(segment.replace("!secured!", ""))
            }
        }

        val request = initialRequest
            .newBuilder()
            .url(initialRequest.url.toString().replace("!secured!", ""))
            .build()

        val requestBody = initialRequest.body

        // A body of unknown length (-1) is still read; only a body of length zero is skipped.
        if (requestBody != null && requestBody.contentLength() != 0L) {
            val mapType = StringMapTypeToken().type
            val gson = Gson()
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            val params = gson.fromJson<Map<String, Any>>(buffer.readUtf8(), mapType)
            params.forEach {
                paramsSigned.add("${it.key}=${it.value}")
            }
        }

        // Signature: sorted octo- headers, secured path segments, sorted body params, then the secret key
        val sha256 = "${headerParamNamesSigned.sorted().joinToString("")}${pathParamNamesSigned.joinToString("")}${paramsSigned.sorted().joinToString("")}${secretKey}".sha256()

        val builder = request
            .newBuilder()
            .addHeader("Octo-Signature", sha256)

        return chain.proceed(builder.build())
    }
}
