/*
 * Reads the request once before sending, strips every !secured! marker from its URL, hashes the
 * collected parts with the key from TortaFen.instance, and forwards the cleaned request carrying
 * the lowercase hex digest.
 */
package app.net.interceptor

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import tortafen.octomobsdk.TortaFen
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

// Adds an Octo-Signature header: SHA-256 hex of the sorted octo- headers,
// the secured path segments, the sorted body fields and the secret key
class SignatureInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val signatureHeaders = mutableListOf<String>()
        val signaturePaths = mutableListOf<String>()
        val signatureBody = mutableListOf<String>()
        val secretKey = TortaFen.instance.secretKey
        val originalRequest = chain.request()

        // Only the first value of a repeated octo- header is signed, under its lowercased name.
        for (entry in originalRequest.headers.toMultimap()) {
            if (entry.key.startsWith("octo-", true))
                signatureHeaders.add("${entry.key.lowercase(Locale.US)}=${entry.value.first()}")
        }

        // Path parts keep their URL order and are not sorted; a segment !secured!42 contributes
        // 42.
        for (segment in originalRequest.url.encodedPathSegments) {
            if (segment.startsWith("!secured!")) signaturePaths.add(segment.replace("!secured!", ""))
        }

        val request = originalRequest.newBuilder()
            .url(originalRequest.url.toString().replace("!secured!", "")).build()

        val requestBody = request.body
        // A non-empty body must parse as a JSON object; Gson turns numbers into doubles, so a
        // field 5 is signed as 5.0.
        if (requestBody != null && requestBody.contentLength() != 0L) {
            val mapType = object : TypeToken<Map<String, Any>>() {}.type
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            val map = Gson().fromJson<Map<String, Any>>(buffer.readUtf8(), mapType)
            for (entry in map) signatureBody.add("${entry.key}=${entry.value}")
        }

        // Parts are joined with no separators: header octo-a=1, path 42, body x=y and key K give
        // octo-a=142x=yK.
        val signatureString = "${signatureHeaders.sorted().joinToString("")}${signaturePaths.joinToString("")}${signatureBody.sorted().joinToString("")}$secretKey"
        val signature = MessageDigest.getInstance("SHA-256")
            .digest(signatureString.toByteArray())
            .joinToString("") { "%02x".format(it) }

        return chain.proceed(request
            .newBuilder()
            .addHeader("Octo-Signature", signature)
            .build())
    }
}
