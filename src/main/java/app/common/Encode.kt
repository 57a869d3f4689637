package app.common

/**
 * The setting in the form Zendesk takes: the server sends the support settings as they are, so it
 * is returned unchanged.
 */
fun String.encode() = this
