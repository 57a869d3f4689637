/*
 * Checks the support button and the start-up of Zendesk in the launched game against the stubbed
 * server. Without a supportUrl, Support opens a mailto intent and posts a device report to the
 * misc host; with one, it opens that url. The Zendesk test changes the game settings on the server
 * and logs in again so the SDK reloads them. It then calls initZendesk to see when Zendesk starts
 * and whether it can be started again.
 */
package app.support.report

import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.tencent.tmgp.ttzg.TestGame
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.GameServer
import stubs.idleUntil
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefUser
import zendesk.core.Zendesk
import zendesk.support.Support

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    @get:Rule
    val game = TestGame()

    /**
     * Opens the menu, presses Support and returns the intent the activity started.
     */
    private fun pressSupport(): Intent {
        val menu = game.openMenu()
        menu.findViewById<Button>(R.id.btSupport).performClick()
        return shadowOf(game.activity).nextStartedActivity
    }

    @Test
    fun supportWritesToTheSupportAddressAndSendsTheReport() {
        game.launch()
        val intent = pressSupport()
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        // The address is the game's support email as the stub serves it.
        assertEquals("mailto:support@studio.example", intent.dataString)

        // The report is sent asynchronously after the intent, which is why the test waits for it.
        assertTrue(idleUntil { GameServer.calls.any { it.path == "/support/mobile" } })
        val report = GameServer.calls.single { it.path == "/support/mobile" }
        assertEquals("misc.studio.example", report.host)
        assertEquals("Support", report.json["title"].asString)
        val text = report.json["text"].asString
        // Each expected line must appear whole, with a line break on both sides, so a line such as
        // DEVICE_VERSION = 350 would not match DEVICE_VERSION = 35.
        for (line in listOf(
            "BundleID = com.espritgames.sanctuary", "Publish type = GOOGLE", "Internal Client ID = ${PrefUser.internalClientId()}",
            "User game current nikname = ${PrefUser.nickname}", "DEVICE_VERSION = 35",
            "DEVICE_NUMBER_OF_PROCESSORS = ${Runtime.getRuntime().availableProcessors()}", "DEVICE_LANGUAGE = en"
        )) {
            assertTrue(line, text.contains("\n$line\n"))
        }
    }

    @Test
    fun withASupportUrlSupportOpensIt() {
        GameServer.game["supportUrl"] = "https://support.studio.example"
        game.launch()
        val intent = pressSupport()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://support.studio.example", intent.dataString)
    }

    @Test
    fun zendeskStartsOnceItsSettingsAreKnownAndPollsEveryMinute() {
        game.launch()
        // Without any Zendesk settings, launch does not initialise Zendesk.
        assertFalse(Zendesk.INSTANCE.isInitialized)

        GameServer.game += mapOf("zendeskUrl" to "https://help.studio.example", "zendeskAppId" to "app-1")
        // Logging in again reloads the game data; the test takes a second /translations call as
        // the sign that the reload has finished.
        TortaFen.instance.auth.auth(null)
        assertTrue(idleUntil { GameServer.calls.count { it.path == "/translations" } == 2 })
        ZendeskSupport.initZendesk(TortaFen.instance.application)
        // A url and an app id alone are not enough: without zendeskSecret, initZendesk leaves
        // Zendesk uninitialised.
        assertFalse(Zendesk.INSTANCE.isInitialized)

        GameServer.game["zendeskSecret"] = "client-1"
        TortaFen.instance.auth.auth(null)
        // Once the secret is served, the reload starts Zendesk by itself, with no explicit
        // initZendesk call.
        assertTrue(idleUntil { Zendesk.INSTANCE.isInitialized })
        assertEquals(listOf("https://help.studio.example", "app-1", "client-1"), Zendesk.INSTANCE.run { listOf(url, applicationId, clientId) })
        // The identity name joins the username and the nickname with a third part that is null
        // here.
        assertEquals("${PrefUser.username} - ${PrefUser.nickname} - null", Zendesk.INSTANCE.identity.name)
        val requests = Support.INSTANCE.provider().requestProvider()
        // One poll happens at start and another after 60 seconds of main looper time.
        assertEquals(1, requests.polls)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals(2, requests.polls)

        // Once started, Zendesk keeps its first url: a changed zendeskUrl followed by another
        // initZendesk does not initialise it again.
        GameServer.game["zendeskUrl"] = "https://other.studio.example"
        TortaFen.instance.auth.auth(null)
        assertTrue(idleUntil { GameServer.calls.count { it.path == "/translations" } == 4 })
        ZendeskSupport.initZendesk(TortaFen.instance.application)
        assertEquals("https://help.studio.example", Zendesk.INSTANCE.url)
    }
}
