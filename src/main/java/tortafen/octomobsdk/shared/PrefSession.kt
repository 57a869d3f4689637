/*
 * Stores the login state, the auth tokens and the game session in one private preferences file,
 * and every getter reads that file again through prefs on each access. saveToken and
 * saveGameSession each record the save time in whole seconds. A reader can then compare the
 * timestamp plus the lifetime with the current time to see how much of a token or session is left.
 */
package tortafen.octomobsdk.shared

import tortafen.octomobsdk.network.response.gamedata.GameDataResponse

/**
 * The login state, the auth tokens and the game session. Timestamps and lifetimes are in seconds.
 */
object PrefSession {
    private const val FILE = "tortafen_session"

    /**
     * Returns the object itself, so PrefSession.instance.gameServerId and PrefSession.gameServerId
     * read the same value.
     */
    val instance get() = this

    /**
     * When nothing has been saved yet, the timestamps, lifetimes and ids all read 0. The token
     * lifetime is stored as an Int, while the session lifetime is stored as a Long.
     */
    val tokenTimestamp get() = prefs(FILE).getLong("token_timestamp", 0)
    val tokenLifetime get() = prefs(FILE).getInt("token_lifetime", 0)
    val sessionTimestamp get() = prefs(FILE).getLong("session_timestamp", 0)
    val sessionLifetime get() = prefs(FILE).getLong("session_lifetime", 0)
    val gameUserId get() = prefs(FILE).getLong("game_user_id", 0)
    val gameServerId get() = prefs(FILE).getLong("game_server_id", 0)

    fun getAccessToken(): String? = prefs(FILE).getString("access_token", null)

    fun getRefreshToken(): String? = prefs(FILE).getString("refresh_token", null)

    fun getSessionKey(): String? = prefs(FILE).getString("session_key", null)

    /**
     * With no state stored, this falls back to the name of NONE. A stored name that matches no
     * LoginState constant makes valueOf throw.
     */
    fun getLoginState() = LoginState.valueOf(prefs(FILE).getString("login_state", null) ?: LoginState.NONE.name)

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    fun setLoginState(loginState: LoginState) = prefs(FILE).edit().putString("login_state", loginState.name).apply()

    /**
     * Keeps new tokens, timed from now.
     */
    fun saveToken(accessToken: String?, refreshToken: String?, lifetime: Int) = prefs(FILE).edit()
        .putString("access_token", accessToken)
        .putString("refresh_token", refreshToken)
        .putInt("token_lifetime", lifetime)
        .putLong("token_timestamp", System.currentTimeMillis() / 1000)
        .apply()

    /**
     * Keeps a new game session, timed from now.
     */
    fun saveGameSession(session: GameDataResponse.Session) = prefs(FILE).edit()
        .putString("session_key", session.key)
        .putLong("session_lifetime", session.lifetime)
        .putLong("game_user_id", session.gameUserId)
        .putLong("game_server_id", session.gameServerId)
        .putLong("session_timestamp", System.currentTimeMillis() / 1000)
        .apply()
}
