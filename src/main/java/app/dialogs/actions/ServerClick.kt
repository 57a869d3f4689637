/*
 * The server list comes from the last saved game, so it is empty until the game has loaded once.
 */
package app.dialogs.actions

import android.app.AlertDialog
import android.view.View
import app.net.response.server.SelectServerBody
import app.utils.launch
import app.utils.translate
import network.api.TortaFenApi
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame

/**
 * Server selection: the player picks one of the game's servers, the core host selects it; the game
 * hears onServerChanged or onServerChangeError.
 */
object ServerClick : View.OnClickListener {
    override fun onClick(view: View) {
        // The list is read once, so the tapped row's index picks the server whose name was shown.
        val servers = PrefGame.getServers()
        AlertDialog.Builder(view.context)
            .setTitle(translate("Server selection"))
            .setItems(servers.map { it.name }.toTypedArray()) { _, which -> select(servers[which].id) }
            .show()
    }

    /**
     * On success the new game is saved before the game is told, so PrefGame and the stored game
     * session already reflect the chosen server.
     */
    private fun select(serverId: Long) {
        TortaFenApi.refreshApi("https://core.") { api ->
            api.selectServer(
                PrefGame.getPlatform(),
                PrefGame.getAppId(),
                PrefGame.getGameId().toString(),
                SelectServerBody(serverId)
            ).launch({ game ->
                PrefGame.saveGame(game)
                // The game gets the requested id as text, e.g. 12 becomes "12".
                TortaFen.instance.tortaFenCallBack?.onServerChanged(serverId.toString())
            }, { error ->
                TortaFen.instance.tortaFenCallBack?.onServerChangeError(error)
            })
        }
    }
}
