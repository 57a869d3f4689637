/*
 * Runs the game activity under Robolectric and checks which analytic events its Unity-facing calls
 * produce, read from game.events() as name and value pairs. Each test makes all its calls first
 * and reads the events once at the end through sent or idleUntil.
 */
package tortafen.octomobsdk.features.analytic

import android.widget.Button
import com.tencent.tmgp.ttzg.TestGame
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.GameServer
import stubs.idleUntil
import stubs.settle
import tortafen.octomobsdk.R

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @get:Rule
    val game = TestGame()

    /**
     * Builds a role with seven keys, all as strings; tests remove one key to check that an
     * incomplete role sends no event.
     */
    private fun role(id: String, level: String) = JSONObject(
        mapOf(
            "roleId" to id, "roleName" to "Hero $id", "roleLevel" to level, "serverId" to "1", "serverName" to "S1",
            "roleCreateTime" to "1700000000", "roleLevelTime" to "1700000100"
        )
    )

    /**
     * Calls settle(300) before reading, so events from the calls made just before are counted; it
     * keeps only pairs whose name is one of names.
     */
    private fun sent(vararg names: String): List<Pair<String, Any?>> {
        settle(300)
        return game.events().filter { it.first in names }
    }

    @Test
    fun enterGameSendsTheEntranceWithTheRoleNameAndAMissingKeySendsNothing() {
        game.launch()
        game.activity.SendEnterGameMsg(role("1", "5").toString())
        // Role 2 lacks roleLevelTime, so only Hero 1's entrance is expected.
        game.activity.SendEnterGameMsg(role("2", "5").apply { remove("roleLevelTime") }.toString())
        assertEquals(listOf("game.entrance" to "Hero 1"), sent("game.entrance"))
    }

    @Test
    fun levelUpSendsTheLevelAndLevel63ReachedOncePerRole() {
        game.launch()
        // Role 1 goes 62, 63, 64 and role 2 starts at 70; that gives four level-ups but only two
        // "Level 63 reached", one for role 1 at 63 and one for role 2, with none at 62.
        for ((id, level) in listOf("1" to "62", "1" to "63", "1" to "64", "2" to "70")) {
            game.activity.SendLevelUpdateMsg(role(id, level).toString())
        }
        // Role 3 lacks serverName, so its level 80 must not appear in the list below.
        game.activity.SendLevelUpdateMsg(role("3", "80").apply { remove("serverName") }.toString())
        val events = sent("game.levelUp", "Level 63 reached")
        // Sorting by text makes the check independent of the order the events arrive in.
        assertEquals(listOf("62", "63", "64", "70"), events.filter { it.first == "game.levelUp" }.map { it.second }.sortedBy { it.toString() })
        assertEquals(listOf(1, 1), events.filter { it.first == "Level 63 reached" }.map { it.second })
    }

    @Test
    fun extendFuncAnswersAndSendsEachEvent() {
        game.launch()
        // The answer is the string "false", not a boolean.
        assertEquals("false", game.activity.ExtendFunc("""{"methodName":"CheckIsNeedToLogin"}"""))
        for (name in listOf("SendEvent63", "CompletedTutorial", "CareerSwitchSucc", "EnterGuild")) {
            assertEquals("", game.activity.ExtendFunc("""{"methodName":"$name"}"""))
        }
        // Malformed JSON also answers the empty string.
        assertEquals("", game.activity.ExtendFunc("{methodName"))
        // In the order of the loop above: SendEvent63, CompletedTutorial, CareerSwitchSucc and
        // EnterGuild map to these names, each with the value 1; the sets ignore order.
        val names = listOf("Level 63 reached", "Tutorial Finished", "Rebirth", "Enter Guild")
        assertEquals(names.map { it to 1 }.toSet(), sent(*names.toTypedArray()).toSet())
    }

    @Test
    fun openingAndClosingTheMenuSendsItsEvents() {
        game.launch()
        val menu = game.openMenu()
        assertTrue(idleUntil { game.events().any { it.first == "actions_menu_open" } })
        menu.findViewById<Button>(R.id.btClose).performClick()
        assertTrue(idleUntil { game.events().any { it.first == "actions_menu_close" } })
        // GameServer keeps the host without its port, so the analytics host is matched by prefix.
        assertTrue(GameServer.calls.filter { it.host.startsWith("analytics.") }.all { it.method == "POST" && it.path.startsWith("/?e=") })
    }
}
