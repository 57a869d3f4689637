package app.net.error

import java.io.IOException

/**
 * A failed call: the server's answer and its HTTP code, or 0 when no answer came.
 */
class ApiError(message: String, val code: Int) : IOException(message)
