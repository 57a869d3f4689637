package app.game.restart

import android.graphics.Color
import android.view.View
import app.support.report.ZendeskSupport
import app.utils.launch
import app.utils.translations
import network.api.TortaFenApi
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.network.response.gamedata.GameDataResponse
import tortafen.octomobsdk.shared.PrefGame

/**
 * (Re)starts the game: loads it on the core host, saves its settings and game session, loads the
 * translations, starts Zendesk once its settings are known, gives background the game's colour and
 * hands the game to handler.
 */
class RestartAction(
    private val background: View?,
    private val handler: (GameDataResponse) -> Unit
) : (TortaFenApi) -> Unit {

    override fun invoke(api: TortaFenApi) {
        api.getApp(PrefGame.getPlatform(), PrefGame.getAppId()).launch({ game ->
            PrefGame.saveGame(game)
            api.getTranslations("Thu, 01 Jan 1970 00:00:00 GMT").launch({ translations = it }, {})
            ZendeskSupport.initZendesk(TortaFen.instance.application)
            background?.setBackgroundColor(Color.parseColor(PrefGame.getBackgroundColor()))
            handler(game)
        }, {})
    }
}
