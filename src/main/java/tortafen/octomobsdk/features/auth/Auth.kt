package tortafen.octomobsdk.features.auth

import app.game.restart.RestartAction
import app.net.model.RegisterRequest
import app.net.model.SendLangRequest
import app.utils.launch
import network.api.ApplicationProxy
import network.api.TortaFenApi
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

class Auth {

    /**
     * Logs in on the auth host, with the request's email and password or, for null, as a guest.
     * Success saves the session, tells the game and then loads the game; a refusal tells the game.
     */
    fun auth(request: RegisterRequest?) {
        TortaFenApi.refreshApi { api ->
            val platform = PrefGame.getPlatform()
            val bundle = ApplicationProxy.packageName
            val call = if (request == null) api.guestLogin(platform, bundle, SendLangRequest())
            else api.login(platform, request, bundle)
            call.launch({ user ->
                PrefSession.setLoginState(if (request == null) LoginState.GUEST else LoginState.EMAIL)
                user.saveSession()
                TortaFen.instance.tortaFenCallBack?.onUserAuthSuccess(user.userId, user.accessToken ?: "")
                TortaFenApi.refreshApi("https://core.", RestartAction(null) {})
            }, { error ->
                TortaFen.instance.tortaFenCallBack?.onUserAuthFailure(error)
            })
        }
    }

    /**
     * Logs in as a guest while nobody is logged in and the game has registered its activity.
     */
    fun openLoginIfNeed() {
        if (PrefSession.getLoginState() == LoginState.NONE && TortaFen.instance.activity != null) {
            auth(null)
        }
    }
}
