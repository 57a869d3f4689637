package app.dialogs.actions

import app.net.error.ApiError

// Errors of the language switch are ignored
object EmptyErrorHandler : (ApiError) -> Unit {
    /**
     * Does nothing, so a failed request leaves the stored language unchanged.
     */
    override fun invoke(p1: ApiError) {
    }
}
