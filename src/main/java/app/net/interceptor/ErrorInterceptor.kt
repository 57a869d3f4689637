/*
 * Checks the status code as text after proceeding and throws ApiError carrying the body text and
 * status instead of returning the response.
 */
package app.net.interceptor

import app.net.error.ApiError
import okhttp3.Interceptor
import okhttp3.Response

// Turns every response that is neither 2xx nor 304 into an ApiError
class ErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (!response.code.toString().startsWith("2") && response.code.toString() != "304") {
            // A failed body read yields an empty message and code 0.
            val (errorString, code) = try {
                (response.body?.string() ?: "Api error") to response.code
            } catch (e: Throwable) { null } ?: ("" to 0)
            throw ApiError(errorString, code)
        }
        return response
    }
}
