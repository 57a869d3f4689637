package com.tencent.tmgp.ttzg

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import app.dialogs.actions.ActionsDialog
import com.android.billingclient.api.BillingClient
import com.unity3d.player.UnityPlayer
import java.lang.reflect.Proxy
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.GameServer
import stubs.idleUntil
import stubs.settle
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession

/**
 * The game as the start launches it, against the server's stand-in, with each SDK callback
 * recorded on its way to MainActivity. As a rule, it lets the calls of a test end before the next.
 */
class TestGame : ExternalResource() {
    val controller = Robolectric.buildActivity(MainActivity::class.java)
    val activity: MainActivity get() = controller.get()
    val callbacks = CopyOnWriteArrayList<Pair<String, List<Any?>>>()

    init {
        GameServer.start()
        UnityPlayer.messages.clear()
        BillingClient.answerPaid(false)
    }

    override fun after() = settle(300)

    fun launch(loggedIn: Boolean = true): TestGame {
        val game = controller.create().get()
        val recorder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TortaFen.TortaFenCallBack::class.java)) { _, method, args ->
            callbacks += method.name to args.orEmpty().toList()
            method.invoke(game, *args.orEmpty())
        }
        TortaFen.instance.register(game, recorder as TortaFen.TortaFenCallBack)
        controller.start().postCreate(null).resume().visible()
        check(idleUntil { if (loggedIn) PrefSession.getSessionKey() != null else callbacks("onUserAuthFailure").isNotEmpty() })
        return this
    }

    /** Opens the actions menu with the back key and gives its view. */
    fun openMenu(): View {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        return menu()!!.requireView()
    }

    fun menu() = activity.supportFragmentManager.findFragmentByTag("ActionsDialog") as ActionsDialog?

    fun callbacks(name: String) = callbacks.filter { it.first == name }.map { it.second }

    fun messages(name: String) = UnityPlayer.messages.map(::JSONObject).filter { it.getString("msgName") == name }.map { it.opt("data") }

    /** The analytics events the server received: name to value. */
    fun events() = GameServer.calls.filter { it.host.startsWith("analytics.") }
        .map { JSONObject(URLDecoder.decode(it.path.substringAfter("e="), "UTF-8")) }
        .map { it.getString("name") to it.optJSONObject("params")?.opt("value") }
}
