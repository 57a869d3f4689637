/*
 * Tests login, the stored user ids, logout and how requests refresh the token or the game session
 * first, against the stubbed server through TestGame. User ids are read from the USERHASHINFO
 * preferences, and the token in each LOGIN_CALLBACK to Unity shows which id a login reported.
 * Timestamps in tortafen_session are moved back so that the next call finds its token or session
 * near the end. The order of the calls the server recorded then shows what ran first.
 */
package tortafen.octomobsdk

import android.content.Context
import app.net.error.ApiError
import com.tencent.tmgp.ttzg.TestGame
import java.security.MessageDigest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.GameServer
import stubs.idleUntil
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val game = TestGame()
    /**
     * Read through the activity on each access, so it is the same file the game writes.
     */
    private val users get() = game.activity.getSharedPreferences("USERHASHINFO", Context.MODE_PRIVATE)

    /**
     * The token of each LOGIN_CALLBACK sent to Unity, in order.
     */
    private fun loginCallbacks() = game.messages("LOGIN_CALLBACK").map { (it as JSONObject).getString("token") }

    @Test
    fun refusedLoginReachesOnUserAuthFailureThenUnityLoginLogsInAndReusesTheId() {
        // With /guest refused, launch waits for onUserAuthFailure instead of a session key. The
        // 403 arrives as an ApiError, Unity gets no login callback and the state stays NONE.
        GameServer.refused += "/guest"
        game.launch(loggedIn = false)
        assertEquals(403, (game.callbacks("onUserAuthFailure")[0][0] as ApiError).code)
        assertEquals(emptyList<String>(), loginCallbacks())
        assertEquals(LoginState.NONE, TortaFen.instance.getLoginState())

        GameServer.refused.clear()
        // Unity's Login retries the guest login, and the id it reports is the one kept under
        // GAME_USER_HASH_KEY_GUEST.
        game.activity.Login("")
        assertTrue(idleUntil { loginCallbacks().isNotEmpty() })
        val id = users.getLong("GAME_USER_HASH_KEY_GUEST", 0)
        assertEquals(listOf(id.toString()), loginCallbacks())
        assertEquals(id, game.callbacks("onUserAuthSuccess")[0][0])
        // A game.login analytics event carries that id as its value.
        assertTrue(idleUntil { game.events().contains("game.login" to id.toInt()) })

        // A second Login reuses the stored id and answers at once, with no wait and no further
        // /guest call.
        val guestLogins = GameServer.calls.count { it.path.endsWith("/guest") }
        game.activity.Login("")
        assertEquals(listOf(id.toString(), id.toString()), loginCallbacks())
        assertEquals(guestLogins, GameServer.calls.count { it.path.endsWith("/guest") })
    }

    @Test
    fun oldKeyMovesToTheUserKeyAndLogoutLogsInAgain() {
        game.launch()
        val guest = users.getLong("GAME_USER_HASH_KEY_GUEST", 0)
        assertEquals(listOf(guest.toString()), loginCallbacks())
        // An id under the bare GAME_USER_HASH_KEY is taken by the next Login: it is reported,
        // moved to GAME_USER_HASH_KEY_USER and removed from the old key.
        users.edit().putLong("GAME_USER_HASH_KEY", 555).commit()

        game.activity.Login("")
        assertEquals("555", loginCallbacks().last())
        assertEquals(555, users.getLong("GAME_USER_HASH_KEY_USER", 0))
        assertEquals(0, users.getLong("GAME_USER_HASH_KEY", 0))

        // Logout clears the user id and starts a fresh guest login, which receives a different
        // guest id.
        game.activity.Logout("")
        assertEquals(0, users.getLong("GAME_USER_HASH_KEY_USER", 0))
        assertTrue(idleUntil { loginCallbacks().size == 3 })
        val newGuest = users.getLong("GAME_USER_HASH_KEY_GUEST", 0)
        assertNotEquals(guest, newGuest)
        assertEquals(newGuest.toString(), loginCallbacks().last())
    }

    @Test
    fun theStoredIdsOutliveTheActivity() {
        game.launch()
        val stored = users.all
        // Pausing, stopping and destroying the activity leaves the stored ids unchanged.
        game.controller.pause().stop().destroy()
        assertEquals(stored, users.all)
    }

    @Test
    fun aCallNearTokenExpiryRefreshesTheTokenFirst() {
        game.launch()
        val refreshToken = PrefSession.getRefreshToken()
        val prefs = game.activity.getSharedPreferences("tortafen_session", Context.MODE_PRIVATE)
        // Moving the save time back by 3570 seconds leaves 30 seconds of a 3600-second lifetime,
        // near enough to expiry that the next call refreshes first.
        prefs.edit().putLong("token_timestamp", System.currentTimeMillis() / 1000 - 3600 + 30).commit()
        TortaFen.instance.analytic.pubEvent("game.entrance", "Hero")
        assertTrue(idleUntil { GameServer.calls.any { it.path.contains("game.entrance") } })
        // The refresh goes to the auth host with the old refresh token in its path, and it must be
        // recorded before the event call.
        val refresh = GameServer.calls.indexOfFirst { it.host == "auth.studio.example" && it.path.endsWith("/token/refresh/$refreshToken") }
        assertTrue(refresh in 0 until GameServer.calls.indexOfFirst { it.path.contains("game.entrance") })
        // The new tokens are saved, and the last call carries the new access token.
        assertNotEquals(refreshToken, PrefSession.getRefreshToken())
        assertEquals("Bearer ${PrefSession.getAccessToken()}", GameServer.calls.last().headers["Authorization"])
    }

    @Test
    fun aCallStillGoesOutWhenTheTokenRefreshFails() {
        game.launch()
        // With the refresh refused, the event call is still sent rather than dropped.
        GameServer.refused += "/token/refresh"
        val prefs = game.activity.getSharedPreferences("tortafen_session", Context.MODE_PRIVATE)
        prefs.edit().putLong("token_timestamp", System.currentTimeMillis() / 1000 - 3600 + 30).commit()
        TortaFen.instance.analytic.pubEvent("game.entrance", "Hero")
        assertTrue(idleUntil { GameServer.calls.any { it.path.contains("game.entrance") } })
    }

    @Test
    fun aCallNearTheGameSessionsEndReloadsTheGameOnTheCoreHostFirst() {
        game.launch()
        val prefs = game.activity.getSharedPreferences("tortafen_session", Context.MODE_PRIVATE)
        // The same 30-second margin, applied this time to the game session timestamp.
        prefs.edit().putLong("session_timestamp", System.currentTimeMillis() / 1000 - 3600 + 30).commit()
        val before = GameServer.calls.size
        TortaFen.instance.analytic.pubEvent("game.entrance", "Hero")
        assertTrue(idleUntil { GameServer.calls.any { it.path.contains("game.entrance") } })
        val calls = GameServer.calls.drop(before)
        val event = calls.indexOfFirst { it.host == "analytics.studio.example" && it.path.contains("game.entrance") }
        // Reloading the game data from the core host comes before the analytics call.
        assertTrue(calls.indexOfFirst { it.host == "core.studio.example" && it.path.matches(Regex("/platforms/android/apps/[^/?]+")) } in 0 until event)
    }

    @Test
    fun everyRequestCarriesTheOctoHeadersAndItsSignature() {
        game.launch()
        // Every recorded call, the guest login included, carries these five Octo- headers.
        for (call in GameServer.calls) {
            for (name in listOf("Unique-User-ID", "Advertising-ID", "Client-Version", "Client-Platform", "AppsFlyer-ID")) {
                assertTrue("$name in $call", call.headers.names().contains("Octo-$name"))
            }
        }
        val guest = GameServer.calls.first { it.path.endsWith("/guest") }
        // The guest login goes out without an Authorization header, while the last call carries
        // the stored access token.
        assertEquals(null, guest.headers["Authorization"])
        assertEquals("Bearer ${PrefSession.getAccessToken()}", GameServer.calls.last().headers["Authorization"])

        // The signature is recomputed from the octo- headers other than Octo-Signature, lowercased
        // and sorted. The segments and the body locale are appended below, and the result is
        // hashed with SHA-256 into lowercase hex.
        val headers = guest.headers.filter { it.first.startsWith("octo-", true) && !it.first.equals("Octo-Signature", true) }
            .map { "${it.first.lowercase()}=${it.second}" }.sorted().joinToString("")
        // The leading slash makes the first split element empty, so indices 2 and 3 are the second
        // and third path segments.
        val paths = guest.path.split('/')[2] + guest.path.split('/')[3]
        val expected = MessageDigest.getInstance("SHA-256").digest("${headers}${paths}locale=${JSONObject(guest.body).getString("locale")}".toByteArray())
            .joinToString("") { "%02x".format(it) }
        assertEquals(expected, guest.headers["Octo-Signature"])
    }
}
