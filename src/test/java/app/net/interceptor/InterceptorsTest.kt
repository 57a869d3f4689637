/*
 * Tests the two OkHttp interceptors on their own against a MockWebServer. One test covers how
 * SignatureInterceptor rewrites the path and computes the signature header. The other covers which
 * status codes ErrorInterceptor turns into ApiError.
 */
package app.net.interceptor

import app.net.error.ApiError
import java.security.MessageDigest
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.GameServer
import tortafen.octomobsdk.TortaFen

@RunWith(RobolectricTestRunner::class)
class InterceptorsTest {
    private val server = MockWebServer()

    init {
        // the JVM's trust store is set before the first client is built
        GameServer.start()
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun signatureSortsOctoHeadersAndBodyFieldsKeepsSecuredPathOrderAndDropsTheMarker() {
        server.enqueue(MockResponse())
        val client = OkHttpClient.Builder().addInterceptor(SignatureInterceptor()).build()
        client.newCall(
            Request.Builder().url(server.url("/!secured!p2/x/!secured!p1"))
                .header("Octo-B", "2").addHeader("octo-a", "1").addHeader("octo-a", "9").header("X-Other", "3")
                .post("""{"b":5,"a":"x"}""".toRequestBody()).build()
        ).execute().close()

        val request = server.takeRequest()
        // The !secured! markers are removed from the path that is actually sent.
        assertEquals("/p2/x/p1", request.path)
        // Worked example: the octo- headers are lowercased and sorted, and a repeated header
        // contributes its first value (octo-a=1, not 9), while X-Other is left out. Next come the
        // secured segments p2 and p1 in path order, with x dropped, then the body fields sorted by
        // key, with 5 written as 5.0, then the secret key. The SHA-256 digest is written as
        // lowercase hex.
        val expected = MessageDigest.getInstance("SHA-256")
            .digest("octo-a=1octo-b=2p2p1a=xb=5.0${TortaFen.instance.secretKey}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        assertEquals(expected, request.getHeader("Octo-Signature"))
    }

    @Test
    fun errorInterceptorPasses2xxAnd304AndTurnsEveryOtherAnswerWithItsBodyIntoApiError() {
        // Turning off followRedirects lets the 302 reach the interceptor instead of being
        // followed.
        val client = OkHttpClient.Builder().followRedirects(false).addInterceptor(ErrorInterceptor()).build()
        // Returns the status code on success, or the ApiError's code and message as a pair when
        // the interceptor throws.
        fun answer(code: Int, body: String = ""): Any = try {
            server.enqueue(MockResponse().setResponseCode(code).setBody(body))
            client.newCall(Request.Builder().url(server.url("/")).build()).execute().use { it.code }
        } catch (e: ApiError) {
            e.code to e.message
        }
        assertEquals(204, answer(204))
        assertEquals(304, answer(304))
        // A 302 becomes an error whose message is the response body.
        assertEquals(302 to "moved", answer(302, "moved"))
    }
}
