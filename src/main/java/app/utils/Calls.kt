package app.utils

import app.net.error.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Awaits the call and hands its result to onSuccess or its failure, as an ApiError (code 0 when no
 * answer came), to onError; both run on the main thread.
 */
fun <T> Deferred<T>.launch(onSuccess: (T) -> Unit, onError: (ApiError) -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        val result = try {
            await()
        } catch (e: Exception) {
            onError(e as? ApiError ?: ApiError(e.message ?: e.toString(), 0))
            return@launch
        }
        onSuccess(result)
    }
}
