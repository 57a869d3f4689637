/*
 * Drives the in-game actions menu under Robolectric against the stubbed game server. Each test
 * sets game settings on GameServer.game before launch, then opens the menu through TestGame and
 * clicks its buttons or picks in its language spinner. Results are read from the recorded SDK
 * callbacks, the calls the server received, the started intents and the stored preferences.
 * Network work finishes asynchronously, so assertions wait with idleUntil, or use settle when they
 * check that something did not change.
 */
package app.dialogs.actions

import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import app.dialogs.MessageDialog
import app.net.error.ApiError
import app.utils.translate
import com.tencent.tmgp.ttzg.TestGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowProcess
import stubs.GameServer
import stubs.idleUntil
import stubs.settle
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.TortaFen

@RunWith(RobolectricTestRunner::class)
class ActionsDialogTest {
    @get:Rule
    val game = TestGame()

    /**
     * Runs everything queued on the main looper, so that clicks and spinner changes take effect
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Finds the restart prompts by their fragment tag; the count shows whether a second pick
     * stacked another prompt on top.
     */
    private fun prompts() = game.activity.supportFragmentManager.fragments.filter { it.tag == "Change lang" }

    /**
     * A language switch reaches the server as a call whose path ends with /switch-lang.
     */
    private fun switches() = GameServer.calls.filter { it.path.endsWith("/switch-lang") }

    private fun View.button(id: Int) = findViewById<Button>(id)

    /**
     * setSelection with animate set to false fires the selection listener once the looper is
     * idled. Position 1 chooses ru, as the tests below read back.
     */
    private fun pick(menu: View, position: Int) {
        menu.findViewById<Spinner>(R.id.spLangs).setSelection(position, false)
        idle()
    }

    @Test
    fun menuShowsTranslatedLabelsTheSettingsButtonsAndTheVersionAndCloses() {
        // Setting buyVisible and communityEnabled to false is what the GONE checks for those two
        // buttons expect.
        GameServer.game["buyVisible"] = false
        GameServer.game["communityEnabled"] = false
        game.launch()
        // Translations load asynchronously after the language is set, so the test waits for the
        // Russian text of Support before it opens the menu.
        PrefGame.setLanguage("ru")
        assertTrue(idleUntil { translate("Support") == "Поддержка" })

        val menu = game.openMenu()
        assertEquals("Поддержка", menu.button(R.id.btSupport).text)
        assertEquals("Вход в аккаунт", menu.button(R.id.btAuth).text)
        assertEquals(View.VISIBLE, menu.button(R.id.btSupport).visibility)
        assertEquals(View.VISIBLE, menu.button(R.id.btServer).visibility)
        assertEquals(View.GONE, menu.button(R.id.btBuy).visibility)
        assertEquals(View.GONE, menu.button(R.id.btCommunity).visibility)
        assertEquals(View.VISIBLE, menu.findViewById<Spinner>(R.id.spLangs).visibility)
        assertEquals("TortaFen SDK v.1.2.7", menu.findViewById<TextView>(R.id.tvVersion).text)

        // Close dismisses the dialog, so no fragment tagged ActionsDialog remains.
        menu.button(R.id.btClose).performClick()
        idle()
        assertNull(game.menu())
    }

    @Test
    fun supportAndCommunityHideWithoutAnAddressAndTheSpinnerWithOneLanguage() {
        // A missing support email, a community url of a single space and a list of only one
        // language each hide their control.
        GameServer.game.remove("supportEmail")
        GameServer.game["communityUrl"] = " "
        GameServer.game["languages"] = listOf("en")
        game.launch()

        val menu = game.openMenu()
        assertEquals(View.GONE, menu.button(R.id.btSupport).visibility)
        assertEquals(View.GONE, menu.button(R.id.btCommunity).visibility)
        assertEquals(View.GONE, menu.findViewById<Spinner>(R.id.spLangs).visibility)
    }

    @Test
    fun serverSelectionChangesTheServerOrReportsTheError() {
        game.launch()
        val menu = game.openMenu()
        // The server choice is shown as a plain AlertDialog list; clicking item 1 picks the second
        // server, which reports id 2.
        menu.button(R.id.btServer).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        assertTrue(idleUntil { game.callbacks("onServerChanged").isNotEmpty() })
        assertEquals(listOf("2"), game.callbacks("onServerChanged")[0])
        // The chosen server id is saved into the session, and the test reads it back here.
        assertEquals(2, PrefSession.instance.gameServerId)

        // A path added to GameServer.refused is refused by the stub with 403, the code the error
        // callback carries.
        GameServer.refused += "/select-server"
        menu.button(R.id.btServer).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertTrue(idleUntil { game.callbacks("onServerChangeError").isNotEmpty() })
        assertEquals(403, (game.callbacks("onServerChangeError")[0][0] as ApiError).code)
        // The failed switch leaves the stored id at 2, the value from the first pick.
        assertEquals(2, PrefSession.instance.gameServerId)
    }

