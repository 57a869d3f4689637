package app.net.response.keys

/**
 * The app's keys; nothing reads them yet.
 */
class AppKeysResponse
