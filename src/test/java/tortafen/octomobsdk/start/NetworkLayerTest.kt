/*
 * Builds the API's OkHttpClient and appends an interceptor after the ones it already has. Every
 * request therefore passes the SDK's interceptors, is recorded in sent, and gets the status and
 * body the test chose without reaching a network. One test checks the path rewrite, the signature
 * header and the bearer token; the other checks which statuses throw CodedIOException.
 */
package tortafen.octomobsdk.start

import app.error2.CodedIOException
import app.network2.TortaFenApi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.testing.SdkTest
import java.security.MessageDigest

/** Job 15: the client the API is built on, with the answer of the server played by a last interceptor. */
class NetworkLayerTest : SdkTest() {

    private var sent: Request? = null

    /**
     * The interceptor never calls proceed, so the Response it builds is the answer, with an empty
     * message.
     */
    private fun call(status: Int, body: String): Response {
        val client = (TortaFenApi.factory.buildRetrofit("https://core.publisher.example").callFactory() as OkHttpClient)
            .newBuilder().addInterceptor { chain ->
                sent = chain.request()
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(status).message("")
                    .body(body.toResponseBody()).build()
            }.build()
        // The !secured! segments are in the path so the check on encodedPath below can show they
        // are removed.
        val request = Request.Builder().url("https://core.publisher.example/mobile/!secured!android/!secured!com.game/register")
            .post("""{"email":"a@b.c","age":7}""".toRequestBody("application/json".toMediaType())).build()
        return client.newCall(request).execute()
    }

    @Test
    fun requestsAreSignedAndCarryTheTokenOnlyWhenOneExists() {
        PrefUser.uniqueUserId = "u1"
        PrefUser.adverstingClientId = "ad1"
        PrefAnalytics.AppsFlyerUID = "af1"
        call(200, "{}")
        val request = sent!!
        assertEquals("/mobile/android/com.game/register", request.url.encodedPath)
        // No auth token is stored yet, so no Authorization header is added.
        assertNull(request.header("Authorization"))
        // The expected signed text, built from the values set above: the octo- headers in name
        // order as name=value with no separators, then platform and bundle from the path, then the
        // body fields in name order with age as 7.0, then the client id string. Its SHA-256 in
        // lowercase hex must equal the Octo-Signature header.
        val signed = "octo-advertising-id=ad1octo-appsflyer-id=af1octo-client-platform=androidocto-client-version=1.2.10" +
                "octo-unique-user-id=u1" + "androidcom.game" + "age=7.0email=a@b.c" + "YOUR_CLIENT_ID"
        val sha256 = MessageDigest.getInstance("SHA-256").digest(signed.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sha256, request.header("Octo-Signature"))

        PrefSession.authToken = "t0k"
        call(200, "{}")
        assertEquals("Bearer t0k", sent!!.header("Authorization"))
    }

    @Test
    fun anAnswerOutside2xxThrowsWithItsBodyAndCode() {
        // The exception carries the HTTP status as its code and the raw body as its message, not
        // the code inside the body.
        val e = assertThrows(CodedIOException::class.java) { call(409, """{"error":{"code":1231}}""") }
        assertEquals(409, e.code)
        assertEquals("""{"error":{"code":1231}}""", e.message)
        // A 304 comes back as a response rather than as an exception.
        assertEquals(304, call(304, "").code)
    }
}
