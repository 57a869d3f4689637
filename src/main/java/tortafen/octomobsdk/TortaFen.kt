/*
 * init must run first: it stores the application, secret key and base url, and registers the
 * lifecycle callbacks. register then stores the game's activity and callback and connects billing.
 * Auth, Pay and the dialogs read activity and tortaFenCallBack from here, each through a null
 * check. unRegister clears both.
 */
package tortafen.octomobsdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.dialogs.actions.ActionsDialog
import app.lifecycle.AuthLifecycleCallbacks
import tortafen.octomobsdk.features.analytic.Analytic
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PublishType

/**
 * The SDK: one instance, set up by TortaFenHelper.init. The game registers its activity and its
 * callbacks; login, payments, analytics and the actions menu run through here.
 */
class TortaFen private constructor() {
    /**
     * The private constructor makes this object, built when the class loads, the only instance.
     */
    companion object {
        @JvmField
        val instance = TortaFen()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * What the SDK tells the game.
     */
    interface TortaFenCallBack {
        fun onUserAuthSuccess(userId: Long, token: String)
        fun onUserAuthFailure(throwable: Throwable)
        fun onLanguageChanged(language: String)
        fun onServerChanged(serverId: String)
        fun onServerChangeError(throwable: Throwable)
        fun onPayReady()
        fun onPayError(code: Int, throwable: Throwable)
        fun onPurchased(sku: String, transaction: Transaction)
    }

    /**
     * Only init sets it; reading it before init throws.
     */
    lateinit var application: Application
        private set
    lateinit var baseUrl: String
        private set
    /**
     * It is null when the game passes no key.
     */
    var secretKey: String? = null
        private set

    /**
     * It is created on first use and bound to the main looper, so work posted to it runs on the UI
     * thread.
     */
    val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    val auth = Auth()
    val pay = Pay()
    val analytic = Analytic()

    var tortaFenCallBack: TortaFenCallBack? = null
        private set
    var activity: Activity? = null
        private set

    /**
     * It is read from the stored session on each access, so it follows the latest saved game
     * session.
     */
    val serverID get() = PrefSession.instance.gameServerId

    internal fun init(application: Application, secretKey: String?, baseUrl: String) {
        this.application = application
        this.secretKey = secretKey
        this.baseUrl = baseUrl
        application.registerActivityLifecycleCallbacks(AuthLifecycleCallbacks)
    }

    /**
     * The callback is set before pay.connect, so onPayReady from the store connection can reach
     * it.
     */
    fun register(activity: Activity, callBack: TortaFenCallBack) {
        this.activity = activity
        tortaFenCallBack = callBack
        pay.connect(activity)
    }

    /**
     * After this the callbacks are skipped by their null checks, and showActionsMenu does nothing.
     */
    fun unRegister() {
        activity = null
        tortaFenCallBack = null
    }

    fun getLoginState(): LoginState = PrefSession.getLoginState()

    /**
     * The SDK starts no activity for a result, so there is nothing to hand on.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Nothing is shown when no activity is registered or the activity is not a FragmentActivity.
     */
    fun showActionsMenu() {
        (activity as? FragmentActivity)?.supportFragmentManager?.let { ActionsDialog().show(it, "ActionsDialog") }
    }

    fun setPublishType(publishType: PublishType) = PrefGame.setPublishType(publishType)
}
