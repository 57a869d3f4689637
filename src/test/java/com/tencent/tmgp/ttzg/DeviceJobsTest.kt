/*
 * Exercises the device-facing methods that Unity calls on MainActivity, and reads what reached
 * Unity back from UnityPlayer.messages. The tests cover the battery level, OBB unpacking with
 * progress, screen brightness, string resources, the exit dialog and the restart. Each test first
 * launches the game through the TestGame rule.
 */
package com.tencent.tmgp.ttzg

import android.content.DialogInterface
import android.content.Intent
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.os.Process
import com.unity3d.player.UnityPlayer
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowProcess
import stubs.idleUntil

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    @get:Rule
    val game = TestGame()

    /**
     * The data of each battery message is a JSON object, from which current, scale and isCharge
     * are taken in that order.
     */
    private fun battery() = game.messages("BATTERY_VALUE_CHANGE_CALLBACK").map { (it as JSONObject).run { listOf(get("current"), get("scale"), get("isCharge")) } }

    @Test
    fun batteryValueAndBroadcastsReachUnity() {
        game.launch()
        // With no battery broadcast sent yet, the reported values are 100 of 100 and not charging.
        game.activity.GetBatteryValue("")
        assertEquals(listOf(100, 100, false), battery().last())
        // A broadcast of level 45 out of 100 while plugged into USB reaches Unity as charging once
        // the looper runs.
        game.activity.sendBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
        )
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(45, 100, true), battery().last())
    }

    @Test
    fun obbIsUnzippedWithProgressAndWithoutItFinishesWithZero() {
        game.launch()
        // The OBB is placed where the activity looks for it: a main file for version 1 of the
        // package, under the obb directory of external storage.
        val obb = File(Environment.getExternalStorageDirectory(), "Android/obb/com.espritgames.sanctuary/main.1.com.espritgames.sanctuary.obb")
        obb.parentFile!!.mkdirs()
        // 200000 bytes of a repeating pattern, so the unzipped file can be compared byte for byte.
        val data = ByteArray(200_000) { (it % 251).toByte() }
        ZipOutputStream(obb.outputStream()).use {
            it.putNextEntry(ZipEntry("data/level.bin"))
            it.write(data)
        }
        val out = File(game.activity.cacheDir, "obb")
        // Unpacking runs in the background; Unity receives START with 0, progress ending at 100,
        // and FINISH with 1.
        game.activity.onLoadObbFile(out.path)
        assertTrue(idleUntil { game.messages("CODE_OBB_FINISH").isNotEmpty() })
        assertEquals(listOf(0), game.messages("CODE_OBB_START"))
        assertEquals(100, game.messages("CODE_OBB_PROGRESS").last())
        assertEquals(listOf(1), game.messages("CODE_OBB_FINISH"))
        assertTrue(data.contentEquals(File(out, "data/level.bin").readBytes()))

        // Without the OBB file, FINISH arrives with 0; the messages are cleared first so the first
        // run's FINISH is not counted.
        obb.delete()
        UnityPlayer.messages.clear()
        game.activity.onLoadObbFile(out.path)
        assertTrue(idleUntil { game.messages("CODE_OBB_FINISH").isNotEmpty() })
        assertEquals(listOf(0), game.messages("CODE_OBB_FINISH"))
    }

    @Test
    fun brightnessSetIsBrightnessRead() {
        game.launch()
        // The brightness is applied on the main looper, so the test idles it before reading the
        // value back.
        game.activity.SetScreenBrightnessN(0.25f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0.25f, game.activity.GetScreenBrightnessN())
    }

    @Test
    fun pkgConfigStringGivesTheStringResourceOrEmpty() {
        game.launch()
        // A name that matches a string resource gives its text, and an unknown name gives an empty
        // string.
        assertEquals("Sanctuary", game.activity.GetPkgConfigString("app_name"))
        assertEquals("", game.activity.GetPkgConfigString("no_such_key"))
    }

    @Test
    fun backShowsTheExitDialogWhoseNoClosesIt() {
        game.launch()
        // Back shows the exit dialog, titled in Russian here; its negative button dismisses it.
        game.activity.onBackPressed()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Выход", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun restartApplicationStartsTheLauncherAgain() {
        game.launch()
        // Restart starts a launcher intent for the game's package and finishes the activity. The
        // process is killed later, so the test waits for that separately.
        game.activity.RestartApplication("")
        assertTrue(idleUntil { shadowOf(game.activity).peekNextStartedActivity() != null })
        val intent = shadowOf(game.activity).nextStartedActivity
        assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals("com.espritgames.sanctuary", intent.`package`)
        assertTrue(game.activity.isFinishing)
        assertTrue(idleUntil { ShadowProcess.wasKilled(Process.myPid()) })
    }
}