    @Test
    fun communityOpensItsUrlAccountLoginLogsInAgainAndCloseTheGameFinishesIt() {
        game.launch()
        val menu = game.openMenu()
        // Community starts an ACTION_VIEW intent on the game's communityUrl.
        menu.button(R.id.btCommunity).performClick()
        val intent = shadowOf(game.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://community.studio.example", intent.dataString)

        // Account login runs the guest login again, which gives a second LOGIN_CALLBACK and a
        // second /guest call.
        menu.button(R.id.btAuth).performClick()
        assertTrue(idleUntil { game.messages("LOGIN_CALLBACK").size == 2 })
        assertEquals(2, GameServer.calls.count { it.path.endsWith("/guest") })

        // Exit closes the menu and finishes the activity.
        menu.button(R.id.btExitGame).performClick()
        idle()
        assertNull(game.menu())
        assertTrue(game.activity.isFinishing)
    }

    @Test
    fun withoutCoreUrlPickingALanguageSwitchesSavesAndTranslatesAgain() {
        game.launch()
        val menu = game.openMenu()
        // Without a coreUrl, the pick is sent to the server at once with no prompt, carrying the
        // chosen code under lang in the JSON body.
        pick(menu, 1)
        assertTrue(idleUntil { game.callbacks("onLanguageChanged").isNotEmpty() })
        assertEquals("ru", switches().single().json["lang"].asString)
        assertEquals("ru", PrefGame.getLanguage())
        assertEquals(listOf("ru"), game.callbacks("onLanguageChanged")[0])
        // After the switch, the open menu replaces its labels with the new translations.
        assertTrue(idleUntil { menu.button(R.id.btSupport).text == "Поддержка" })
    }

    @Test
    fun aSwitchTheServerRefusesChangesNothing() {
        // With the switch refused, settle gives the failure time to arrive, and the test then
        // checks that the language and the callbacks are unchanged.
        GameServer.refused += "/switch-lang"
        game.launch()
        pick(game.openMenu(), 1)
        assertTrue(idleUntil { switches().isNotEmpty() })
        settle(300)
        assertEquals("en", PrefGame.getLanguage())
        assertEquals(emptyList<Any>(), game.callbacks("onLanguageChanged"))
    }

    @Test
    fun withCoreUrlTheRestartPromptAppearsOnceNoKeepsTheLanguageYesSwitchesAndRestarts() {
        // With a coreUrl set, a language change needs a restart, so a prompt appears before
        // anything is switched.
        GameServer.game["coreUrl"] = "https://core.studio.example"
        game.launch()
        val menu = game.openMenu()
        val spinner = menu.findViewById<Spinner>(R.id.spLangs)
        // Picking ru and then en while the prompt is up still leaves just one prompt, and that
        // prompt cannot be cancelled by back or by an outside touch.
        pick(menu, 1)
        pick(menu, 0)
        assertEquals(1, prompts().size)
        assertTrue(prompts()[0].let { it as MessageDialog }.let { !it.isCancelable })

        // No closes the prompt, moves the spinner back to position 0 and sends no switch.
        prompts()[0].requireView().findViewById<Button>(R.id.btNegative).performClick()
        idle()
        assertEquals(0, prompts().size)
        assertEquals(0, spinner.selectedItemPosition)
        assertEquals(0, switches().size)

        pick(menu, 1)
        // Yes saves ru and reports it, then restarts: the application starts a launcher intent and
        // the process is killed.
        prompts()[0].requireView().findViewById<Button>(R.id.btPositive).performClick()
        val restart = idleUntil { shadowOf(TortaFen.instance.application).peekNextStartedActivity() != null }
        assertTrue(restart)
        assertEquals("ru", PrefGame.getLanguage())
        assertEquals(listOf("ru"), game.callbacks("onLanguageChanged")[0])
        val intent = shadowOf(TortaFen.instance.application).nextStartedActivity
        // Masking keeps only the two task flags, so any other flags on the intent do not affect
        // the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
