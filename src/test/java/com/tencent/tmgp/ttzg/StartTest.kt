/*
 * Checks the start-up chain: before any activity exists, the application has initialised TortaFen
 * with itself and the base host. Setting up MainActivity then puts a UnityPlayer in the content
 * view and registers the activity as the SDK's activity and callback. It also registers a
 * BatteryReceiver.
 */
package com.tencent.tmgp.ttzg

import android.view.ViewGroup
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val game = TestGame()

    @Test
    fun appInitialisesTheSdkAndMainActivityHoldsTheUnityPlayer() {
        assertSame(RuntimeEnvironment.getApplication(), TortaFen.instance.application)
        assertEquals("studio.example", TortaFen.instance.baseUrl)
        assertEquals(PublishType.GOOGLE, PrefGame.publishType())

        // setup takes the activity through create, start, resume and visible in one step.
        val activity = game.controller.setup().get()
        assertTrue(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is UnityPlayer)
        assertSame(activity, TortaFen.instance.activity)
        assertSame(activity, TortaFen.instance.tortaFenCallBack)
        assertTrue(shadowOf(activity.application).registeredReceivers.any { it.broadcastReceiver is BatteryReceiver })
    }
}
