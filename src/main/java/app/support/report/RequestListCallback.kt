/*
 * Logs only, under the tag ZendeskSupport: the request count at debug level, and a failure's
 * reason as a warning.
 */
package app.support.report

import android.util.Log
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import zendesk.support.Request

/**
 * Receives the player's support requests on each poll.
 */
class RequestListCallback : ZendeskCallback<List<Request>>() {
    override fun onSuccess(result: List<Request>) {
        Log.d("ZendeskSupport", "support requests: ${result.size}")
    }

    override fun onError(error: ErrorResponse) {
        Log.w("ZendeskSupport", "support requests failed: ${error.reason}")
    }
}
